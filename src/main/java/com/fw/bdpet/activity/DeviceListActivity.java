/*
 * Shows devices fetched from the server in a list with four filter tabs and opens the main screen
 * for the device tapped. loadData fetches the list, keeps the parsed response in deviceListEntity
 * and posts to refreshHandler, which calls setViewType with the current tab. setViewType rebuilds
 * the shared list from that stored response, so switching tabs filters again without a new
 * request. A non-zero server state ends the session and returns to login, and while the back
 * button is hidden, pressing Back twice within two seconds quits the app.
 */
package com.fw.bdpet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.adapter.DeviceListAdapter;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.chart.MyListView;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.model.DeviceListEntity;
import com.fw.bdpet.service.Alert;
import com.fw.bdpet.util.AppData;
import com.fw.bdpet.util.Application;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.lv)
    MyListView lv;
    @Bind(R.id.btnAll)
    Button btnAll;
    @Bind(R.id.btnOnline)
    Button btnOnline;
    @Bind(R.id.btnOffline)
    Button btnOffline;
    @Bind(R.id.btnInactive)
    Button btnInactive;
    @Bind(R.id.btnBack)
    ImageButton btnBack;
    @Bind(R.id.btnShowAll)
    Button btnShowAll;
    @Bind(R.id.btnRight)
    ImageButton btnRefresh;
    /**
     * Filtered rows for the current tab; item click positions index into this list, not into the
     * full server array.
     */
    private List<DeviceListEntity.ArrBean> list;

    private String url = "http://devices-portal.example/devices/";
    /**
     * Current tab: 0 all, 1 online, 2 offline, 3 inactive; it is kept across reloads so a refresh
     * stays on the same tab.
     */
    private int viewType = 0;

    /**
     * Time of the last Back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;

    private DeviceListAdapter adapter;
    /**
     * Last response parsed with state 0; while it is null, setViewType only restyles the tabs.
     */
    private DeviceListEntity deviceListEntity;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_devicelist;
    }

    @Override
    protected void init() {
        // A back extra of 1 shows the back button; any other value or no extra hides it, which
        // also enables the double-press exit in onKeyDown.
        int back = getIntent().getIntExtra("back", 0);
        if (back == 1) {
            btnBack.setVisibility(View.VISIBLE);
        } else {
            btnBack.setVisibility(View.GONE);
        }
        tvTitle.setText(R.string.DeviceList);
        btnRefresh.setImageResource(R.drawable.refresh);
        btnRefresh.setVisibility(View.VISIBLE);
        list = new LinkedList<>();
        adapter = new DeviceListAdapter(this);
        lv.setAdapter(adapter);
        lv.setCacheColorHint(0);
        lv.setTextFilterEnabled(true);
        lv.setCacheColorHint(0);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped row's id, name, model, command, ShowDw value and phone number
                // in AppData before opening WMainG; finish drops this list from the back stack.
                AppData.GetInstance(DeviceListActivity.this).setSelectedDevice(Integer.parseInt(list.get(position).getId()));
                AppData.GetInstance(DeviceListActivity.this).setSelectedDeviceName(list.get(position).getName());
                AppData.GetInstance(DeviceListActivity.this).setSelectedDeviceModel(Integer.parseInt(list.get(position).getModel()));
                AppData.GetInstance(DeviceListActivity.this).setCommand(list.get(position).getSendCommand());
                AppData.GetInstance(DeviceListActivity.this).setShowDW(list.get(position).getShowDw());
                AppData.GetInstance(DeviceListActivity.this).setPhoneNumber(list.get(position).getPhoneNum());
                adapter.notifyDataSetChanged();
                startActivity(new Intent(DeviceListActivity.this, WMainG.class));
                finish();
            }
        });
        loadData();
    }

    private void setViewType(int viewType) {
        // Clearing first makes each call rebuild the list from scratch instead of adding to the
        // previous tab's rows.
        list.clear();
        this.viewType = viewType;

        // All tabs are reset to list_tab with black text, then the switch highlights only the
        // chosen one; an unknown type leaves none highlighted.
        btnAll.setBackgroundResource(R.drawable.list_tab);
        btnOnline.setBackgroundResource(R.drawable.list_tab);
        btnOffline.setBackgroundResource(R.drawable.list_tab);
        btnInactive.setBackgroundResource(R.drawable.list_tab);
        btnAll.setTextColor(Color.rgb(0, 0, 0));
        btnOnline.setTextColor(Color.rgb(0, 0, 0));
        btnOffline.setTextColor(Color.rgb(0, 0, 0));
        btnInactive.setTextColor(Color.rgb(0, 0, 0));

        switch (viewType) {
            case 0:
                btnAll.setBackgroundResource(R.drawable.list_tab2);
                btnAll.setTextColor(Color.rgb(255, 255, 255));
                break;
            case 1:
                btnOnline.setBackgroundResource(R.drawable.list_tab2);
                btnOnline.setTextColor(Color.rgb(255, 255, 255));
                break;
            case 2:
                btnOffline.setBackgroundResource(R.drawable.list_tab2);
                btnOffline.setTextColor(Color.rgb(255, 255, 255));
                break;
            case 3:
                btnInactive.setBackgroundResource(R.drawable.list_tab2);
                btnInactive.setTextColor(Color.rgb(255, 255, 255));
                break;
            default:
                break;
        }

        if (deviceListEntity != null) {
            for (int i = 0; i < deviceListEntity.getArr().size(); i++) {
                DeviceListEntity.ArrBean arrBean = deviceListEntity.getArr().get(i);

                int iStatus = 0;
                //解决使用 status - 报警次数 形式
                if (arrBean.getStatus().indexOf("-") >= 0) {
                    String[] statusParts = arrBean.getStatus().split("-");
                    iStatus = Integer.parseInt(statusParts[0]);
                } else {
                    iStatus = Integer.parseInt(arrBean.getStatus());
                }

                // Status 1 or 2 is listed under online, 3 under offline and 0 under inactive; any
                // other value appears only on the all tab.
                switch (viewType) {
                    case 0:
                        list.add(arrBean);
                        break;
                    case 1:
                        if (iStatus == 1 || iStatus == 2) {
                            list.add(arrBean);
                        }
                        break;
                    case 2:
                        if (iStatus == 3) {
                            list.add(arrBean);
                        }
                        break;
                    case 3:
                        if (iStatus == 0) {
                            list.add(arrBean);
                        }
                        break;
                    default:
                        break;
                }
            }

            // These run once all entries are filtered, also for an empty array.
            adapter.setData(list);

            // The show-all button is hidden whenever the current tab has no rows.
            if (list.size() == 0) {
                btnShowAll.setVisibility(View.GONE);
            } else {
                btnShowAll.setVisibility(View.VISIBLE);
            }
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * A Handler built without a looper binds to the thread creating the activity, so the reply in
     * loadData posts here and setViewType runs on that thread; exceptions while filtering are only
     * printed.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                setViewType(viewType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void loadData() {
        Http.getDeviceList(this, new Http.OnListener() {
            @Override
            public void onSucc(String result) {
                // An empty body or invalid JSON changes nothing, so the previous list stays on
                // screen.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int state = jsonObject.getInt("state");
                        switch (state) {
                            case 0: {
                                // The whole body is parsed again by Gson into the entity, and the
                                // redraw goes through refreshHandler rather than calling
                                // setViewType here.
                                deviceListEntity = new Gson().fromJson(result, DeviceListEntity.class);
                                refreshHandler.sendEmptyMessage(0);
                                break;
                            }
                            default: {
                                // Any non-zero state closes every tracked activity, stops the
                                // Alert service, starts the login screen and then kills this
                                // process.
                                Application.getInstance().finishAll();
                                stopService(new Intent(DeviceListActivity.this, Alert.class));
                                startActivity(new Intent(DeviceListActivity.this, LoginActivity.class));
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @OnClick({R.id.btnShowAll, R.id.btnAll, R.id.btnOnline, R.id.btnOffline, R.id.btnInactive, R.id.btnAddNew, R.id.btnBack, R.id.btnRight})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnShowAll:
                startActivity(new Intent(DeviceListActivity.this, MonitoringG.class));
                break;
            case R.id.btnAll:
                setViewType(0);
                break;
            case R.id.btnOnline:
                setViewType(1);
                break;
            case R.id.btnOffline:
                setViewType(2);
                break;
            case R.id.btnInactive:
                setViewType(3);
                break;
            case R.id.btnAddNew:
                // Opens the url field with ACTION_VIEW, leaving it to whichever app handles that
                // link.
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRight:
                // Refetches from the server; the current tab survives because the redraw reuses
                // the stored viewType.
                loadData();
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double-press exit applies only when the back button is hidden; otherwise Back gets the
        // normal handling.
        if ((findViewById(R.id.btnBack).getVisibility() != View.VISIBLE) && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press at 10000 ms shows the toast; one at 11500 ms is 1500 ms later and exits,
            // while one at 12500 ms only shows the toast again and restarts the window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, R.string.sure_to_exit, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // Exiting stops the Alert service and removes all tracked activities before the
                // default back action.
                Intent sIntent = new Intent(this, Alert.class);
                stopService(sIntent);
                Application.getInstance().removeALLActivity_();
                super.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
