/*
 * Shows the device settings screen: tapping a row opens the matching settings screen. The
 * shut-down row instead opens a confirmation dialog whose OK button sends a power-off command over
 * HTTP and turns the server's reply code into a toast. init builds the dialog and its two buttons
 * once and reuses them for every tap, so onViewClicked depends on init having run first.
 */
package com.fw.bdpet.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.http.Http;

public class SettingActivity extends BaseActivity {

    @Bind(R.id.btnRight)
    ImageButton ivRight;
    @Bind(R.id.tv_title)
    TextView tvTitle;

    /**
     * Created in init; the shut-down row only shows it, and the two dialog buttons only dismiss
     * it.
     */
    private AlertDialog dialog;
    private View dialogView;
    private TextView btnOk;
    private TextView btnCancel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init() {
        ivRight.setImageResource(R.drawable.list);
        ivRight.setVisibility(View.GONE);
        tvTitle.setText(R.string.Command);
        // The dialog, not a view group, hosts this view, so it is inflated without a parent; btnOk
        // and btnCancel are looked up inside it, not in the activity layout.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_language, null);
        btnOk = (TextView) dialogView.findViewById(R.id.btnOk);
        btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
        dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sends the POWEROFF command with the arguments "0" and an empty string; the
                // dialog stays open until a non-empty reply arrives.
                Http.sendCommandByApp(SettingActivity.this,"0", "POWEROFF", "", new Http.OnListener() {
                    @Override
                    public void onSucc(String result) {
                        // An empty or null reply does nothing: no toast appears and the dialog
                        // keeps showing.
                        if (!TextUtils.isEmpty(result)) {
                            if (null != dialog && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Each negative code has its own message, for example "-2" shows
                            // device_offline and "-5" shows commandsave; any other non-empty
                            // reply, such as "0", is reported as the command being sent.
                            if (result.equals("-1")){
                                Toast.makeText(SettingActivity.this, R.string.device_notexist, Toast.LENGTH_SHORT).show();
                            }else if (result.equals("-2")){
                                Toast.makeText(SettingActivity.this, R.string.device_offline, Toast.LENGTH_SHORT).show();
                            }else if (result.equals("-3")){
                                Toast.makeText(SettingActivity.this, R.string.command_send_failed, Toast.LENGTH_SHORT).show();
                            }else if (result.equals("-4")){
                                Toast.makeText(SettingActivity.this, R.string.command_invalid, Toast.LENGTH_SHORT).show();
                            }else if (result.equals("-5")){
                                Toast.makeText(SettingActivity.this, R.string.commandsave, Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(SettingActivity.this, R.string.commandsending, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null and isShowing checks make a tap harmless when the dialog is already
                // closed.
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * The binder routes every listed id here, and the switch picks the action by view id; an id
     * with no case does nothing.
     */
    @OnClick({R.id.btnBack,R.id.btnRight, R.id.llLocationUpdateRate, R.id.llAlarm, R.id.llWhiteList, R.id.llLanguage, R.id.llShutDown, R.id.llAboutDevice, R.id.llCallDisplay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRight:
                startActivity(new Intent(SettingActivity.this, CommandActivity.class));
                break;
            // The location update rate row and the language row open the same
            // LocationUpdateActivity, told apart only by the "type" extra: "locate" here,
            // "language" below.
            case R.id.llLocationUpdateRate:
                Intent intent = new Intent(SettingActivity.this, LocationUpdateActivity.class);
                intent.putExtra("type", "locate");
                startActivity(intent);
                break;
            case R.id.llAlarm:
                startActivity(new Intent(SettingActivity.this, AlarmSettingActivity.class));
                break;
            case R.id.llCallDisplay:
                startActivity(new Intent(SettingActivity.this, CallDisplayActivity.class));
                break;
            case R.id.llWhiteList:
                startActivity(new Intent(SettingActivity.this, WhiteListActivity.class));
                break;
            case R.id.llLanguage:
                Intent languageIntent = new Intent(SettingActivity.this, LocationUpdateActivity.class);
                languageIntent.putExtra("type", "language");
                startActivity(languageIntent);
                break;
            case R.id.llShutDown:
                // Only asks for confirmation; the power-off command is sent from the dialog's OK
                // button set up in init.
                dialog.show();
                break;
            case R.id.llAboutDevice:
                startActivity(new Intent(SettingActivity.this, PersonActivity.class));
                break;
        }
    }
}
