/*
 * Shows a menu screen whose rows each open another screen: reports, step, fence, device messages,
 * device list, settings, an instructions page, and two help pages in an external viewer. All taps
 * arrive at onViewClicked, which switches on the view id. Logout asks for confirmation, then stops
 * the alert service, finishes all tracked activities, starts the login screen and ends the
 * process. Back, by key or button, simply finishes this screen.
 */
package com.fw.bdpet.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.service.Alert;
import com.fw.bdpet.util.AppData;
import com.fw.bdpet.util.Application;

public class MoreActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;

    private BaseActivity mContext;
    private int model;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    protected void init() {
        mContext = this;
        model = AppData.GetInstance(this).getSelectedDeviceModel();
        tvTitle.setText(R.string.more);
    }

    @OnClick({R.id.btnBack, R.id.rlMiles,R.id.rlDeviceStep, R.id.rlFence, R.id.rlDeviceMsg, R.id.rlDeviceList
            , R.id.rlSetting, R.id.rlInstructions, R.id.rlFAQ, R.id.rlTrouble, R.id.btn_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlMiles:
                startActivity(new Intent(this, MileReportActivity.class));
                break;
            case R.id.rlDeviceStep:
                startActivity(new Intent(this, StepActivity.class));
                break;
            case R.id.rlFence:
                startActivity(new Intent(this, GeofenceActivity.class));
                break;
            case R.id.rlDeviceMsg:
                startActivity(new Intent(this, DeviceMessageActivity.class));
                break;
            case R.id.rlDeviceList:
                // The "back" extra with value 1 is read by the device list screen.
                Intent intent = new Intent(this, DeviceListActivity.class);
                intent.putExtra("back", 1);
                startActivity(intent);
                break;
            case R.id.rlSetting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.rlInstructions:
                // Opens the in-app web screen only when an instructions URL is stored; otherwise
                // the tap does nothing.
                if (!TextUtils.isEmpty(AppData.GetInstance(mContext).getInstructionsUrl())) {
                    Intent instructionsIntent = new Intent();
                    instructionsIntent.putExtra("url", AppData.GetInstance(mContext).getInstructionsUrl());
                    instructionsIntent.putExtra("title", getResources().getString(R.string.instructions));
                    instructionsIntent.setClass(this, WebActivity.class);
                    startActivity(instructionsIntent);
                }
                break;
            case R.id.rlFAQ:
                String faq="https://petsupport.example/faq/";
                Uri faqUri = Uri.parse(faq);
                // ACTION_VIEW hands the page to whatever app handles web links, outside this app.
                Intent faqIntent =new Intent(Intent.ACTION_VIEW,faqUri);
                startActivity(faqIntent);
                break;
            case R.id.rlTrouble:
                String trouble="https://petsupport.example/troubleshooting/";
                Uri troubleUri = Uri.parse(trouble);
                Intent troubleIntent =new Intent(Intent.ACTION_VIEW,troubleUri);
                startActivity(troubleIntent);
                break;
            case R.id.btn_logout:
                // Logout runs only after the user confirms; cancel just closes the dialog.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.sure_to_logout)
                        .setTitle(R.string.notice)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The order matters: the alert service is stopped and the other
                                // activities are finished first. The login screen is then
                                // requested, this activity finishes, and the process is killed
                                // last.
                                Intent sIntent = new Intent(MoreActivity.this, Alert.class);
                                stopService(sIntent);
                                Application.getInstance().finishAll();
                                Intent loginIntent = new Intent();
                                loginIntent.setClass(MoreActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /**
     * A back key press finishes this screen and reports the event as handled; any other key is
     * passed to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }
}
