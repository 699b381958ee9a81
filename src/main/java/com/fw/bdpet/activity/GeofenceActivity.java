/*
 * Lists the fences of the selected collar and leads to editing, adding and deleting them. The list
 * is fetched with getGEOList on each resume and handed to the adapter. A row tap or the add
 * control goes through openEdit, which first asks getTracking for the collar's position and hands
 * the filled intent back through openHandler. A long press stores the row in selectItem and shows
 * the confirm dialog, whose OK button deletes that row on the server and, on success, from the
 * adapter without refetching.
 */
package com.fw.bdpet.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.adapter.GeofenceLvAdapter;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.model.GeoEntity;
import com.fw.bdpet.util.AppData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected collar's fences. A tap edits one, tv_right adds one, a long press asks and deletes
 * one. The list is asked for again on every resume.
 */
public class GeofenceActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.lv)
    ListView lv;

    /**
     * Created in init and reused for every refresh and deletion; the positions passed to getItem
     * index its current data.
     */
    private GeofenceLvAdapter adapter;
    private AlertDialog alertDialog = null;
    /**
     * Row chosen by the last long press, read by the dialog's OK button; -1 until a row is
     * long-pressed.
     */
    private int selectItem = -1;

    /**
     * GetTracking answers on its worker thread: msg.obj is the editor intent with the collar's
     * position, or null when the position could not be had.
     */
    private Handler openHandler = new Handler() {
        // The Handler was made with no Looper argument while the activity was being built, so this
        // runs on the main thread, where startActivity and Toast belong.
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                startActivity((Intent) msg.obj);
            } else {
                Toast.makeText(GeofenceActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_geofence;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.geofence_title);
        tvRight.setText(R.string.geofence_add);
        tvRight.setVisibility(View.VISIBLE);

        // The dialog is made once and shown again for each long press; it reads selectItem only
        // when OK is tapped, so the row it deletes is the latest one pressed.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_call, null);
        ((TextView) dialogView.findViewById(R.id.message)).setText(R.string.geofence_delete);
        alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialogView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delGeo(selectItem);
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        adapter = new GeofenceLvAdapter(this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GeoEntity.GeofencesBean geo = (GeoEntity.GeofencesBean) adapter.getItem(position);
                Intent intent = new Intent(GeofenceActivity.this, GeoEditActivity.class);
                // The id goes as text, as delGeo also sends it; "type" tells the editor to edit
                // rather than add.
                intent.putExtra("geoid", String.valueOf(geo.getGeofenceID()));
                intent.putExtra("name", geo.getFenceName());
                intent.putExtra("type", "edit");
                openEdit(intent);
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem = position;
                alertDialog.show();
                // Returning true consumes the long press, so the row's tap handler does not also
                // open the editor.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here shows changes made in the editor once it closes, and also performs the
        // first fetch after init.
        getData();
    }

    private void getData() {
        Http.getGEOList(this, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                // An empty answer leaves the list as it was and shows nothing.
                if (!TextUtils.isEmpty(res)) {
                    List<GeoEntity.GeofencesBean> list = null;
                    try {
                        GeoEntity geoEntity = new Gson().fromJson(res, GeoEntity.class);
                        if (geoEntity.getState() == 0) {
                            list = geoEntity.getGeofences();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A nonzero state, an unparsable answer or a missing list all end here: the
                    // list is emptied and no_result is shown, so {"state":1} clears the screen.
                    if (list == null) {
                        list = new ArrayList<>();
                        Toast.makeText(GeofenceActivity.this, R.string.no_result, Toast.LENGTH_SHORT).show();
                    }
                    adapter.setData(list);
                }
            }
        });
    }

    /**
     * The editor needs the collar's position ("lat", "lng" as text), so it is asked for first.
     */
    private void openEdit(final Intent intent) {
        Http.getTracking(this, AppData.GetInstance(this).getSelectedDevice(), true, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // A missing "state", "lat" or "lng" throws JSONException and, like a nonzero
                    // state, falls through to the empty message, which shows getdataerror.
                    if (jsonObject.getInt("state") == 0) {
                        intent.putExtra("lat", jsonObject.getString("lat"));
                        intent.putExtra("lng", jsonObject.getString("lng"));
                        // The intent travels in msg.obj, whose non-null value handleMessage takes
                        // as success.
                        openHandler.obtainMessage(0, intent).sendToTarget();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openHandler.sendEmptyMessage(0);
            }
        });
    }

    private void delGeo(final int position) {
        GeoEntity.GeofencesBean geo = (GeoEntity.GeofencesBean) adapter.getItem(position);
        // The position captured when OK was tapped is used again in the callback to remove the
        // same row.
        Http.delGeoFenceByID(this, String.valueOf(geo.getGeofenceID()), new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        if (new JSONObject(res).getInt("state") == 0) {
                            // The row is removed locally rather than refetched, so a successful
                            // delete costs one request.
                            adapter.delGeo(position);
                            Toast.makeText(GeofenceActivity.this, R.string.del_suc, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(GeofenceActivity.this, R.string.del_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @OnClick({R.id.btnBack, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            // Adding also goes through openEdit, so the new fence's editor gets the collar's
            // position; no geoid or name is passed.
            case R.id.tv_right:
                Intent intent = new Intent(this, GeoEditActivity.class);
                intent.putExtra("type", "add");
                openEdit(intent);
                break;
        }
    }
}
