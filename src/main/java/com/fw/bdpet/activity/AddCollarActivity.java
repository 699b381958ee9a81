/*
 * Serves as the screen for an account with no collar selected yet. From here the user can open a
 * device page in a browser, fetch the device list, or log out. Fetching the list stores it in the
 * Application object, restores or picks a selected device in AppData, starts the Alert service and
 * closes the screen. Logging out stops that service, finishes every activity, opens login and
 * kills the process.
 */
package com.fw.bdpet.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.service.Alert;
import com.fw.bdpet.util.AppData;
import com.fw.bdpet.util.Application;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCollarActivity extends BaseActivity {

    @Bind(R.id.btnBack)
    ImageButton btnBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;

    /**
     * Opened unchanged with ACTION_VIEW when btnAdd is tapped; the device list request does not
     * use it.
     */
    private String url = "http://collar-vendor.example/devices/";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add;
    }

    @Override
    protected void init() {
        btnBack.setVisibility(View.GONE);
        tvTitle.setText(R.string.add_New_Collar);
    }

    @OnClick({R.id.btnAdd, R.id.btnShowAll, R.id.btnLogout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnAdd:
                // Any installed app that handles http links may receive this intent; if none
                // exists, startActivity throws ActivityNotFoundException.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.btnShowAll:
                getDeviceList();
                break;
            case R.id.btnLogout:
                new AlertDialog.Builder(this).setMessage(R.string.sure_to_logout).setTitle(R.string.notice)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The Alert service is stopped first, then all activities are
                                // finished, the login screen is started and the process is killed,
                                // in that order.
                                Intent sIntent = new Intent(AddCollarActivity.this, Alert.class);
                                stopService(sIntent);
                                Application.getInstance().finishAll();
                                Intent loginIntent = new Intent();
                                loginIntent.setClass(AddCollarActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }

    /**
     * Asks the server for the account's devices. State 0 is the success path, and 2002 means the
     * account has no collar, so only a tip is shown. Any other state shows a generic error. A
     * response that fails to parse is printed and the screen stays open.
     */
    private void getDeviceList() {
        Http.getDeviceList(this, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int state = jsonObject.getInt("state");
                    if (state == 0) {
                        Application app = (Application) getApplication();
                        // Both the parsed array and the raw response text go to the Application;
                        // the code below reads the list back through its static getter.
                        app.SetDeviceListArray(jsonObject.getJSONArray("arr"), res);

                        // The saved selection is read and then reset to 0, so a device that has
                        // left the list cannot stay selected. The loop restores the selection only
                        // if its id still appears. Example: saved id 42 with list ids [7, 42]
                        // keeps 42 and refreshes its name, model, command and showDw.
                        int deviceId = AppData.GetInstance(AddCollarActivity.this).getSelectedDevice();
                        AppData.GetInstance(AddCollarActivity.this).setSelectedDevice(0);
                        for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
                            JSONObject item = Application.GetDeviceListArray().getJSONObject(i);
                            if (deviceId == item.getInt("id")) {
                                AppData.GetInstance(AddCollarActivity.this).setSelectedDevice(item.getInt("id"));
                                AppData.GetInstance(AddCollarActivity.this).setSelectedDeviceName(item.getString("name"));
                                AppData.GetInstance(AddCollarActivity.this).setSelectedDeviceModel(item.getInt("model"));
                                AppData.GetInstance(AddCollarActivity.this).setCommand(item.getString("sendCommand"));
                                AppData.GetInstance(AddCollarActivity.this).setShowDW(item.getString("showDw"));
                                break;
                            }
                        }
                        // This is the fallback when no id matched. For example, saved id 42 with
                        // list ids [7, 9] selects 7, the first entry. With an empty list the
                        // selection stays 0 and no fields are refreshed.
                        if (AppData.GetInstance(AddCollarActivity.this).getSelectedDevice() == 0 && Application.GetDeviceListArray().length() > 0) {
                            JSONObject item = Application.GetDeviceListArray().getJSONObject(0);
                            AppData.GetInstance(AddCollarActivity.this).setSelectedDevice(item.getInt("id"));
                            AppData.GetInstance(AddCollarActivity.this).setSelectedDeviceName(item.getString("name"));
                            AppData.GetInstance(AddCollarActivity.this).setSelectedDeviceModel(item.getInt("model"));
                            AppData.GetInstance(AddCollarActivity.this).setCommand(item.getString("sendCommand"));
                            AppData.GetInstance(AddCollarActivity.this).setShowDW(item.getString("showDw"));
                        }

                        Intent sIntent = new Intent(AddCollarActivity.this, Alert.class);
                        sIntent.setPackage(getPackageName());
                        startService(sIntent);
                        // The device list screen opens only for map type 1; with any other type
                        // this screen simply finishes.
                        if (AppData.GetInstance(AddCollarActivity.this).getMapType() == 1) {
                            startActivity(new Intent(AddCollarActivity.this, DeviceListActivity.class));
                        }
                        finish();
                    } else if (state == 2002) {
                        Toast.makeText(AddCollarActivity.this, R.string.noCollarTip, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddCollarActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
