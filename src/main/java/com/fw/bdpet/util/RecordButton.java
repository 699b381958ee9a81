package com.fw.bdpet.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.fw.bdpet.R;

/**
 * Hold to record, release to send. Pressing starts the AudioRecorder; releasing stops it and hands
 * the file and its length to OnFinish. Recordings under one second are dropped.
 */
public class RecordButton extends Button {

    /** Shortest recording that is sent, in seconds. */
    private static final float MIN_SECONDS = 1f;

    private AudioRecorder audioRecorder;
    private OnFinish onFinish;
    private boolean recording = false;
    /** Event time of the press, in uptime milliseconds. */
    private long startTime;
    /** The button's own text, shown again on release. */
    private CharSequence idleText;

    public interface OnFinish {
        void Finish(String filePath, float seconds);
    }

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAudioRecord(AudioRecorder audioRecorder) {
        this.audioRecorder = audioRecorder;
    }

    public void setOnFinish(OnFinish onFinish) {
        this.onFinish = onFinish;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (audioRecorder == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (audioRecorder.start()) {
                    recording = true;
                    startTime = event.getEventTime();
                    idleText = getText();
                    setText(R.string.record_release_to_send);
                    setPressed(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (recording) {
                    finishRecording((event.getEventTime() - startTime) / 1000f);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The gesture was taken away, e.g. by a parent: nothing is sent.
                if (recording) {
                    endRecording();
                    audioRecorder.cancel();
                }
                return true;
        }
        return true;
    }

    /**
     * Stops the recorder; a recording of at least one second goes to OnFinish, a shorter one is
     * deleted.
     */
    private void finishRecording(float seconds) {
        endRecording();
        if (seconds < MIN_SECONDS) {
            audioRecorder.cancel();
            Toast.makeText(getContext(), R.string.record_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        if (audioRecorder.stop() && onFinish != null) {
            onFinish.Finish(audioRecorder.getFilePath(), seconds);
        }
    }

    private void endRecording() {
        recording = false;
        setPressed(false);
        setText(idleText);
    }
}
