package com.fw.bdpet.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.http.Http;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The collar's whitelist by slot, from GetDeviceSetInfo's "bmd" (comma-separated, empty slots
 * empty). Extras "phone" and "position" (1-based) put that number in that slot. Save sends every
 * slot, joined by commas, as the WHITELIST command and closes once the command is taken.
 */
public class WhiteListActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.llSlots)
    LinearLayout llSlots;

    /**
     * Slots shown at least; more when "bmd" or "position" reach further.
     */
    private static final int SLOTS = 5;
    private List<EditText> slots = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_whitelist;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.whitelist_title);
        getData();
    }

    private void getData() {
        Http.getDeviceSetInfo(this, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        showSlots(new JSONObject(res).getString("bmd"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(WhiteListActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void showSlots(String bmd) {
        // -1 keeps trailing empty slots.
        String[] numbers = bmd.split(",", -1);
        String phone = getIntent().getStringExtra("phone");
        int position = TextUtils.isEmpty(phone) ? 0 : getIntent().getIntExtra("position", 0);
        llSlots.removeAllViews();
        slots.clear();
        for (int i = 0; i < Math.max(SLOTS, Math.max(numbers.length, position)); i++) {
            EditText et = new EditText(this);
            et.setSingleLine(true);
            et.setInputType(InputType.TYPE_CLASS_PHONE);
            et.setHint(getString(R.string.whitelist_slot, i + 1));
            et.setText(i + 1 == position ? phone : i < numbers.length ? numbers[i].trim() : "");
            llSlots.addView(et);
            slots.add(et);
        }
    }

    private void save() {
        // Nothing to send until the list has been read, so no slot is wiped unseen.
        if (slots.isEmpty()) {
            return;
        }
        List<String> numbers = new ArrayList<>();
        for (EditText et : slots) {
            numbers.add(et.getText().toString().trim());
        }
        Http.sendCommandByApp(this, "0", "WHITELIST", TextUtils.join(",", numbers), new Http.OnListener() {
            @Override
            public void onSucc(String result) {
                if (!TextUtils.isEmpty(result)
                        && LocationUpdateActivity.showCommandAnswer(WhiteListActivity.this, result)) {
                    finish();
                }
            }
        });
    }

    @OnClick({R.id.btnBack, R.id.btnSave})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSave:
                save();
                break;
        }
    }
}
