package com.fw.bdpet.util;

import android.media.MediaRecorder;

import java.io.File;

/**
 * Records one voice message at a time as AMR-NB to the files dir's TestRecord/SendVoice.amr, the
 * file VoiceMsgActivity.SendVoice reads. Each recording replaces the last.
 */
public class AudioRecorder {

    private MediaRecorder recorder;

    /**
     * The fixed path of the recording: getFilesDir()/TestRecord/SendVoice.amr.
     */
    public String getFilePath() {
        return Application.getContext().getFilesDir().getAbsolutePath() + "/TestRecord/SendVoice.amr";
    }

    /**
     * Deletes the old recording and starts a new one. Returns false when the recorder cannot
     * start, e.g. without the microphone permission; nothing is then recording.
     */
    public boolean start() {
        stopRecorder();
        File file = new File(getFilePath());
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        deleteOldFile();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            return false;
        }
    }

    /**
     * Ends the recording and keeps the file. Returns false when nothing usable was recorded.
     */
    public boolean stop() {
        return stopRecorder();
    }

    /**
     * Ends the recording and deletes its file.
     */
    public void cancel() {
        stopRecorder();
        deleteOldFile();
    }

    public void deleteOldFile() {
        File file = new File(getFilePath());
        if (file.exists()) {
            file.delete();
        }
    }

    private boolean stopRecorder() {
        if (recorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when almost nothing was recorded; the file is then unusable.
            e.printStackTrace();
            deleteOldFile();
            ok = false;
        }
        releaseRecorder();
        return ok;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
