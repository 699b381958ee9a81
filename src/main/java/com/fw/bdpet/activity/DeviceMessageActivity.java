/*
 * Lists a device's alarm messages page by page and lets the user delete one. GetData requests the
 * page in pageIndex and appends its rows to the shared list. Scrolling to the bottom fetches the
 * next page while pageIndex is below pageCount, and the refresh button clears the list and starts
 * again at page 1. A long press remembers the row in selectItem and shows a confirm dialog, whose
 * confirm button asks the server to delete that row and removes it from the list once the server
 * reports success.
 */
package com.fw.bdpet.activity;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.adapter.DeviceMsgListAdapter;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.model.Alarm;
import com.fw.bdpet.util.AppData;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMessageActivity extends BaseActivity {

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.lv)
    ListView lv;
    @Bind(R.id.btnRight)
    ImageButton ivRefresh;

    private View dialogView;
    private TextView btnCancel;
    private TextView btnConfirm;
    private TextView tvMsg;
    private AlertDialog alertDialog = null;

    private DeviceMsgListAdapter adapter;
    private List<Alarm> list;

    private int deviceId;
    /**
     * 1-based page to request next; scroll paging raises it and refresh resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * One past the last visible row, updated on every scroll event and compared with the adapter
     * count when scrolling stops.
     */
    private int lastVisibleIndex;
    /**
     * Total pages, set from each reply's resSize; it is 0 until the first reply arrives, which
     * blocks scroll paging.
     */
    private int pageCount;
    /**
     * Position of the long-pressed row, or -1 when none is pending.
     */
    private int selectItem = -1;
    /**
     * True while a page request is outstanding, so reaching the bottom again does not start a
     * second request.
     */
    private boolean load = false;
    /**
     * Counts the page requests; only the reply to the latest one is used, so a page that comes
     * after a refresh cannot add its rows to the cleared list.
     */
    private int requests;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_devicemessage;
    }


    @Override
    protected void init() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_call, null);
        btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
        btnConfirm = (TextView) dialogView.findViewById(R.id.btnOk);
        tvMsg = (TextView) dialogView.findViewById(R.id.message);
        tvMsg.setText(R.string.sure_to_delete);
        alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ownerId;
                // A login type of 0 uses the user's id as owner; any other type uses the device
                // id.
                if (AppData.GetInstance(DeviceMessageActivity.this).getLoginType() == 0) {
                    ownerId = AppData.GetInstance(DeviceMessageActivity.this).getUserId();
                } else {
                    ownerId = deviceId;
                }
                clearExceptionMsg(ownerId, list.get(selectItem).id);
                alertDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });


        list = new LinkedList<>();
        deviceId = AppData.GetInstance(this).getSelectedDevice();
        // A non-zero deviceId extra overrides the device selected in AppData; 0 or a missing extra
        // keeps the stored selection.
        if (getIntent().getIntExtra("deviceId", 0) != 0) {
            deviceId = getIntent().getIntExtra("deviceId", 0);
        }
        tvTitle.setText(R.string.DeviceMessage);
        ivRefresh.setImageResource(R.drawable.refresh);
        ivRefresh.setVisibility(View.VISIBLE);

        adapter = new DeviceMsgListAdapter(this);
        lv.setAdapter(adapter);
        lv.setCacheColorHint(0);
        lv.setTextFilterEnabled(true);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Paging starts only when scrolling stops with the last row visible: with
                        // 30 rows loaded, first visible 22 plus 8 visible rows gives 30, matching
                        // the adapter count.
                        if (lastVisibleIndex == adapter.getCount()) {
                            if (pageIndex < pageCount && !load) {
                                pageIndex++;
                                GetData();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem = position;
                alertDialog.show();
                return true;
            }
        });

        GetData();
    }

    private void GetData() {
        // Reset when the reply arrives, an empty body too, so scroll paging can go on.
        load = true;
        final int request = ++requests;

        Http.getWarnList(this, deviceId, pageIndex, new Http.OnListener() {
            @Override
            public void onSucc(String result) {
                // A stale reply is dropped without clearing load; the reply to the newest request
                // clears it.
                if (request != requests) {
                    return;
                }
                load = false;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int state = jsonObject.getInt("state");
                        switch (state) {
                            case 0:

                                JSONArray jsonArray = jsonObject.getJSONArray("arr");
                                // Ceiling division by a page size of 30: resSize 45 gives (45 +
                                // 29) / 30 = 2 pages, 60 gives 2, 61 gives 3 and 0 gives 0.
                                pageCount = (jsonObject.getInt("resSize") + 30 - 1) / 30;
                                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Alarm alarm = new Alarm();
                                    alarm.id = object.getInt("id");
                                    alarm.time = object.getString("createDate");
                                    alarm.reTime = object.getString("deviceDate");
                                    alarm.deviceName = object.getString("name");
                                    alarm.alarmType = object.getString("warn");
                                    // Rows are appended, so each page extends the list until a
                                    // refresh clears it.
                                    list.add(alarm);
                                }
                                adapter.setData(list);
                                break;
                            // State 2002 shows the no-result message and leaves the list as it
                            // was.
                            case 2002:

                                Toast.makeText(DeviceMessageActivity.this, R.string.no_result, Toast.LENGTH_SHORT).show();
                                break;
                            default:

                                Toast.makeText(DeviceMessageActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * The ownerId parameter holds whichever id the confirm handler chose.
     * Only a response with state 0 removes the row; any other says the delete failed.
     */
    private void clearExceptionMsg(int ownerId, int id) {
        Http.clearExceptionMsgByID(this, ownerId, id, new Http.OnListener() {
            @Override
            public void onSucc(String result) {
                if (!TextUtils.isEmpty(result)) {
                    load = false;
                    // Starting at -1 means a body that is not valid JSON is treated as a failed
                    // delete.
                    int state = -1;
                    try {
                        state = new JSONObject(result).getInt("state");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (state != 0) {
                        Toast.makeText(DeviceMessageActivity.this, R.string.deleteFailed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Removes the row at the position remembered from the long press, then resets
                    // it so no row is pending.
                    list.remove(selectItem);
                    selectItem = -1;
                    adapter.setData(list);
                }
            }
        });
    }


    @OnClick({R.id.btnBack, R.id.btnRight})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRight:
                // Clearing the list and resetting to page 1 before GetData makes the new reply
                // refill from the start, while the request counter drops any page still in flight.
                list.clear();
                pageIndex = 1;
                GetData();
                break;
        }
    }


}
