package com.fw.bdpet.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.http.Http;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "type" extra picks the setting: "locate" the upload rate (command UPLOAD, seconds),
 * "language" the collar's language (command LANGUAGE, a language code). The current value, as
 * GetDeviceSetInfo reports it, is marked; a tap sends the choice to the collar.
 */
public class LocationUpdateActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.lv)
    ListView lv;

    private static final String[] RATES = {"10", "60", "300", "600"};
    private static final String[] LANGUAGES = {"en", "de", "fr", "es"};

    private boolean locate;
    private String[] values;
    /**
     * Index of the value the collar has, -1 when unknown; a refused or unanswered choice goes
     * back to it.
     */
    private int current = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_locationupdate;
    }

    @Override
    protected void init() {
        locate = "locate".equals(getIntent().getStringExtra("type"));
        values = locate ? RATES : LANGUAGES;
        tvTitle.setText(locate ? R.string.upload_rate_title : R.string.language_title);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(locate ? R.array.upload_rate_names : R.array.language_names)));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                send(position);
            }
        });
        getData();
    }

    private void getData() {
        Http.getDeviceSetInfo(this, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        current = Arrays.asList(values).indexOf(jsonObject.optString(locate ? "locateRate" : "language"));
                        mark();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void mark() {
        if (current >= 0) {
            lv.setItemChecked(current, true);
        } else {
            lv.clearChoices();
            lv.requestLayout();
        }
    }

    private void send(final int position) {
        Http.sendCommandByApp(this, "0", locate ? "UPLOAD" : "LANGUAGE", values[position], new Http.OnListener() {
            @Override
            public void onSucc(String result) {
                // An empty answer (the call failed) shows no message, as shutdown does.
                if (!TextUtils.isEmpty(result) && showCommandAnswer(LocationUpdateActivity.this, result)) {
                    current = position;
                }
                mark();
            }
        });
    }

    /**
     * Shows SettingActivity's shutdown messages for a SendCommandByAPP answer. True when the
     * command was taken: a command id, or -5 (kept until the collar is back).
     */
    static boolean showCommandAnswer(Context context, String result) {
        int msg = R.string.commandsending;
        if (result.equals("-1")) {
            msg = R.string.device_notexist;
        } else if (result.equals("-2")) {
            msg = R.string.device_offline;
        } else if (result.equals("-3")) {
            msg = R.string.command_send_failed;
        } else if (result.equals("-4")) {
            msg = R.string.command_invalid;
        } else if (result.equals("-5")) {
            msg = R.string.commandsave;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        return msg == R.string.commandsending || msg == R.string.commandsave;
    }

    @OnClick({R.id.btnBack})
    public void onViewClicked(View view) {
        finish();
    }
}
