/*
 * Shows a paged chat history of voice, image and text messages exchanged with the selected device,
 * and sends new ones. init chooses the recording control by device model, loads the first history
 * page and wires pull-to-refresh to load older pages. While the screen is resumed, a background
 * thread posts to mhandler every 5 seconds to fetch entries newer than lastVoiceId and ImgID.
 * Voice, text and image messages are appended locally when their upload replies with state 0, and
 * photos pass through camera or album, a crop step, hex encoding and upload. The record command
 * shows a waiting dialog, polls for the device's response and races a 50-second timer that
 * dismisses it.
 */
package com.fw.bdpet.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.adapter.ChatMsgAdapter;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.model.ChatMsgEntity;
import com.fw.bdpet.util.AppData;
import com.fw.bdpet.util.Application;
import com.fw.bdpet.util.AudioRecorder;
import com.fw.bdpet.util.ImageAdjust;
import com.fw.bdpet.util.MListView;
import com.fw.bdpet.util.RecordButton;
import com.fw.bdpet.util.ThreeBtnDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMsgActivity extends BaseActivity {

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.iv_switch)
    ImageView ivSwitch;
    @Bind(R.id.btn_record_command)
    Button btnRecordCommand;
    @Bind(R.id.btn_record)
    RecordButton btnRecord;
    @Bind(R.id.et_input)
    EditText etInput;
    @Bind(R.id.btn_photo)
    ImageButton btnPhoto;
    @Bind(R.id.btn_sendq)
    Button btnSendq;
    @Bind(R.id.listview)
    MListView listview;
    private ChatMsgAdapter mAdapter;
    /**
     * The list the adapter renders: each history page is inserted at index 0, while polled and
     * sent messages are appended at the end. Each page's items therefore end up in reverse of the
     * server's array order.
     */
    private List<ChatMsgEntity> mDataArrays = new ArrayList<>();
    /**
     * lastVoiceId and ImgID are the newest voice and image ids known; GetVoiceImgNew sends them to
     * fetch only later entries and does nothing while lastVoiceId is still -1.
     */
    private int lastVoiceId = -1;
    private int ImgID = -1;
    /**
     * The polling thread started in onResume and interrupted in onPause.
     */
    private Thread getThread = null;
    /**
     * The history page last requested; pull-to-refresh increments it before loading.
     */
    private int pageIndex = 1;
    private int model;
    private int deviceId;
    /**
     * Marks that the pending history load came from pull-to-refresh, so its response ends the
     * refresh instead of scrolling to the last row.
     */
    private boolean downRefresh = false;
    private Dialog loadingProgressDialog;
    /**
     * Length in seconds of the last recording; it also becomes the time label of sent text and
     * image entries.
     */
    private float RecordTime;
    /**
     * True while the text input and send button are shown, false while the record button is shown.
     */
    private boolean isVoice = false;
    /**
     * commandId and getResponseTimes drive response polling: the id parsed from sendCommand's
     * reply and the number of polls made so far.
     */
    private int commandId;
    private int getResponseTimes;
    /**
     * Fires the 50-second timeout for the pending command; a new command cancels any earlier one
     * before scheduling its own.
     */
    Timer timer;
    /**
     * Hex encoding of the compressed cropped image, set in setPicToView and uploaded by SendImg.
     */
    private String photo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voicecomm;
    }

    /**
     * The camera/album/cancel chooser; SelectPhoto cancels any previous one before creating a new
     * one.
     */
    ThreeBtnDialog mThreeBtnDialog;

    @Override
    protected void init(Bundle savedInstanceState) {
        tvTitle.setText(R.string.voiceMessage);
        // With login type 0 the model comes from the cached device list, matched on the selected
        // device id; otherwise it comes straight from AppData. If no entry matches, model keeps
        // its default 0, and a JSONException on one entry is printed and the loop moves on to the
        // next.
        if (AppData.GetInstance(this).getLoginType() == 0) {
            for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
                try {
                    JSONObject obj = Application.GetDeviceListArray().getJSONObject(i);
                    if (AppData.GetInstance(this).getSelectedDevice() == obj.getInt("id")) {
                        model = obj.getInt("model");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            model = AppData.GetInstance(this).getSelectedDeviceModel();
        }
        // Model 167 gets the button that sends a record command in place of the press-to-record
        // button.
        if (model == 167) {
            findViewById(R.id.btn_record).setVisibility(View.GONE);
            findViewById(R.id.btn_record_command).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_record).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_record_command).setVisibility(View.GONE);
        }
        // photoName is restored so that a camera or crop result arriving after the activity was
        // recreated still finds the file it was written to.
        if (savedInstanceState != null) {
            photoName = savedInstanceState.getString("photoName");
        }
        Intent intent = this.getIntent();
        // Both branches read deviceId from the selected device; the extras only decide where the
        // title comes from.
        if (!TextUtils.isEmpty(intent.getStringExtra("deviceId"))) {
            deviceId = AppData.GetInstance(VoiceMsgActivity.this).getSelectedDevice();
            tvTitle.setText(intent.getStringExtra("deviceName"));
        } else {
            deviceId = AppData.GetInstance(VoiceMsgActivity.this).getSelectedDevice();
            tvTitle.setText(AppData.GetInstance(VoiceMsgActivity.this).getSelectedDeviceName());
        }
        // SendVoice receives only the length in seconds and reads the audio from its own fixed
        // path.
        btnRecord.setAudioRecord(new AudioRecorder());
        btnRecord.setOnFinish(new RecordButton.OnFinish() {
            @Override
            public void Finish(String filePath, float seconds) {
                SendVoice(seconds);
            }
        });
        // Loads page 1 of the history; the adapter below wraps the same mDataArrays list, so
        // entries the callback adds show once notifyDataSetChanged runs.
        GetVoiceImgList();
        mAdapter = new ChatMsgAdapter(this, mDataArrays);
        listview.setAdapter(mAdapter);
        listview.setSelection(listview.getCount() - 1);
        // Pull-to-refresh requests the next older page; downRefresh tells the response to finish
        // the refresh rather than jump to the last row.
        listview.setOnRefreshListener(new MListView.OnRefreshListener() {
            @Override
            public void toRefresh() {
                pageIndex++;
                GetVoiceImgList();
                downRefresh = true;
            }
        });

        // Models 165 and 166 open with the text input showing, so isVoice is true.
        if (AppData.GetInstance(this).getSelectedDeviceModel() == 165 || AppData.GetInstance(this).getSelectedDeviceModel() == 166) {
            ivSwitch.setVisibility(View.VISIBLE);
            btnRecord.setVisibility(View.GONE);
            etInput.setVisibility(View.VISIBLE);
            btnSendq.setVisibility(View.VISIBLE);
            isVoice = true;
        }
    }

    /**
     * Dispatches all bound clicks by view id.
     */
    @OnClick({R.id.iv_switch, R.id.btn_record_command, R.id.btn_photo, R.id.btn_sendq, R.id.btnBack})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_switch:
                // Toggles between text and voice input; leaving text mode also toggles the soft
                // keyboard with HIDE_NOT_ALWAYS.
                if (isVoice) {
                    ivSwitch.setImageResource(R.drawable.btn_voice_normal);
                    etInput.setVisibility(View.GONE);
                    btnRecord.setVisibility(View.VISIBLE);
                    btnSendq.setVisibility(View.GONE);
                    isVoice = false;
                    /**
                     * 隐藏软键盘
                     */
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    ivSwitch.setImageResource(R.drawable.btn_enter_normal);
                    etInput.setVisibility(View.VISIBLE);
                    btnRecord.setVisibility(View.GONE);
                    btnSendq.setVisibility(View.VISIBLE);
                    isVoice = true;
                }
                break;
            case R.id.btn_record_command:
                // The record command goes out only after the user confirms; sendCommand then
                // handles the reply and the wait for the device.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.sure_send_command);
                builder.setTitle(R.string.notice);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCommand("RECORD", "");
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.btn_photo:
                SelectPhoto();
                break;
            case R.id.btn_sendq:
                // Whitespace-only input counts as empty. The field is cleared before the request,
                // so the text is not restored if the send does not succeed.
                final String msg = etInput.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(VoiceMsgActivity.this, R.string.cant_send_empty_msg, Toast.LENGTH_SHORT).show();
                } else {
                    etInput.setText("");
                    Http.sendText(this, msg, new Http.OnListener() {
                        @Override
                        public void onSucc(String res) {
                            if (!TextUtils.isEmpty(res)) {
                                try {
                                    JSONObject objectTxt = new JSONObject(res);
                                    int state = objectTxt.getInt("state");
                                    if (state == 0) {
                                        String path = objectTxt.getString("Path");
                                        ChatMsgEntity entityI = new ChatMsgEntity();
                                        // The local id is one more than the last entry's id, or
                                        // lastVoiceId + 1 when the list is empty; e.g. a last id
                                        // of "41" gives "42". The last id must parse as an int.
                                        if (mDataArrays.size() != 0) {
                                            entityI.setId(String.valueOf(Integer.valueOf(mDataArrays.get(mDataArrays.size() - 1).getId()) + 1));
                                        } else {
                                            entityI.setId(String.valueOf(lastVoiceId + 1));
                                        }
                                        entityI.setDate(getDate());
                                        entityI.setFromMe(true);
                                        entityI.setTime((int) RecordTime + "\"");
                                        /**
                                         * 标识为文本消息
                                         */
                                        entityI.setType("3");
                                        entityI.setPath(path);
                                        mDataArrays.add(entityI);
                                        mAdapter.notifyDataSetChanged();
                                        listview.setSelection(listview.getCount() - 1);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.btnBack:
                // Hides the keyboard from the input's window, if the input method manager is
                // active, and then finishes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive() && etInput != null) { //隐藏软键盘
                    imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                }
                finish();
                break;
        }
    }

    /**
     * Fetches history page pageIndex and inserts its entries at the front of mDataArrays. Source
     * "1" marks an incoming message; any other source is shown as sent by the user. A non-empty
     * response that is not valid JSON is only printed.
     */
    private void GetVoiceImgList() {
        Http.getVoiceImgList(this, pageIndex, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject objListVoice = new JSONObject(res);
                        int state = objListVoice.getInt("state");
                        if (state == 0) {
                            JSONArray arr = objListVoice.getJSONArray("arr");
                            for (int j = 0; j < arr.length(); j++) {
                                JSONObject item = arr.getJSONObject(j);
                                ChatMsgEntity entityO = new ChatMsgEntity();
                                entityO.setId(item.getString("ID"));
                                if (mDataArrays.size() == 0) {
                                    lastVoiceId = Integer.parseInt(entityO.getId());
                                }
                                entityO.setPath(item.getString("Path"));
                                entityO.setDate(item.getString("CreateTime"));
                                entityO.setTime(item.getString("Length") + "\"");
                                if (item.getString("Source").equals("1")) {
                                    entityO.setFromMe(false);
                                    entityO.setType(item.getString("Type"));
                                } else {
                                    entityO.setFromMe(true);
                                    entityO.setType(item.getString("Type"));
                                }
                                // Source "3" with type "1" is shown as a text message (type "3"),
                                // the same rule GetVoiceImgNew applies.
                                if (item.getString("Source").equals("3") && item.getString("Type").equals("1")) {
                                    entityO.setType("3");
                                }
                                if (mDataArrays.size() == 0) {
                                    lastVoiceId = Integer.parseInt(entityO.getId());
                                }
                                mDataArrays.add(0, entityO);
                            }
                            // The server's maxima replace whatever the loop set, and become the
                            // starting point for GetVoiceImgNew.
                            lastVoiceId = objListVoice.getInt("maxVoiceID");
                            ImgID = objListVoice.getInt("maxImgID");
                            mAdapter.notifyDataSetChanged();
                            if (downRefresh) {
                                listview.onRefreshFinished();
                                downRefresh = false;
                            } else {
                                listview.setSelection(listview.getCount() - 1);
                            }
                        } else if (state == 2002) {
                            Toast.makeText(VoiceMsgActivity.this, R.string.no_result, Toast.LENGTH_SHORT).show();
                            if (downRefresh) {
                                listview.onRefreshFinished();
                                downRefresh = false;
                            }
                            if (lastVoiceId == -1) {
                                lastVoiceId = 0;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shows the chooser; the camera and album choices both return through onActivityResult and go
     * on to startPhotoZoom.
     */
    private void SelectPhoto() {
        if (mThreeBtnDialog != null) mThreeBtnDialog.cancel();
        mThreeBtnDialog = new ThreeBtnDialog(this, R.string.select_photo);
        mThreeBtnDialog.show();
        mThreeBtnDialog.btn_a.setText(R.string.camera);
        mThreeBtnDialog.btn_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mThreeBtnDialog.cancel();
                // The camera writes to ImagePath/image<yyyyMMddHHmmss>.png on external storage;
                // photoName keeps that name so onActivityResult can find the file.
                photoName = "image" + getImageName() + ".png";
                makeRootDirectory(Environment.getExternalStorageDirectory() + "/ImagePath");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定调用相机拍照后照片的储存路径
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/ImagePath", photoName)));
                startActivityForResult(intent, IMAGE_CAPTURE);
            }
        });
        mThreeBtnDialog.btn_b.setText(R.string.album);
        mThreeBtnDialog.btn_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mThreeBtnDialog.cancel();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, IMAGE_MEDIA);
            }
        });
        mThreeBtnDialog.btn_c.setText(R.string.cancel);
    }


    /**
     * Sends the last recording. The file is read from a fixed path under the app files dir and
     * hex-encoded in 1024-byte chunks, e.g. a 1024-byte chunk adds 2048 characters. If an
     * IOException occurs, the file is closed, nothing is sent and the user is told.
     */
    private void SendVoice(float time) {
        // Stored before the upload because the success callback reads RecordTime for the entry
        // label.
        RecordTime = time;
        String voiceHex = "";
        InputStream instream = null;
        try {
            File f = null;
            String path = Application.getContext().getFilesDir().getAbsolutePath() + "/TestRecord/SendVoice.amr";
            f = new File(path);
            instream = new FileInputStream(f);
            if (instream != null) {
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = instream.read(buffer)) > 0) {
                    voiceHex = voiceHex + bytesToHexString(buffer, len);
                }
                instream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (instream != null) instream.close();
            } catch (IOException ignored) {
            }
            Toast.makeText(VoiceMsgActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
            return;
        }
        Http.sendVoice(VoiceMsgActivity.this, voiceHex, time, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject objV = new JSONObject(res);
                        int state = objV.getInt("state");
                        if (state == 0) {
                            ChatMsgEntity entityS = new ChatMsgEntity();
                            entityS.setId(objV.getString("ID"));
                            entityS.setDate(getDate());
                            entityS.setPath(objV.getString("Path"));
                            entityS.setFromMe(true);
                            // The label truncates to whole seconds, e.g. a 3.7-second recording
                            // shows as 3".
                            entityS.setTime((int) RecordTime + "\"");
                            entityS.setType("1");
                            mDataArrays.add(entityS);
                            mAdapter.notifyDataSetChanged();
                            listview.setSelection(listview.getCount() - 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Encodes the first len bytes as two lowercase hex digits each, padding a single digit with a
     * leading 0; e.g. bytes 0x0A, 0xFF give "0aff". Returns null when src is null or empty or len
     * is outside 1..src.length.
     */
    public static String bytesToHexString(byte[] src, int len) {
        StringBuilder sb = new StringBuilder("");
        if (src == null || src.length <= 0 || len <= 0 || len > src.length) {
            return null;
        }
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes "ff" rather than
            // "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * Current local time as yyyy/MM/dd HH:mm:ss, used as the date of entries added locally.
     */
    private String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * Current time as yyyyMMddHHmmss, so photo file names differ from one second to the next.
     */
    private String getImageName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }

    /**
     * Run from mhandler on each poll. It asks for entries after ImgID and lastVoiceId and appends
     * them at the end. Each entry moves lastVoiceId forward if the server type is "1" and ImgID
     * otherwise, so the next poll starts after it.
     */
    private void GetVoiceImgNew() {
        if (lastVoiceId != -1) {
            Http.getVoiceImgNew(this, ImgID, lastVoiceId, new Http.OnListener() {
                @Override
                public void onSucc(String res) {
                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject objListV = new JSONObject(res);
                            int state = objListV.getInt("state");
                            if (state == 0) {
                                JSONArray arr = objListV.getJSONArray("arr");
                                for (int j = 0; j < arr.length(); j++) {
                                    JSONObject item = arr.getJSONObject(j);
                                    ChatMsgEntity entityO = new ChatMsgEntity();
                                    entityO.setId(item.getString("ID"));
                                    entityO.setPath(item.getString("Path"));
                                    entityO.setDate(item.getString("CreateTime"));
                                    if (item.getString("Source").equals("1")) {
                                        entityO.setFromMe(false);
                                    } else {
                                        entityO.setFromMe(true);
                                    }
                                    entityO.setType(item.getString("Type"));
                                    entityO.setTime(item.getString("Length") + "\"");
                                    if (entityO.getType().equals("1")) {
                                        lastVoiceId = Integer.parseInt(entityO.getId());
                                    } else {
                                        ImgID = Integer.parseInt(entityO.getId());
                                    }
                                    // As in the history, source "3" with type "1" is a text
                                    // message, shown with type "3". The marks above still follow
                                    // the server's type.
                                    if (item.getString("Source").equals("3") && item.getString("Type").equals("1")) {
                                        entityO.setType("3");
                                    }
                                    mDataArrays.add(entityO);
                                }
                                mAdapter.notifyDataSetChanged();
                                listview.setSelection(listview.getCount() - 1);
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
     * Sends a command for this screen and waits for the device to answer. Responses -1 to -5 are
     * error codes shown as toasts, and an empty one (the call failed) says the send failed. Any
     * other response is taken as the command id and must parse as an int.
     */
    private void sendCommand(final String method, final String arg) {
        Http.sendCommandByApp(this, "0", method, arg, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (TextUtils.isEmpty(res)) {
                    Toast.makeText(VoiceMsgActivity.this, R.string.command_send_failed, Toast.LENGTH_SHORT).show();
                } else if (res.equals("-1")) {
                    Toast.makeText(VoiceMsgActivity.this, R.string.device_notexist, Toast.LENGTH_SHORT).show();
                } else if (res.equals("-2")) {
                    Toast.makeText(VoiceMsgActivity.this, R.string.device_offline, Toast.LENGTH_SHORT).show();
                } else if (res.equals("-3")) {
                    Toast.makeText(VoiceMsgActivity.this, R.string.command_send_failed, Toast.LENGTH_SHORT).show();
                } else if (res.equals("-4")) {
                    Toast.makeText(VoiceMsgActivity.this, R.string.command_invalid, Toast.LENGTH_SHORT).show();
                } else if (res.equals("-5")) {
                    Toast.makeText(VoiceMsgActivity.this, R.string.commandsave, Toast.LENGTH_SHORT).show();
                } else {
                    // Shows the waiting dialog through the main-thread handler, restarts the
                    // 50-second timeout and starts polling getResponse.
                    loadingDialogHandler.sendEmptyMessage(0);
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // A null dialog means the command already finished and dismissed it,
                            // so no timeout toast is shown. Timer threads have no Looper, so the
                            // toast is posted to the main thread and the task returns.
                            if (loadingProgressDialog != null) {
                                loadingDialogDismissHandler.post(() -> Toast.makeText(VoiceMsgActivity.this, R.string.commandsendtimeout, Toast.LENGTH_SHORT).show());
                                loadingDialogDismissHandler.sendEmptyMessage(0);
                            }
                            timer = null;
                        }
                    }, 50000);
                    // Starting at 1 makes getResponse poll three times in all before it reports a
                    // timeout.
                    getResponseTimes = 1;
                    commandId = Integer.parseInt(res);
                    getResponseHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private final int IMAGE_CAPTURE = 0;//标示拍照
    private final int IMAGE_MEDIA = 1;//标示调用相册
    private final int CUT_AVATAR = 2;//标示裁剪结束
    /**
     * Created during activity construction on the main thread, so each empty message from the
     * polling thread runs GetVoiceImgNew there. Any exception is printed, so one failed poll does
     * not stop later ones.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                GetVoiceImgNew();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Uploads photo. With state 0 it appends an image entry (type "2") and sets ImgID to the
     * returned imgID, so polling resumes after this image.
     */
    private void SendImg() {
        Http.sendImg(this, photo, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject obj = new JSONObject(res);
                        int state = obj.getInt("state");
                        if (state == 0) {
                            ChatMsgEntity entityS = new ChatMsgEntity();
                            entityS.setId(obj.getString("imgID"));
                            entityS.setDate(getDate());
                            entityS.setPath(obj.getString("Path"));
                            entityS.setFromMe(true);
                            entityS.setTime((int) RecordTime + "\"");
                            entityS.setType("2");
                            mDataArrays.add(entityS);
                            mAdapter.notifyDataSetChanged();
                            listview.setSelection(listview.getCount() - 1);
                            ImgID = Integer.parseInt(entityS.getId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * This handler and the dismiss handler below let the Timer thread and the HTTP callbacks
     * create and dismiss the dialog on the main thread. Dismissing also sets loadingProgressDialog
     * to null.
     */
    private Handler loadingDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                loadingProgressDialog = createLoadingDialog(VoiceMsgActivity.this, getResources().getString(R.string.commandsendwaitresponse));
                loadingProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Handler loadingDialogDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (loadingProgressDialog != null) {
                    loadingProgressDialog.dismiss();
                    loadingProgressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds a dialog from the progressdialog layout with its image animated and msg as the text.
     * setCancelable(false) stops the back key from closing it; the caller must show it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.progressdialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        // 加载动画
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.progressdialog);
        // 使用ImageView显示动画
        loadingImage.startAnimation(loadingAnimation);
        tipTextView.setText(msg);// 设置加载信息
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
    }

    /**
     * what 1 reports success and any other value reports a timeout. Both cases dismiss the dialog
     * and cancel the timer, so the timer's own timeout toast cannot follow.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                loadingDialogDismissHandler.sendEmptyMessage(0);
                if (msg.what == 1) {
                    Toast.makeText(VoiceMsgActivity.this, R.string.commandsendsuccess, Toast.LENGTH_SHORT).show();
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                } else {
                    Toast.makeText(VoiceMsgActivity.this, R.string.commandsendtimeout, Toast.LENGTH_SHORT).show();
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Each message runs one getResponse poll, keeping every poll start on the main thread.
     */
    private Handler getResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Polls whether the device answered commandId. With isResponse 0, polls 1 and 2 each wait 5
     * seconds and retry, and poll 3 reports a timeout; any other isResponse reports success. State
     * 2002 or any other nonzero state cancels the timer, dismisses the dialog and shows a toast.
     */
    private void getResponse() {
        Http.getResponse(this, commandId, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject obj = new JSONObject(res);
                        int state = obj.getInt("state");
                        if (state == 0) {
                            if (obj.getInt("isResponse") == 0) {
                                if (getResponseTimes < 3) {
                                    try {
                                        // Blocks whatever thread delivers onSucc for 5 seconds
                                        // before the next poll is queued.
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    getResponseTimes++;
                                    getResponseHandler.sendEmptyMessage(0);
                                } else {
                                    responseHandler.sendEmptyMessage(0);
                                }
                            } else {
                                responseHandler.sendEmptyMessage(1);
                            }
                        } else if (state == 2002) {
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }
                            loadingDialogDismissHandler.sendEmptyMessage(0);
                            // Posted after the dismiss message on the same main-thread handler, so
                            // the toast appears after the dialog is gone.
                            loadingDialogDismissHandler.post(() -> Toast.makeText(VoiceMsgActivity.this, R.string.no_result, Toast.LENGTH_SHORT).show());
                        } else {
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }
                            loadingDialogDismissHandler.sendEmptyMessage(0);
                            loadingDialogDismissHandler.post(() -> Toast.makeText(VoiceMsgActivity.this, R.string.getdataerror, Toast.LENGTH_SHORT).show());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Name of the file in ImagePath written by the camera or the crop; saved across recreation in
     * onSaveInstanceState.
     */
    String photoName;

    /**
     * Asks the system crop activity for a 19:32 crop scaled to 380x640 (20 times 19 by 20 times
     * 32) and written as PNG. With return-data false the cropped image is not returned in the
     * intent, so setPicToView reads it from the file.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 19);// 裁剪框比例
        intent.putExtra("aspectY", 32);
        intent.putExtra("outputX", 380);
        intent.putExtra("outputY", 640);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); // no face detection

        // A new name is generated here, and setPicToView reads this crop output, not the camera's
        // file.
        photoName = "image" + getImageName() + ".png";
        String path = Environment.getExternalStorageDirectory() + "/ImagePath";
        makeRootDirectory(path);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/ImagePath", photoName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        startActivityForResult(intent, CUT_AVATAR);// 结局页面返回结果
    }

    /**
     * mkdir creates only the last path element, not missing parents, and any exception is ignored.
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
                System.out.println("no exists");
            } else {
                System.out.println("exists");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the cropped file by photoName, scales it with ImageAdjust.imageZoom, compresses it to
     * PNG and hex-encodes it into photo before SendImg. An IOException is printed and nothing is
     * sent.
     */
    private void setPicToView(Intent picdata) {
        try {
            FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory() + "/ImagePath/" + photoName);
            Bitmap bmp_photo = BitmapFactory.decodeStream(fis);
            fis.close();
            bmp_photo = ImageAdjust.imageZoom(bmp_photo);
            photo = bytesToHexString(Bitmap2Bytes(bmp_photo));
            SendImg();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value 50.
        bm.compress(Bitmap.CompressFormat.PNG, 50, baos);
        return baos.toByteArray();
    }

    /**
     * Same encoding as the two-argument version over the whole array; e.g. a 1000-byte PNG gives
     * 2000 characters.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    // 重写onActivityResult方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The capture case does not use data: it checks that the file named by photoName exists,
        // passes that name to ImageAdjust.Work and sends the file to cropping.
        if (requestCode == IMAGE_CAPTURE) {
            File temp = new File(Environment.getExternalStorageDirectory() + "/ImagePath/" + photoName);
            if(temp.exists()){
                ImageAdjust.Work(photoName);
                startPhotoZoom(Uri.fromFile(temp));
            }
        }

        // An album pick passes the chosen image's Uri to cropping, and a finished crop goes to
        // setPicToView; a result with null data does nothing here.
        if (data != null) {
            if (requestCode == IMAGE_MEDIA) {
                startPhotoZoom(data.getData());
            } else if (requestCode == CUT_AVATAR) {
                setPicToView(data);
            }
        }
    }


    /**
     * photoName is saved so that init can restore it when the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("photoName", photoName);
        // 必须调用下父类方法。
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // setVoiceShowDevice gets 0 while paused and deviceId while resumed. Interrupting ends the
        // polling loop at its next sleep.
        AppData.GetInstance(VoiceMsgActivity.this).setVoiceShowDevice(0);
        if (getThread != null) {
            getThread.interrupt();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppData.GetInstance(VoiceMsgActivity.this).setVoiceShowDevice(deviceId);
        // A new polling thread starts on each resume; it posts to mhandler at once and then every
        // 5 seconds until onPause interrupts it.
        getThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        VoiceMsgActivity.this.mhandler.sendEmptyMessage(0);
                        Thread.sleep(5000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        getThread.start();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Calls stopPlay on the adapter only if init created it.
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.stopPlay();
        }
    }
}
