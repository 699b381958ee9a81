/*
 * Shows a device's details and lets the user edit the pet name, owner name and owner phone in one
 * reusable dialog, and replace the avatar through the camera or gallery followed by the system
 * crop screen. init builds the dialog and calls getInfo, which fills both the labels and the
 * baseline strings petName, userName and cellPhone from the server reply. Edits only change the
 * labels; leaving by the back button or back key compares labels with those baselines and either
 * finishes at once or sends updateUser, which finishes only on a success state. The avatar path
 * runs updateAvatar, onActivityResult, startPhotoZoom, onActivityResult again, then setPicToView,
 * which uploads the cropped bitmap.
 */
package com.fw.bdpet.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.fw.bdpet.R;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.util.AppData;
import com.fw.bdpet.util.Base64Utils;
import com.fw.bdpet.util.Bottom3BtnDialog;
import com.fw.bdpet.util.PermissionUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

//
//描述: 设备详情
//

public class PersonActivity extends BaseActivity {

    /**
     * These fields are filled by the generated binder, so they must stay non-private and keep the
     * types the binder casts to.
     */
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tvPetName)
    TextView tvPetName;
    @Bind(R.id.llPetName)
    LinearLayout llPetName;
    @Bind(R.id.tvSerialNum)
    TextView tvSerialNum;
    @Bind(R.id.tvDeviceModel)
    TextView tvDeviceModel;
    @Bind(R.id.tvDevicePhoneNum)
    TextView tvDevicePhoneNum;
    @Bind(R.id.tvOwnName)
    TextView tvOwnName;
    @Bind(R.id.llOwnerName)
    LinearLayout llOwnerName;
    @Bind(R.id.tvOwnNumber)
    TextView tvOwnNumber;
    @Bind(R.id.llOwnerNum)
    LinearLayout llOwnerNum;
    @Bind(R.id.ivAvatar)
    CircleImageView ivAvatar;

    /**
     * 编辑框
     */
    private View dialogView;
    /**
     * The dialog widgets are found once in init and shared by all three edit modes; each mode
     * resets title, text and input type before showing.
     */
    private EditText etName;
    private TextView btnCancel;
    /**
     * Its click listener is replaced every time a mode opens the dialog, so Confirm always applies
     * to the field chosen last.
     */
    private TextView btnConfirm;
    private TextView tvDialogTitle;

    //来自相机的图片
    private final int FROM_CAMERA = 0;
    //来自相册的图片
    private final int FROM_ALBUM = 1;
    //拍照截取图片
    private final int CUT_PHOTO = 2;
    /**
     * Points at the file the camera writes to; it is set before the camera starts and read when
     * the FROM_CAMERA result arrives.
     */
    private Uri photo_temp_uri;
    private AlertDialog alertDialog = null;

    /**
     * Baseline values from getInfo; the back check compares the labels against petName, userName
     * and cellPhone to decide whether anything must be saved.
     */
    private String petName = "Dog";
    private String serNum = "";
    private String deviceModel = "";
    private String devPhone = "";
    private String userName = "";
    private String cellPhone = "";
    /**
     * carNum, isLBS and isWifi are never shown; they are kept only so updateUser can send them
     * back unchanged.
     */
    private String carNum = "";
    private String isLBS = "";
    private String isWifi = "";
    private String img = "";

    /**
     * Held so a previous avatar chooser can be dismissed before a new one is shown.
     */
    Bottom3BtnDialog mBottom3BtnDialog;

    String ImgName = "";

    /**
     * Its value equals FROM_ALBUM, but it is only matched in the permission callback, which is a
     * separate path from activity results.
     */
    private final int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person;
    }

    @Override
    protected void init() {
        // Runs after the layout is bound, so the bound views used here and in getInfo are already
        // set.
        tvTitle.setText(R.string.deviceinfo);

        //编辑框
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
        // The dialog view is inflated without a parent, so these lookups search only the dialog's
        // own layout.
        etName = (EditText) dialogView.findViewById(R.id.etName);
        btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
        btnConfirm = (TextView) dialogView.findViewById(R.id.btnOk);
        tvDialogTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        // The dialog is created once and shown again for each edit rather than rebuilt.
        alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        // Cancel only closes the dialog; the label keeps its previous text.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        // Called last because its callback writes to the bound labels and the avatar.
        getInfo();

    }

    @OnClick({R.id.llPetName, R.id.llOwnerName, R.id.llOwnerNum, R.id.btnBack,
            R.id.btnOwnNumMore, R.id.btnOwnerMore, R.id.btnPetNameMore,
            R.id.tvOwnName, R.id.tvOwnNumber, R.id.ivAvatar})
    public void onViewClicked(View view) {
        // Several ids share one case, so tapping the row, the label or its "more" button opens the
        // same edit.
        switch (view.getId()) {
            //宠物名
            case R.id.llPetName:
            case R.id.btnPetNameMore:
                tvDialogTitle.setText(R.string.pet_name);
                // The field is prefilled with the label as it stands, which may already hold an
                // unsaved edit.
                etName.setText(tvPetName.getText().toString().trim());
                // Moves the cursor to the end of the prefilled text.
                etName.setSelection(etName.getText().toString().length());
                // Reset to plain text here because the phone mode switches the same field to
                // numbers.
                etName.setInputType(InputType.TYPE_CLASS_TEXT);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = etName.getText().toString().trim();
                        // A blank or whitespace-only entry is refused with a toast, and the dialog
                        // stays open for another try.
                        if (!TextUtils.isEmpty(name)) {
                            // Only the label changes; nothing is sent to the server until the user
                            // leaves the screen.
                            tvPetName.setText(name);
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(PersonActivity.this, R.string.please_input_petName, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alertDialog.show();
                break;

            //主人名
            case R.id.tvOwnName:
            case R.id.llOwnerName:
            case R.id.btnOwnerMore:
                tvDialogTitle.setText(R.string.owner_name);
                etName.setText(tvOwnName.getText().toString().trim());
                etName.setSelection(etName.getText().toString().length());
                etName.setInputType(InputType.TYPE_CLASS_TEXT);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String ownerName = etName.getText().toString().trim();
                        if (!TextUtils.isEmpty(ownerName)) {
                            tvOwnName.setText(ownerName);
                            alertDialog.dismiss();
                        } else {
                            Toast.makeText(PersonActivity.this, R.string.please_input_ownerName, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alertDialog.show();
                break;

            //主人电话
            case R.id.tvOwnNumber:
            case R.id.llOwnerNum:
            case R.id.btnOwnNumMore:
                tvDialogTitle.setText(R.string.owner_number);
                etName.setText(tvOwnNumber.getText().toString().trim());
                etName.setSelection(etName.getText().toString().length());
                // The number class restricts the keyboard to digits for the phone entry.
                etName.setInputType(InputType.TYPE_CLASS_NUMBER);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String ownerNum = etName.getText().toString().trim();
                        if (!TextUtils.isEmpty(ownerNum)) {
                            tvOwnNumber.setText(ownerNum);
                            alertDialog.dismiss();
                        } else {
                            Toast.makeText(PersonActivity.this, R.string.please_input_number, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alertDialog.show();
                break;

            case R.id.ivAvatar:
                updateAvatar();
                break;

            //返回
            case R.id.btnBack:
                // Example: getInfo set petName to "Rex" and the user renamed the label to "Max";
                // the names differ, so updateUser runs and the screen stays open until the server
                // answers.
                if (petName.equals(tvPetName.getText().toString().trim()) &&
                        userName.equals(tvOwnName.getText().toString().trim()) &&
                        cellPhone.equals(tvOwnNumber.getText().toString().trim())) {
                    PersonActivity.this.finish();
                } else {
                    updateUser();
                }
                break;
        }
    }

    /**
     * Every key is read with getString, which throws when a key is missing; fields after that key
     * then keep their previous values, and the exception is only printed.
     */
    private void getInfo() {
        Http.getDeviceDetail(this, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        petName = jsonObject.getString("name");
                        tvPetName.setText(petName);
                        serNum = jsonObject.getString("sn");
                        tvSerialNum.setText(serNum);
                        deviceModel = jsonObject.getString("type");
                        tvDeviceModel.setText(deviceModel);
                        devPhone = jsonObject.getString("phone");
                        tvDevicePhoneNum.setText(devPhone);
                        userName = jsonObject.getString("userName");
                        tvOwnName.setText(userName);
                        cellPhone = jsonObject.getString("cellPhone");
                        tvOwnNumber.setText(cellPhone);
                        carNum = jsonObject.getString("carNum");
                        isLBS = jsonObject.getString("isLBS");
                        isWifi = jsonObject.getString("isWifi");
                        img = jsonObject.getString("img");
                        // An empty image string shows the bundled placeholder; anything else is
                        // loaded by Glide as an image address.
                        if (TextUtils.isEmpty(img)) {
                            ivAvatar.setImageResource(R.mipmap.ic_dog_profile);
                        } else {
                            Glide.with(PersonActivity.this)
                                    .load(img)
                                    .into(ivAvatar);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the stored device phone, car number and the two switch strings unchanged, together
     * with the three trimmed labels.
     */
    private void updateUser() {
        Http.updateDevice(this, devPhone, carNum, isLBS, isWifi,
                tvPetName.getText().toString().trim(),
                tvOwnName.getText().toString().trim(),
                tvOwnNumber.getText().toString().trim(), new Http.OnListener() {
                    @Override
                    public void onSucc(String res) {
                        if (!TextUtils.isEmpty(res)) {
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                // getInt throws on a missing state, which lands in the catch, and
                                // then no toast is shown.
                                int state = jsonObject.getInt("state");
                                switch (state) {
                                    //修改成功
                                    case 2005:
                                        // The new pet name is saved in AppData before finishing,
                                        // so other screens can read the chosen device name.
                                        AppData.GetInstance(PersonActivity.this).setSelectedDeviceName(tvPetName.getText().toString().trim());
                                        Toast.makeText(PersonActivity.this, R.string.saveSucess, Toast.LENGTH_SHORT).show();
                                        PersonActivity.this.finish();
                                        break;

                                    //昵称已被占用
                                    case 2003:
                                        // The activity stays open so the user can pick another pet
                                        // name.
                                        Toast.makeText(PersonActivity.this, R.string.nickname_exists, Toast.LENGTH_SHORT).show();
                                        break;

                                    // Any other state shows the failure toast and leaves the
                                    // activity open with the edits still in place.
                                    default:
                                        Toast.makeText(PersonActivity.this, R.string.savefailed, Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //裁剪图片
    public void startPhotoZoom(Uri uri) {
        //设置跳转到系统裁剪的参数
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From API 24 the crop screen is granted temporary read access to the passed image
        // address.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        //设置数据uri和类型为图片类型
        intent.setDataAndType(uri, "image/*");
        //显示View为可裁剪的
        intent.putExtra("crop", "true");
        //裁剪区域的宽高比例
        intent.putExtra("aspectX", 1);
        // A 1:1 ratio and a 128 by 128 output give a small square avatar.
        intent.putExtra("aspectY", 1);
        //输出图片大小
        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);
        //设置是否返回数据
        intent.putExtra("return-data", true);

        // The cropped result returns with CUT_PHOTO, and onActivityResult then hands it to
        // setPicToView.
        startActivityForResult(intent, CUT_PHOTO);
    }

    //设置显示的图片
    private void setPicToView(Intent picdata) {
        // The crop was asked to return data, so the bitmap is expected under the "data" extra;
        // with no extras nothing happens.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap bmp_photo = extras.getParcelable("data");
            // The bitmap is turned into bytes and then into a string by Base64Utils, which is the
            // form Http.setImg receives.
            String imgHex = Base64Utils.bytesToHexString(Base64Utils.Bitmap2Bytes(bmp_photo));
            Http.setImg(this, imgHex, new Http.OnListener() {
                @Override
                public void onSucc(String res) {
                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            int state = jsonObject.getInt("state");
                            switch (state) {
                                // State 0 carries the stored image's Path, which replaces the
                                // avatar; 1002 and every other state show the same failure toast.
                                case 0:
                                    String path = jsonObject.getString("Path");
                                    Glide.with(PersonActivity.this)
                                            .load(path)
                                            .into(ivAvatar);
                                    break;

                                case 1002:
                                    Toast.makeText(PersonActivity.this, R.string.savefailed, Toast.LENGTH_SHORT).show();
                                    break;

                                default:
                                    Toast.makeText(PersonActivity.this, R.string.savefailed, Toast.LENGTH_SHORT).show();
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

    /**
     * Dismissing the previous chooser first means only one avatar chooser is shown at a time.
     */
    private void updateAvatar() {
        if (mBottom3BtnDialog != null) {
            mBottom3BtnDialog.dismiss();
        }

        mBottom3BtnDialog = new Bottom3BtnDialog();
        mBottom3BtnDialog.setOnBtnAmClickListener(new Bottom3BtnDialog.OnBtnAmClickListener() {
            @Override
            public boolean onClick() {
                // Photos go to a folder on external storage, which is created on first use.
                String strImgPath = Environment.getExternalStorageDirectory().toString() + "/BD_ImgFile/";

                // A millisecond timestamp gives each photo a new file name.
                ImgName = System.currentTimeMillis() + ".jpg";
                File out = new File(strImgPath);
                if (!out.exists()) {
                    out.mkdirs();
                }

                out = new File(strImgPath, ImgName);
                // Registers the file for deletion when the VM exits.
                out.deleteOnExit();
                // Kept in a field because the camera result is handled later in onActivityResult,
                // which reads the photo from this address.
                photo_temp_uri = PermissionUtil.getUriForFile(PersonActivity.this, out);
                //开启相机拍照
                PermissionUtil.startActionCapture(PersonActivity.this, out, FROM_CAMERA);

                return true;

            }
        });
        mBottom3BtnDialog.setOnBtnBmClickListener(new Bottom3BtnDialog.OnBtnBmClickListener() {
            @Override
            public boolean onClick() {

                // The gallery picker returns the chosen image's address in the result intent's
                // data.
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent, FROM_ALBUM);

                return true;

            }
        });
        // The chooser is a fragment, shown through the support fragment manager under the tag
        // "Avatar".
        mBottom3BtnDialog.show(getSupportFragmentManager(), "Avatar");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //拍照返回
            case FROM_CAMERA:
                // The camera result is used only on RESULT_OK, and the photo is read from
                // photo_temp_uri rather than from the returned intent.
                if (resultCode == RESULT_OK) {
                    if (photo_temp_uri != null) {
                        startPhotoZoom(photo_temp_uri);
                    }
                }
                break;

            //相册返回
            case FROM_ALBUM:
                // The gallery branch checks only that data is present before cropping the picked
                // image.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;

            //裁剪返回
            case CUT_PHOTO:
                // The crop branch hands any returned intent to setPicToView, which looks for the
                // bitmap in its extras.
                if (data != null) {
                    setPicToView(data);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera file's name and address are saved because the activity can be recreated while
        // the camera app is in front.
        outState.putString("ImgName", ImgName);
        outState.putParcelable("photo_temp_uri", photo_temp_uri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Back from the camera in a recreated screen, the FROM_CAMERA result still finds its file.
        photo_temp_uri = savedInstanceState.getParcelable("photo_temp_uri");
    }

    //权限
    private boolean mayRequestPermission() {
        // From API 23 it checks camera, write and read storage permissions; if any is missing it
        // asks for all three and returns false, otherwise it returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_STORAGE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // After the user answers, the same check runs again, so any permission still
                // missing is asked for again.
                mayRequestPermission();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 reacts only to the first back event of a press; the same comparison as
        // the back button decides between finishing and saving.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (petName.equals(tvPetName.getText().toString().trim()) &&
                    userName.equals(tvOwnName.getText().toString().trim()) &&
                    cellPhone.equals(tvOwnNumber.getText().toString().trim())) {
                PersonActivity.this.finish();
            } else {
                updateUser();
            }
            // Returning true stops the default back handling, so the activity is not closed while
            // updateUser is still waiting.
            return true;
        }

        // Other keys, and repeated back events, get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
