/*
 * Turns a list of chat entries into list rows, choosing a left or right layout by whether the
 * entry came from the user, and wires voice entries (type "1") for tap-to-play and
 * long-press-to-delete. A tap starts a timer-driven icon animation, downloads the voice file on a
 * worker thread, and posts the outcome to a handler that plays it through one shared MediaPlayer.
 * The timer task watches that player and sends frame numbers to an AudioAnimationHandler bound to
 * the tapped icon. playMusic, the download handler and the timer task itself end the animation by
 * cancelling the timer. Deleting a voice entry asks for confirmation, calls the server and removes
 * the entry only when the server replies "1".
 */
package com.fw.bdpet.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.bdpet.R;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.model.ChatMsgEntity;
import com.fw.bdpet.util.AppData;
import com.fw.bdpet.util.Application;
import com.fw.bdpet.util.DownloadVoice;
import com.fw.bdpet.util.ThreeBtnDialog;
import com.fw.bdpet.util.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatMsgAdapter extends BaseAdapter {
    private static final String TAG = ChatMsgAdapter.class.getSimpleName();
    private List<ChatMsgEntity> coll;

    /**
     * One player serves every row, so starting any voice entry stops whichever one was playing
     * before.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    private TextView btnCancel;
    private TextView btnConfirm;
    private TextView tvMsg;
    /**
     * These dialog fields are overwritten by every delVoice call, so they always point at the most
     * recently opened delete dialog.
     */
    private View dialogCall = null;
    private AlertDialog alertDialog = null;

    private Context ctx;

    private LayoutInflater mInflater;
    AnimationDrawable animationDrawable;
    String photoName;
    ThreeBtnDialog mThreeBtnDialog;
    Timer mTimer = null;
    TimerTask mTimerTask = null;

    /**
     * Current animation frame, shared across taps; starting at 1, the first playing tick moves it
     * to 2.
     */
    int index = 1;
    /**
     * Handler bound to the icon that is animating now; playAudioAnimation resets its icon to the
     * idle frame before replacing it.
     */
    AudioAnimationHandler audioAnimationHandler = null;

    /**
     * getItemViewType returns these values, so they must stay within 0 to getViewTypeCount() - 1.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    public ChatMsgAdapter(Context context, List<ChatMsgEntity> coll) {
        ctx = context;
        this.coll = coll;
        mInflater = LayoutInflater.from(context);
    }
    public List<ChatMsgEntity> getData() {
        return coll;
    }
    /**
     * position must be a valid index, or List.remove throws before the list is refreshed.
     */
    public void removeData(int position) {
        coll.remove(position);
        this.notifyDataSetChanged();
    }

    public interface OnLongItem{
        void onLongItemClick(int position);
    }
    private OnLongItem listener;
    public void setOnLongItemListener(OnLongItem longItemListener){
        listener=longItemListener;
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Entries from the user map to 0 and all others to 1, so the list keeps the two row kinds in
     * separate recycling pools.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMsgEntity entity = coll.get(position);

        if (entity.isFromMe()) {
            return IMsgViewType.IMVT_COM_MSG;
        } else {
            return IMsgViewType.IMVT_TO_MSG;
        }

    }

    /**
     * Must equal the number of distinct values getItemViewType can return.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMsgEntity entity = coll.get(position);
        final boolean isFromMe = entity.isFromMe();
        // A new holder is built on every call and never stored as a tag; convertView is not
        // reused, so each bind inflates a fresh row.
        final ViewHolder viewHolder = new ViewHolder();

        View  v = null;
        // Types "1" and "3" share the text layouts and "2" uses the image layouts; tv_msg is
        // looked up only in the right-hand text layout.
        if (entity.getType().equals("1") || entity.getType().equals("3") ) {
            if (!isFromMe) {
                v = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
            } else {
                v = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
                viewHolder.tvMsg = (TextView) v.findViewById(R.id.tv_msg);
            }
        } else if (entity.getType().equals("2")) {//图片
            if (!isFromMe) {
                v = mInflater.inflate(R.layout.chatting_item_img_text_left, null);
            } else {
                v = mInflater.inflate(R.layout.chatting_item_img_text_right, null);
            }
        }

        // These lookups expect every inflated layout to contain all four ids; the time, icon and
        // row background are filled in only for voice entries below.
        viewHolder.tvSendTime = (TextView) v.findViewById(R.id.tv_sendtime);
        viewHolder.iv_chatcontent = (ImageView) v.findViewById(R.id.iv_chatcontent);
        viewHolder.rl_bg = (RelativeLayout) v.findViewById(R.id.rl);
        viewHolder.tvTime = (TextView) v.findViewById(R.id.tv_time);
        viewHolder.isFromMe = isFromMe;


        viewHolder.tvSendTime.setText(entity.getDate());
        if (entity.getType().equals("1")) {//语音文件

            viewHolder.tvTime.setText(entity.getTime());
            if (!isFromMe) {
                // The starting icon is the same drawable the animation handler shows for its idle
                // frame, so a stopped animation returns the row to this look.
                viewHolder.iv_chatcontent
                        .setImageResource(R.drawable.chatto_voice_playing_f33);
            } else {
                viewHolder.iv_chatcontent
                        .setImageResource(R.drawable.chatto_voice_playing_f3);
            }

            viewHolder.rl_bg.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The animation starts before the download; until the player is playing, each
                    // tick sends the idle frame.
                    playAudioAnimation(viewHolder.iv_chatcontent, viewHolder.isFromMe);
                    // The download runs off the main thread, and its result goes back through
                    // handler, which plays the file.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            int result = DownloadVoice.downloadmp(coll.get(position).getPath(), "TestRecord/", coll.get(position).getId() + ".amr");
                            // downloadmp returns -1 on failure; the handler reads -1 as failure
                            // and only stops the animation.
                            if (result == -1) {
                                msg.what = result;
                            } else {

                                // The entry id must be a decimal integer string, as it travels as
                                // msg.what and becomes the file name: id "42" gives what 42 and
                                // then the path ending in /TestRecord/42.amr.
                                msg.what = Integer.valueOf(coll.get(position).getId());
                            }
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            });
            viewHolder.rl_bg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so the short-click listener does not
                    // also start playback.
                    delVoice(coll.get(position).getId(), position);
                    return true;
                }
            });
        }
        return v;
    }

    static class ViewHolder {
        public TextView tvSendTime;
        public TextView tvTime;
        public TextView tvMsg;
        public ImageView iv_chatcontent;
        public RelativeLayout rl_bg;
        public boolean isFromMe = false;
    }

    /**
     * Builds a confirm dialog from the dialog_call layout; confirming sends a delete request for
     * the voice id, and the entry at position is removed only after a reply of "1".
     */
    private void delVoice(final String voiceId, final int position) {
        dialogCall = LayoutInflater.from(ctx).inflate(R.layout.dialog_call, null);
        btnCancel = (TextView) dialogCall.findViewById(R.id.btnCancel);
        btnConfirm = (TextView) dialogCall.findViewById(R.id.btnOk);
        tvMsg = (TextView) dialogCall.findViewById(R.id.message);
        tvMsg.setText(R.string.delete_msg);
        alertDialog = new AlertDialog.Builder(ctx).setView(dialogCall).create();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no id there is nothing to ask the server for, so confirming only closes the
                // dialog.
                if (TextUtils.isEmpty(voiceId)) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                } else {
                    Http.delVoice(ctx, voiceId, new Http.OnListener() {
                        @Override
                        public void onSucc(String res) {
                            Log.e("print", "-----res-" + res);
                            if (!TextUtils.isEmpty(res)) {
                                // The reply is parsed as an integer: 1 removes the row with a
                                // success toast, 0 shows a failure toast, and any other number
                                // shows nothing.
                                if (Integer.parseInt(res) == 1) {
                                    Toast.makeText(ctx, R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
                                    removeData(position);
                                    notifyDataSetChanged();
                                } else if (Integer.parseInt(res) == 0) {
                                    Toast.makeText(ctx, R.string.deleteFailed, Toast.LENGTH_SHORT).show();
                                }


                            }
                        }
                    });
                    // The dialog closes as soon as the request is sent, without waiting for the
                    // reply.
                    alertDialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }


    /**
     * Two steps: a three-button chooser offers deleting this image or all images, then a confirm
     * dialog sends the DelVoiceImg request; any chooser still open is cancelled first.
     */
    private void DelPhoto(final int position) {
        if (mThreeBtnDialog != null) {
            mThreeBtnDialog.cancel();
        }
        mThreeBtnDialog = new ThreeBtnDialog(ctx, R.string.select_photo);
        mThreeBtnDialog.show();

        mThreeBtnDialog.btn_a.setText(R.string.delete_a_img);
        mThreeBtnDialog.btn_b.setText(R.string.delete_all_img);
        mThreeBtnDialog.btn_c.setText(R.string.cancel);

        mThreeBtnDialog.btn_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mThreeBtnDialog.cancel();

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(R.string.del_sel_photo_sure);
                builder.setTitle(R.string.notice);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The request carries the selected device id and this entry's id; the list
                        // changes only when the reply is "1".
                        WebService ws = new WebService(ctx, 0, true, "DelVoiceImg", true);
                        HashMap<String, Object> property = new HashMap<String, Object>();
                        property.put("DevieID", AppData.GetInstance(ctx).getSelectedDevice());
                        property.put("ImgID", coll.get(position).getId());

                        ws.addWebServiceListener(new WebService.WebServiceListener() {
                            @Override
                            public void onWebServiceReceive(String method, int id, String result) {
                                if (result.equals("1")) {
                                    coll.remove(position);
                                    notifyDataSetChanged();
                                    Toast.makeText(ctx, R.string.del_suc,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ctx, R.string.del_failed,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        ws.SyncGet(property);
                    }
                });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        });

        mThreeBtnDialog.btn_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mThreeBtnDialog.cancel();

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(R.string.del_all_photo_sure);
                builder.setTitle(R.string.notice);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        WebService ws = new WebService(ctx, 0, true, "DelVoiceImg", true);
                        HashMap<String, Object> property = new HashMap<String, Object>();
                        property.put("DevieID", AppData.GetInstance(ctx).getSelectedDevice());
                        // Delete-all sends ImgID 0 in place of an entry id.
                        property.put("ImgID", 0);

                        ws.addWebServiceListener(new WebService.WebServiceListener() {
                            @Override
                            public void onWebServiceReceive(String method, int id, String result) {
                                if (result.equals("1")) {
                                    // Removes every entry whose type is not "1", so voice entries
                                    // stay; i-- revisits the index that the removal shifted into.
                                    // Example: types [2,1,2] → remove at 0 → [1,2], back to 0
                                    // keeps the voice entry, then remove at 1 → [1].
                                    for (int i = 0; i < coll.size(); i++) {
                                        if (!coll.get(i).getType().equals("1")) {
                                            coll.remove(i);
                                            i--;
                                        }
                                    }
                                    notifyDataSetChanged();
                                    Toast.makeText(ctx, R.string.del_suc, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ctx, R.string.del_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        ws.SyncGet(property);
                    }
                });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        });

    }
    /**
     * Starts a 500 ms animation on imageView for the tapped row, first stopping any earlier timer
     * and resetting the earlier row's icon.
     */
    private void playAudioAnimation(ImageView imageView, boolean isFromMe) {
        stopTimer();
        mTimer = new Timer();
        // The task keeps a local reference so it cancels the timer it runs on, even after mTimer
        // has been replaced.
        final Timer timer = mTimer;

        if (audioAnimationHandler != null) {
            // Message 3 falls to the handler's default case, putting the previous icon back on its
            // idle frame before a new handler takes over.
            Message msg = new Message();
            msg.what = 3;
            audioAnimationHandler.sendMessage(msg);
        }
        audioAnimationHandler = new AudioAnimationHandler(imageView, isFromMe);

        mTimerTask = new TimerTask() {
            public boolean hasPlayed = false;

            public void run() {
                if (mMediaPlayer.isPlaying()) {
                    hasPlayed = true;
                    // Frames cycle through 0, 1, 2; from a starting index of 1 the ticks show 2,
                    // 0, 1, 2, ...
                    index = (index + 1) % 3;
                    Message msg = new Message();
                    msg.what = index;
                    // TimerTask runs on the timer's own thread, so icon changes are posted to the
                    // handler instead of touching the view here.
                    audioAnimationHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    audioAnimationHandler.sendMessage(msg);

                    // While playback has not begun yet (download, prepare), ticks keep sending the
                    // idle frame. The timer stops only after playback was seen and then ended; the
                    // task stops its own timer, never one that a later tap has started.
                    if (hasPlayed) {
                        timer.cancel();
                    }
                }
            }
        };
        // The first tick runs at once and then every 500 ms, until the task cancels its timer or
        // stopTimer is called.
        mTimer.schedule(mTimerTask, 0, 500);
    }

    /**
     * Does nothing when no animation runs; nulling both fields makes repeated calls no-ops.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    // 音频动画
    class AudioAnimationHandler extends Handler {
        ImageView imageView;
        /**
         * True for rows not sent by the user, which use the left-side drawables.
         */
        boolean isleft = false;

        /**
         * Created during the click on the main thread, so this handler runs its messages there
         * even though the timer thread sends them.
         */
        public AudioAnimationHandler(ImageView imageView, boolean isFromMe) {
            this.imageView = imageView;
            isleft = !isFromMe;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0, 1 and 2 are the playing frames; 3 or any other value shows the idle frame.
            switch (msg.what) {
                case 0:
                    imageView.setImageResource(
                            isleft ? R.drawable.chatto_voice_playingg : R.drawable.chatto_voice_playing);
                    break;
                case 1:
                    imageView.setImageResource(
                            isleft ? R.drawable.chatto_voice_playing_f11 : R.drawable.chatto_voice_playing_f1);
                    break;
                case 2:
                    imageView.setImageResource(
                            isleft ? R.drawable.chatto_voice_playing_f22 : R.drawable.chatto_voice_playing_f2);
                    break;
                default:
                    imageView.setImageResource(
                            isleft ? R.drawable.chatto_voice_playing_f33 : R.drawable.chatto_voice_playing_f3);
                    break;
            }
        }
    }

    /**
     * Path of the file last started, or "" once nothing is playing; a tap on the same path toggles
     * playback off.
     */
    String playingPath = "";
    private void playMusic(String name) {
        try {
            // A second tap on the file that is playing stops it instead of restarting it.
            if (playingPath.equals(name)) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    playingPath = "";
                }
                // Nothing plays after this tap, so its animation stops.
                stopTimer();
                return;
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // reset() returns the player to its idle state, which setDataSource requires when the
            // player has been used before.
            mMediaPlayer.reset();// 把各项参数恢复到初始状态
            mMediaPlayer.setDataSource(name);
            // prepare() blocks until the file is ready or throws, so start() never runs on an
            // unprepared player.
            mMediaPlayer.prepare(); // 进行缓冲
            mMediaPlayer.start(); // 开始播放
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clearing the path when playback ends lets the next tap on the same entry
                    // play it again instead of being treated as a stop.
                    playingPath = "";
                }
            });
            playingPath = name;
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing plays, so the animation stops and the user is told.
            stopTimer();
            Toast.makeText(ctx, R.string.getdataerror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound to the thread that creates the adapter; it receives the download outcome as msg.what,
     * -1 for failure or the entry id.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = msg.what;
            if (id != -1) {
                // The folder and file name match the ones passed to DownloadVoice.downloadmp, so
                // this points at the file that was just downloaded.
                String name = Application.getContext().getFilesDir().getAbsolutePath() + "/TestRecord/" + id + ".amr";
                Log.e("print", "---name-" + name +"---"+mMediaPlayer );

                playMusic(name);
            } else {
                // The download failed: nothing will play, so the animation stops.
                stopTimer();
            }
        }
    };

    /**
     * Leaves the timer alone: on its next tick the animation task finds the player stopped and,
     * having seen it play, cancels its own timer.
     */
    public void stopPlay() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            playingPath = "";
        }
    }


}
