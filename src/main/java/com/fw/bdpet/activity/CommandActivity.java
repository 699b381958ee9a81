/*
 * Shows a paged list of command records fetched from the server. init sets up the list view and
 * requests page 1. GetData fetches the current pageIndex and appends the returned rows to the
 * shared list, then gives that list to the adapter. Scrolling to the bottom while the list is idle
 * requests the next page, and the refresh button and getListHandler clear the list and start again
 * at page 1. getResponseHandler polls the server, by commandId, for the reply to a sent command;
 * it shows a toast for each outcome, closes the wait dialog, and reloads the list once a reply
 * arrives.
 */
package com.fw.bdpet.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.adapter.CommandLvAdapter;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.http.Http;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandActivity extends BaseActivity {

    /**
     * Pages are numbered from 1. pageCount is set only from a reply's resSize, so it stays 0 until
     * the first reply and scroll paging cannot start before then.
     */
    private int pageIndex = 1;
    private int pageCount;
    /**
     * Holds one past the position of the last visible row, so it equals the adapter's count
     * exactly when the final loaded row is on screen.
     */
    private int lastVisibleIndex;

    /**
     * 正被选择的项
     */
    private int selectItem = -1;

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.btnRight)
    ImageButton btnRight;
    @Bind(R.id.button_send)
    Button buttonSend;
    @Bind(R.id.listView)
    ListView listView;

    private CommandLvAdapter adapter;
    private List<JSONObject> list;
    private boolean load = false;
    /**
     * Counts the page requests; only the reply to the latest one is used, so a reply that comes
     * after a refresh cannot add its rows to the cleared list.
     */
    private int requests;
    /**
     * Cancelled and purged, when it is not null, on every poll outcome except another retry.
     */
    Timer timer;
    /**
     * Compared with 3 to decide between polling again and reporting a timeout.
     */
    private int getResponseTimes;
    private int commandId;

    private ProgressDialog loadingProgressDialog;
    /**
     * Each message builds and shows a new spinner that cannot be cancelled. It is kept in
     * loadingProgressDialog so the dismiss handler can close it.
     */
    private Handler loadingDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                loadingProgressDialog = new ProgressDialog(CommandActivity.this);
                loadingProgressDialog.setMessage(getResources().getString(R.string.commandsendwaitresponse));
                loadingProgressDialog.setCancelable(false);
                loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loadingProgressDialog.show();
            } catch (Exception e) {e.printStackTrace();}
        }
    };

    /**
     * The null check makes an extra dismiss message do nothing, because the field is cleared after
     * the first dismiss.
     */
    private Handler loadingDialogDismissHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (loadingProgressDialog != null) {
                    loadingProgressDialog.dismiss();
                    loadingProgressDialog = null;
                }
            } catch (Exception e) {e.printStackTrace();}
        }
    };

    /**
     * Each message makes one getResponse request for commandId. An empty reply string does
     * nothing, and a JSON parse error is only logged, with no toast.
     */
    private Handler getResponseHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                Http.getResponse(CommandActivity.this, commandId, new Http.OnListener() {

                    @Override
                    public void onSucc(String res) {
                        if(!TextUtils.isEmpty(res)){
                            try {
                                JSONObject resObj = new JSONObject(res);
                                int state = resObj.getInt("state");
                                if(state == 0){
                                    int isResponse = resObj.getInt("isResponse");
                                    // An isResponse of 0 means no reply has arrived yet, so the
                                    // handler either retries or gives up.
                                    if(isResponse == 0){
                                        if(getResponseTimes < 3){
                                            try {
                                                // Waits 5000 ms and then queues the next poll
                                                // through this same handler.
                                                Thread.sleep(5000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            getResponseHandler.sendEmptyMessage(0);
                                        }else{
                                            // Once the retry limit is reached, the timeout toast
                                            // is shown and the dialog is closed.
                                            Toast.makeText(CommandActivity.this, R.string.commandsendtimeout, Toast.LENGTH_SHORT).show();
                                            if (timer != null) {
                                                timer.cancel();
                                                timer.purge();
                                            }
                                            loadingDialogDismissHandler.sendEmptyMessage(0);
                                        }
                                    } else{
                                        Toast.makeText(CommandActivity.this, R.string.commandsendsuccess, Toast.LENGTH_SHORT).show();

                                        if (timer != null) {
                                            timer.cancel();
                                            timer.purge();
                                        }
                                        loadingDialogDismissHandler.sendEmptyMessage(0);
                                        // The list is reloaded from page 1 so the answered command
                                        // appears in it.
                                        getListHandler.sendEmptyMessage(0);
                                    }
                                }else if(state == 2002){
                                    if (timer != null) {
                                        timer.cancel();
                                        timer.purge();
                                    }
                                    loadingDialogDismissHandler.sendEmptyMessage(0);
                                    Toast.makeText(CommandActivity.this, R.string.no_result, Toast.LENGTH_SHORT).show();
                                }else{
                                    if (timer != null) {
                                        timer.cancel();
                                        timer.purge();
                                    }
                                    loadingDialogDismissHandler.sendEmptyMessage(0);
                                    Toast.makeText(CommandActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {e.printStackTrace();}
        }
    };

    /**
     * This resets to page 1 before fetching. Because GetData bumps requests, any reply still
     * pending from an earlier page is dropped.
     */
    private Handler getListHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                list.clear();
                pageIndex = 1;
                GetData();
            } catch (Exception e) {e.printStackTrace();}
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_command;
    }

    @Override
    protected void init() {
        list = new LinkedList<>();
        tvTitle.setText(R.string.commandLogs);
        btnRight.setImageResource(R.drawable.refresh);
        btnRight.setVisibility(View.VISIBLE);
        adapter = new CommandLvAdapter(this);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, if firstVisibleItem is 20 and visibleItemCount is 10, this gives
                // 30. With 30 rows loaded, that matches adapter.getCount() and the last row is
                // showing.
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
            }


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // A new page loads only when three things hold: the last row is showing,
                        // more pages remain, and no request is in flight. For example, if resSize
                        // is 75 then pageCount is 3, so two more pages can follow page 1.
                        if (
                                (lastVisibleIndex == adapter.getCount())
                                        &&(pageIndex < pageCount)
                                        && !load
                                ) {
                            pageIndex++;
                            GetData();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        GetData();
    }

    private void GetData() {
        // Set before the request. It is cleared when the reply arrives, an empty one too.
        load = true;
        // The id is captured in the callback so it can tell whether a newer request has started
        // since this one.
        final int request = ++requests;

        Http.getCommandList(CommandActivity.this, pageIndex, new Http.OnListener() {

            @Override
            public void onSucc(String res) {
                // A stale reply returns without touching load, since the newer request set load
                // and still owns it.
                if (request != requests) {
                    return;
                }
                load = false;
                if(!TextUtils.isEmpty(res)){
                    try {
                        JSONObject ret = new JSONObject(res);
                        int state = ret.getInt("state");
                        if (state == 0) {
                            JSONArray commandArr = ret.getJSONArray("commandArr");
                            int resSize = ret.getInt("resSize");//返回个数

                            int pageSize = 30;
                            // Ceiling division with a page size of 30. For example, resSize 61
                            // gives (61+29)/30 = 3, 60 gives 2, and 0 gives 0, which also stops
                            // any further paging.
                            pageCount = (resSize + pageSize - 1) / pageSize;

                            int count = commandArr.length();
                            for(int i = 0; i<count; i++){
                                JSONObject command = commandArr.getJSONObject(i);

                                list.add(command);
                            }
                            // The whole accumulated list is passed each time, so rows from earlier
                            // pages stay in front of the new ones.
                            adapter.setData(list);
                        }else if(state == 2002){
                            Toast.makeText(CommandActivity.this, R.string.no_result, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(CommandActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike getResponseHandler, a parse failure here also shows the error
                        // toast.
                        Toast.makeText(CommandActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @OnClick({R.id.btnBack, R.id.btnRight, R.id.button_send})
    public void onViewClicked(View view) {
        // The switch handles only the three ids bound in the ViewBinder.
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRight:
                // The refresh button does the same as getListHandler: it clears the list, goes
                // back to page 1, and fetches again.
                list.clear();
                pageIndex = 1;
                GetData();
                break;
            case R.id.button_send:
                // The send button opens SettingActivity and does not send anything from this
                // screen.
                Intent intent = new Intent().setClass(this, SettingActivity.class);
                startActivity(intent);
                break;
        }
    }
}
