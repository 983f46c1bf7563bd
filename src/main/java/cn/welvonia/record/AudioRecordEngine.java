package cn.welvonia.record;

import android.media.MediaRecorder;

import cn.welvonia.Sheng;
import cn.welvonia.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into an AAC file in the app's cache folder. stopRecording returns the
 * file's path and tells the delegate how long the take ran, in milliseconds (0 when nothing was
 * recorded).
 */
public class AudioRecordEngine {

    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private RecordLengthDelegate recordLengthDelegate;

    public interface RecordLengthDelegate {
        void onRecordLength(long length);
    }

    public static AudioRecordEngine createInstance() {
        return new AudioRecordEngine();
    }

    public void setRecordLengthDelegate(RecordLengthDelegate delegate) {
        this.recordLengthDelegate = delegate;
    }

    public void startRecording() {
        release();
        filePath = new File(Sheng.getInstance().getCacheDir(), "record_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            Log.e("AudioRecordEngine start: " + e.getMessage());
            release();
        }
    }

    public String stopRecording() {
        long length = 0;
        if (recorder != null) {
            try {
                recorder.stop();
                length = System.currentTimeMillis() - startTime;
            } catch (RuntimeException e) {
                // stop throws when nothing was captured; the take then has no length
                Log.e("AudioRecordEngine stop: " + e.getMessage());
            }
            release();
        }
        if (recordLengthDelegate != null) {
            recordLengthDelegate.onRecordLength(length);
        }
        return filePath;
    }

    public void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
