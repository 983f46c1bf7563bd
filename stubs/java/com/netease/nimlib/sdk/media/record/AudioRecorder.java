// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.media.record.AudioRecorder: records the
// microphone with Android's MediaRecorder into an AAC file in the app's cache directory. The file is
// made before recording starts, so it exists even where MediaRecorder writes nothing (Robolectric).
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class AudioRecorder {
    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            callback.onRecordReachedMaxTime(maxDuration);
        }
    };

    /** maxDuration is in seconds. */
    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public void startRecord() {
        if (recorder != null) {
            return;
        }
        callback.onRecordReady();
        file = new File(context.getCacheDir(), "audio_" + System.currentTimeMillis() + ".aac");
        recorder = new MediaRecorder();
        try {
            file.createNewFile();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            stop();
            file.delete();
            callback.onRecordFail();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(maxTimeReached, maxDuration * 1000L);
        callback.onRecordStart(file, recordType);
    }

    /** Ends the recording: cancel deletes the file, otherwise it is handed over with its length. */
    public void completeRecord(boolean cancel) {
        if (recorder == null) {
            return;
        }
        long length = SystemClock.elapsedRealtime() - startTime;
        stop();
        if (cancel) {
            file.delete();
            callback.onRecordCancel();
        } else {
            callback.onRecordSuccess(file, length, recordType);
        }
    }

    /** Ends the recording at duration seconds (as when the maximum time is reached). */
    public void handleEndRecord(boolean success, int duration) {
        if (recorder == null) {
            return;
        }
        stop();
        if (success) {
            callback.onRecordSuccess(file, duration * 1000L, recordType);
        } else {
            file.delete();
            callback.onRecordFail();
        }
    }

    private void stop() {
        handler.removeCallbacks(maxTimeReached);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // nothing was recorded
        }
        recorder.release();
        recorder = null;
    }
}
