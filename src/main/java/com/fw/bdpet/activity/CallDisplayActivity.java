/*
 * Edits the name and phone number stored on the device record. On start it fills the two fields
 * from the device details and keeps the other device settings in fields; on each resume it reloads
 * bmd. Saving a number already in bmd updates the device straight away. Otherwise a dialog offers
 * to add the number at a computed free slot on WhiteListActivity, or to save without adding it.
 * updateInfo resends all the kept device settings along with the new name and number.
 */
package com.fw.bdpet.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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

public class CallDisplayActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.etName)
    EditText etName;
    @Bind(R.id.etNum)
    EditText etNum;

    /**
     * These defaults stay until getData succeeds. updateInfo sends petName, devPhone, carNum,
     * isLBS and isWifi back unchanged on every save, so saving before the details arrive sends
     * these defaults.
     */
    private String petName = "Dog";
    private String serNum = "";
    private String deviceModel = "";
    private String devPhone = "";
    private String userName = "";
    private String cellPhone = "";
    private String carNum = "";
    private String isLBS = "";
    private String isWifi = "";
    private String img = "";
    private View dialogView;
    private TextView tvContent;
    private TextView btnCancel;
    private TextView btnConfirm;
    private TextView tvMsg;
    private AlertDialog alertDialog = null;
    /**
     * One-based slot for the number within bmd. It is computed on each save attempt and passed to
     * WhiteListActivity as the "position" extra.
     */
    private int position;
    // Comma-separated whitelist numbers of the device
    private String bmd;
    private boolean flag = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.callDisplay);

        // The dialog is built once and reused. Its view is inflated without a parent, so its btnOk
        // is a separate view from the screen's btnOk that the view binder wires.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_call, null);
        tvContent = (TextView) dialogView.findViewById(R.id.tvContent);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(R.string.collar_display_note);
        btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
        btnCancel.setText(R.string.back);
        btnConfirm = (TextView) dialogView.findViewById(R.id.btnOk);
        tvMsg = (TextView) dialogView.findViewById(R.id.message);
        tvMsg.setText(R.string.collar_display_title);
        alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();

        // Confirm sends the trimmed number and the slot to WhiteListActivity without saving the
        // device first; onResume reloads bmd when the user comes back.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CallDisplayActivity.this, WhiteListActivity.class);
                String phone = etNum.getText().toString().trim();

                Log.e("print","------trim---"+phone+"----position"+position);
                intent.putExtra("phone",phone);
                intent.putExtra("position",position);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
        // The cancel button, labeled back, still saves the name and number, only without adding
        // the number to bmd.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = true;
                updateInfo(etName.getText().toString().trim(), etNum.getText().toString().trim());
                if (alertDialog!=null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        // Runs once per screen; bmd is fetched separately, in onResume.
        getData();
    }

    @OnClick({R.id.btnOk, R.id.btnBack})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnOk:
                String name = etName.getText().toString().trim();
                String num = etNum.getText().toString().trim();
                // The name is checked before the number, so when both are empty only the name
                // prompt shows.
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(this, R.string.please_input_name, Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(num)){
                    Toast.makeText(this, R.string.please_input_number, Toast.LENGTH_SHORT).show();
                }else {
                    Log.e("print","-----bmd-"+(bmd == null ? null : bmd.length()));
                    // A null bmd, which is the case until getDHB's response arrives, counts as
                    // empty and gives slot 1.
                    if(!TextUtils.isEmpty(bmd)){
                        String[] split = bmd.split(",");
                        // String.split drops trailing empty strings, so bmd "," yields no entries
                        // and slot 1, while "111,," yields just "111".
                        if(split.length>0){
                            boolean listed = Arrays.asList(split).contains(num);
                            if(!listed){
                                // A number not yet whitelisted goes into the first free slot
                                boolean hasGap = Arrays.asList(split).contains("");
                                Log.e("print","-----contains1-"+hasGap);
                                // Example: bmd "111,,333" with number "222" finds the gap at index
                                // 1 and gives slot 2. "111,222" with "333" has no gap and gives
                                // slot 3. "111,," behaves like "111" and gives slot 2.
                                if(hasGap){
                                    for (int i=0;i<split.length;i++){
                                        boolean empty = TextUtils.isEmpty(split[i]);
                                        Log.e("print","-----contains-"+empty);
                                        if(empty){
                                            position = i+1;
                                            Log.e("print","-----empty-"+position);
                                            break;
                                        }
                                    }
                                }else {
                                    position = split.length+1;
                                }
                                alertDialog.show();
                            }else {
                                // A number that is already listed is saved at once, with no
                                // dialog.
                                updateInfo(name,num);
                            }
                        }else {
                            position = 1;
                            alertDialog.show();
                        }
                    }else {
                        position = 1;
                        alertDialog.show();
                    }
                }


                break;
            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDHB();
    }

    /**
     * Only state 0 is handled; any other state or an empty response leaves the fields unchanged. A
     * missing key throws JSONException partway through, so fields assigned before it keep their
     * new values.
     */
    private void getData() {
        Http.getDeviceDetail(this, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        int state = jsonObject.getInt("state");
                        switch (state) {
                            case 0:
                                userName = jsonObject.getString("userName");
                                cellPhone = jsonObject.getString("cellPhone");
                                etName.setText(userName);
                                // Moves the cursor to the end of each prefilled value.
                                etName.setSelection(userName.length());
                                etNum.setText(cellPhone);
                                etNum.setSelection(cellPhone.length());
                                petName = jsonObject.getString("name");
                                serNum = jsonObject.getString("sn");
                                deviceModel = jsonObject.getString("type");
                                devPhone = jsonObject.getString("phone");
                                carNum = jsonObject.getString("carNum");
                                isLBS = jsonObject.getString("isLBS");
                                isWifi = jsonObject.getString("isWifi");
                                img = jsonObject.getString("img");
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
     * The parameters shadow the fields of the same names, so a save never changes the loaded
     * userName and cellPhone fields. State 2005 is treated as success and closes the screen; 2003
     * shows the nickname_exists message; anything else shows a save failure.
     */
    private void updateInfo(String userName, String cellPhone) {
        Http.updateDevice(this, devPhone, carNum, isLBS, isWifi, petName, userName, cellPhone, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        int state = new JSONObject(res).getInt("state");
                        switch (state) {
                            case 2003:
                                Toast.makeText(CallDisplayActivity.this, R.string.nickname_exists, Toast.LENGTH_SHORT).show();
                                break;
                            case 2005:
                                Toast.makeText(CallDisplayActivity.this, R.string.saveSucess, Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                            default:
                                Toast.makeText(CallDisplayActivity.this, R.string.savefailed, Toast.LENGTH_SHORT).show();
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
     * Reads bmd from the device settings on each resume. If the response is empty or lacks the
     * key, the previous value stays.
     */
    private void getDHB() {
        Http.getDeviceSetInfo(this, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        bmd = jsonObject.getString("bmd");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
