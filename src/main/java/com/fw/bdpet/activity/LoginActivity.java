/*
 * Shows the login screen, prefills the remembered credentials and signs the user in. On Android
 * 6.0 and later, init asks for the location, phone, storage and audio permissions. It also sets
 * the map type to 1 and restores the saved user name and password from AppData. A login tap with
 * both fields filled calls login, whose success handler writes the credentials, alert flags, user
 * id, jwt and key to AppData and then calls getDeviceList. That handler caches the device list on
 * the Application, settles the selected device, starts the Alert service, and moves to the device
 * list or the add-collar screen, finishing this activity.
 */
package com.fw.bdpet.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class LoginActivity extends BaseActivity {

    /**
     * Matched in onRequestPermissionsResult so only this screen's own permission request is
     * handled there.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 2;
    @Bind(R.id.etUser)
    EditText etUser;
    @Bind(R.id.etPwd)
    EditText etPwd;
    @Bind(R.id.cbRem)
    CheckBox cbRem;
    @Bind(R.id.tvForget)
    TextView tvForget;
    @Bind(R.id.ll_cb)
    LinearLayout llCb;
    @Bind(R.id.btnLogin)
    Button btnLogin;
    @Bind(R.id.btnCreate)
    Button btnCreate;


    /**
     * Registration and password-recovery pages that the btnCreate and tvForget taps open in a
     * browser.
     */
    private String url = "https://pets.example/register/";
    private String forgetUrl = "https://pets.example/forgot/";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        // Runtime permissions exist only from API 23; below that they are granted at install, and
        // requestPermissions is not available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //动态设置权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED|| ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED|| ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // If any one of the five is missing, all five are requested together under the
                // same request code.
                String[] permissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};
                requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
            }
        }
        // Underlines the forgot-password text so it reads as a link.
        tvForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Runs on every start; getDeviceList later opens DeviceListActivity only while the map
        // type is 1.
        AppData.GetInstance(this).setMapType(1);
        boolean isRem = AppData.GetInstance(this).getLoginRemember();
        String name = AppData.GetInstance(this).getUserName();
        String  pwd = AppData.GetInstance(this).getUserPass();
        // The stored name and password are filled in only when the remember flag is set; otherwise
        // both fields start empty even if values are stored.
        etUser.setText(isRem ? name : "");
        if (!TextUtils.isEmpty(name)){
            // Puts the cursor after the prefilled text, at its trimmed length, so typing continues
            // at the end.
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
        etPwd.setText(isRem ? pwd : "");
        if (!TextUtils.isEmpty(pwd)){
            etPwd.setSelection(etPwd.getText().toString().trim().length());
        }
        etUser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks an Enter key event as handled, so the default editor action
                // does not run for it; IME actions arrive with a null event, return false and keep
                // their default behaviour.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Never consumes an action, so the password field keeps its default IME behaviour.
                return false;
            }
        });
        cbRem.setChecked(isRem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Only the first result, coarse location in the request order, is checked, and a
            // refusal there shows a toast. An empty array, which the system passes when the
            // request is interrupted, shows nothing.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,getResources().getString(R.string.refuse_enter), Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick({R.id.tvForget, R.id.ll_cb, R.id.btnLogin, R.id.btnCreate})
    public void onViewClicked(View v) {
        // ll_cb clicks also arrive here, but no case matches them, so they do nothing.
        switch (v.getId()) {
            case R.id.tvForget:
                Uri forgetUri = Uri.parse(forgetUrl);
                // ACTION_VIEW with an https URI hands the page to whichever app handles it;
                // startActivity throws ActivityNotFoundException if none can.
                Intent forgetIntent = new Intent(Intent.ACTION_VIEW, forgetUri);
                startActivity(forgetIntent);
                break;
            case R.id.btnLogin:
                String userName = etUser.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();
                // If either field is blank after trimming, the tap does nothing and shows no
                // message.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                    login();
                }
                break;
            case R.id.btnCreate:
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
        }
    }

    private void login() {
        // Sends the trimmed name and password; the JSON response arrives as a string in onSucc.
        Http.Login(this, etUser.getText().toString().trim(), etPwd.getText().toString().trim(), new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                try {
                    // A null response is ignored without any message.
                    if (res != null) {
                        JSONObject jsonObject = new JSONObject(res);
                        int state = jsonObject.getInt("state");
                        // State 0 is the success path. 2001 and 2002 show the wrong-credentials
                        // and no-device toasts, and any other value shows the generic data-error
                        // toast.
                        if (state == 0) {
                            JSONObject userObject = jsonObject.getJSONObject("userInfo");

                            // With remember unchecked, empty strings overwrite the stored name and
                            // password, so the next init has nothing to prefill.
                            AppData.GetInstance(LoginActivity.this).setUserName(cbRem.isChecked() ? etUser.getText().toString().trim() : "");
                            AppData.GetInstance(LoginActivity.this).setUserPass(cbRem.isChecked() ? etPwd.getText().toString().trim() : "");
                            AppData.GetInstance(LoginActivity.this).setLoginRemember(cbRem.isChecked());
                            String warnStr = userObject.getString("warnStr");
                            // An empty or missing warnStr falls back to a 13-part default, and the
                            // code below reads parts 0, 1, 2, 4, 10, 11 and 12. With the default,
                            // parts 10, 4, 11 and 12 are all 1, so the alarm set below becomes
                            // "0000".
                            if (warnStr == null || warnStr.length() == 0) warnStr = "0-0-0-1-1-1-1-1-1-1-1-1-1";
                            String[] strArr = warnStr.split("-");

                            // Each part is compared with 1; with the default, parts 0 to 2 are 0,
                            // so alarm alert, sound and vibration all become false.
                            AppData.GetInstance(LoginActivity.this).setAlarmAlert(Integer.parseInt(strArr[0]) == 1);
                            AppData.GetInstance(LoginActivity.this).setAlertSound(Integer.parseInt(strArr[1]) == 1);
                            AppData.GetInstance(LoginActivity.this).setAlertVibration(Integer.parseInt(strArr[2]) == 1);
                            // The alarm set is stored inverted: "0" for each enabled warning flag
                            AppData.GetInstance(LoginActivity.this).setAlarmSet((Integer.parseInt(strArr[10]) == 1 ? "0" : "1") + (Integer.parseInt(strArr[4]) == 1 ? "0" : "1") + (Integer.parseInt(strArr[11]) == 1 ? "0" : "1") + (Integer.parseInt(strArr[12]) == 1 ? "0" : "1"));

                            int userId = userObject.getInt("userID");
                            // The stored id is read before setUserId overwrites it. A different
                            // account resets the selected device to 0 with a null name, so
                            // getDeviceList will not keep the previous account's device.
                            if (AppData.GetInstance(LoginActivity.this).getUserId() != userId) {
                                AppData.GetInstance(LoginActivity.this).setSelectedDevice(0);
                                AppData.GetInstance(LoginActivity.this).setSelectedDeviceName(null);
                            }
                            AppData.GetInstance(LoginActivity.this).setUserId(userId);
                            AppData.GetInstance(LoginActivity.this).setTimeZone(userObject.getString("timeZone"));
                            AppData.GetInstance(LoginActivity.this).setJWT(userObject.getString("jwt"));
                            AppData.GetInstance(LoginActivity.this).setDataID(userObject.getInt("dataID"));
                            AppData.GetInstance(LoginActivity.this).setKey(userObject.getString("key2018"));
                            // The device list is requested only after a state-0 login has stored
                            // the user data above; getDeviceList is given nothing but the context
                            // and listener.
                            getDeviceList();
                        } else if (state == 2001) {
                            Toast.makeText(LoginActivity.this, R.string.username_or_password_error, Toast.LENGTH_SHORT).show();
                        } else if (state == 2002) {
                            Toast.makeText(LoginActivity.this, R.string.nodevice, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(LoginActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures, such as a missing userInfo or a missing field, print the
                    // trace and show the generic data-error toast.
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the account's devices. On state 0 it caches them, restores or picks the selected
     * device, starts the Alert service and leaves this screen; on state 2002 it opens
     * AddCollarActivity instead.
     */
    private void getDeviceList() {
        Http.getDeviceList(this, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                try {
                    JSONObject jsonObj = new JSONObject(res);
                    int state = jsonObj.getInt("state");
                    if (state == 0) {
                        Application app = (Application) LoginActivity.this.getApplication();
                        // Both the parsed arr and the raw response are stored, and the code below
                        // reads the list back through the static GetDeviceListArray.
                        app.SetDeviceListArray(jsonObj.getJSONArray("arr"), res);
                        // The previous selection is read before being reset to 0. It is restored
                        // only if an entry with the same id is still listed, copying its name,
                        // model, command and showDw. For example, stored 57 with ids 12 and 57
                        // keeps 57, while ids 12 and 30 leave 0.
                        int nSel = AppData.GetInstance(LoginActivity.this).getSelectedDevice();
                        AppData.GetInstance(LoginActivity.this).setSelectedDevice(0);
                        for (int i = 0; i < Application.GetDeviceListArray().length(); ++i) {
                            JSONObject entry = Application.GetDeviceListArray().getJSONObject(i);
                            if (nSel != entry.getInt("id")) {
                                continue;
                            } else {
                                AppData.GetInstance(LoginActivity.this).setSelectedDevice(entry.getInt("id"));
                                AppData.GetInstance(LoginActivity.this).setSelectedDeviceName(entry.getString("name"));
                                AppData.GetInstance(LoginActivity.this).setSelectedDeviceModel(entry.getInt("model"));
                                AppData.GetInstance(LoginActivity.this).setCommand(entry.getString("sendCommand"));
                                AppData.GetInstance(LoginActivity.this).setShowDW(entry.getString("showDw"));
                                break;
                            }
                        }
                        // If no entry matched, the first entry becomes the selection; with an
                        // empty arr the selected device stays 0 and no name is set.
                        if (AppData.GetInstance(LoginActivity.this).getSelectedDevice() == 0 && Application.GetDeviceListArray().length() > 0) {
                            JSONObject entry = Application.GetDeviceListArray().getJSONObject(0);
                            AppData.GetInstance(LoginActivity.this).setSelectedDevice(entry.getInt("id"));
                            AppData.GetInstance(LoginActivity.this).setSelectedDeviceName(entry.getString("name"));
                            AppData.GetInstance(LoginActivity.this).setSelectedDeviceModel(entry.getInt("model"));
                            AppData.GetInstance(LoginActivity.this).setCommand(entry.getString("sendCommand"));
                            AppData.GetInstance(LoginActivity.this).setShowDW(entry.getString("showDw"));
                        }
                        Intent sIntent = new Intent(LoginActivity.this, Alert.class);
                        // Setting the package limits the service intent to this app.
                        sIntent.setPackage(getPackageName());
                        LoginActivity.this.startService(sIntent);
                        // init sets the map type to 1, so after a login from this screen this
                        // opens the device list. For any other value the activity just finishes
                        // without opening a new screen.
                        if (AppData.GetInstance(LoginActivity.this).getMapType() == 1) {
                            startActivity(new Intent(LoginActivity.this, DeviceListActivity.class));
                        }
                        LoginActivity.this.finish();
                    } else if (state == 2002) {
                        // As in login, where 2002 shows the no-device message, the user is sent to
                        // add a collar, and this screen is finished.
                        startActivity(new Intent(LoginActivity.this, AddCollarActivity.class));
                        LoginActivity.this.finish();
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
