/*
 * Loads a native MP3 encoder and creates a 44.1 kHz, 16-bit microphone AudioRecord. It tries
 * stereo first, then mono, and stores the layout that initialized in the static channelConfig.
 */
package cn.ixteren.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MP3Encoder {
    static {
        System.loadLibrary("native_mp3Encoder");
    }

    /**
     * Set by createAudioRecord to the layout that worked. It stays stereo when both attempts fail.
     */
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public native static void initMp3Encoder(int sampleRate, int channel);

    public native static void procMp3Encode(short[] noMp3Data, byte[] mp3Data, int[] mp3OutputLen);

    public AudioRecord createAudioRecord(){
        int sampleRate = 44100;
        int channel = AudioFormat.CHANNEL_IN_STEREO;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        // The constructor does not throw on an unsupported setup, so success is read from
        // getState.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            // stereo is not available, fall back to mono
            audioRecord.release();
            channel = AudioFormat.CHANNEL_IN_MONO;
            minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

            // If mono also fails, this returns null, and the caller must handle that.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
            }else{
                channelConfig = AudioFormat.CHANNEL_IN_MONO;
            }
        } else{
            channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        }
        // The caller owns the returned recorder and is responsible for releasing it.
        return audioRecord;
    }

}
