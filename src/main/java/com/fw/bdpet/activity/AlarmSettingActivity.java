/*
 * Manages three alarm switches: a master enable, sound, and cbVir. The boxes start from the values
 * stored in AppData. Every change is sent to the server as a dash-joined string of 1s and 0s.
 * AppData is updated only after the server answers with state 0.
 */
package com.fw.bdpet.activity;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.util.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.cbEnable)
    CheckBox cbEnable;
    @Bind(R.id.cbSound)
    CheckBox cbSound;
    @Bind(R.id.cbVir)
    CheckBox cbVir;

    private int typeId;
    private int id;
    private String warnStr = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarmset;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.AlarmSetting);
        cbEnable.setChecked(AppData.GetInstance(this).getAlarmAlert());
        cbSound.setChecked(AppData.GetInstance(this).getAlertSound());
        cbVir.setChecked(AppData.GetInstance(this).getAlertVibration());
        // The master switch gates the other two: while it is off, they are shown unchecked and
        // disabled whatever their stored values.
        if (!cbEnable.isChecked()) {
            cbSound.setEnabled(false);
            cbVir.setEnabled(false);
            cbSound.setChecked(false);
            cbVir.setChecked(false);
        }

        // Listeners are attached only after the stored values have been applied, so setting the
        // initial state does not trigger a save.
        cbEnable.setOnCheckedChangeListener(this);
        cbSound.setOnCheckedChangeListener(this);
        cbVir.setOnCheckedChangeListener(this);

        // Every save sends typeId 0 together with the user id from AppData.
        typeId = 0;
        id = AppData.GetInstance(this).getUserId();
    }

    @OnClick({R.id.btnBack})
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.cbEnable:
                // Unchecking cbSound and cbVir here fires this listener again for each box that
                // actually changes, and each of those calls save. Example with all three on:
                // unchecking cbEnable sends "0-0-1", then "0-0-0", and then the outer call sends
                // "0-0-0" once more.
                if (!isChecked) {
                    cbSound.setEnabled(false);
                    cbVir.setEnabled(false);
                    cbSound.setChecked(false);
                    cbVir.setChecked(false);
                } else {
                    cbSound.setEnabled(true);
                    cbVir.setEnabled(true);
                }
                break;
        }
        save();
    }

    private void save() {
        // Example: enable on, sound off and cbVir on gives "1-0-1".
        warnStr = (cbEnable.isChecked() ? "1" : "0") + "-" + (cbSound.isChecked() ? "1" : "0") + "-" + (cbVir.isChecked() ? "1" : "0");
        Http.setWarn(this, id, typeId, warnStr, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        int state = new JSONObject(res).getInt("state");
                        switch (state) {
                            case 0:
                                // The local flags are written only here. After a failed request,
                                // the boxes keep showing the new state while AppData holds the old
                                // one until the screen is reopened. An empty response changes
                                // nothing and shows no message.
                                AppData.GetInstance(AlarmSettingActivity.this).setAlarmSet("0000");
                                AppData.GetInstance(AlarmSettingActivity.this).setAlarmAlert(cbEnable.isChecked());
                                AppData.GetInstance(AlarmSettingActivity.this).setAlertSound(cbSound.isChecked());
                                AppData.GetInstance(AlarmSettingActivity.this).setAlertVibration(cbVir.isChecked());
                                Toast.makeText(AlarmSettingActivity.this, R.string.saveSucess, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(AlarmSettingActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
