/*
 * Mixes microphone and music PCM into one stream and hands it to an IYYPushStreamKits pusher.
 * Between start and stop, pushMicPcm and pushMusicPcm copy each buffer into its own synchronized
 * queue. A daemon Timer runs mixTask every 20 ms and pairs the oldest mic frame with the oldest
 * music frame. Frames are mixed only in pairs, so if one source stalls, the other queue keeps
 * growing until stop clears both. stop also resets the LyricControlView singleton.
 */
package cn.welvonia.agora;

import cn.welvonia.imp.LyricControlView;
import cn.ixteren.agora.AudioVideoPreProcessing;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.midezo.yasea.IYYPushStreamKits;

public class StubStreamingClient extends StreamingClient {
    private boolean started = false;

    private boolean muted = false;
    private MusicStateListener musicStateListener;
    private IYYPushStreamKits pushKits;
    /**
     * Synchronized because callers add frames from their own threads while the timer thread
     * removes them.
     */
    private List<RawData> micQueue = Collections.synchronizedList(new LinkedList<RawData>());
    private List<RawData> musicQueue = Collections.synchronizedList(new LinkedList<RawData>());
    byte[] mixedBuffer;

    short[] sampleBuffer = new short[2048];

    /**
     * Set back to true on every exit path from mixTask, including exceptions, so one failed mix
     * does not block later runs.
     */
    private boolean mixReady = true;

    private Timer timer;

    class RawData {
        int length;
        byte[] data;
    }

    TimerTask mixTask = new TimerTask() {
        @Override
        public void run() {
            try {
                // Both sources must have a frame waiting, and each run consumes one frame from
                // each.
                if (musicQueue.isEmpty() || micQueue.isEmpty() || mixReady == false) {
                    return;

                }
                mixReady = false;
                RawData rawMic = micQueue.remove(0);
                RawData rawMusic = musicQueue.remove(0);
                if (rawMic == null || rawMusic == null || rawMic.data == null || rawMusic.data == null) {
                    mixReady = true;
                    return;
                }
                // audio:mixer;
                int sampleLen = rawMic.length / 2;
                if (mixedBuffer == null || mixedBuffer.length != rawMic.length) {
                    // Sized to the mic frame and reused while later frames keep that size.
                    mixedBuffer = new byte[rawMic.length];
                }
                short mic;
                // Samples are 16-bit little-endian, so a 1024-byte mic frame gives 512 samples. An
                // odd final byte is never written in mixedBuffer.
                for (int i = 0; i < sampleLen; i++) {
                    if (muted) {
                        mic = 0;
                    } else {
                        // Reads the low byte first, shifts the high byte up, then narrows the
                        // result to a signed short.
                        mic = (short) ((rawMic.data[2 * i] & 0xFF) | (rawMic.data[2 * i + 1] & 0xFF) << 8);
                    }
                    // A music frame shorter than the mic frame is padded with silence.
                    short music = 2 * i + 1 >= rawMusic.length ? 0 : (short) ((rawMusic.data[2 * i] & 0xFF) | (rawMusic.data[2 * i + 1] & 0xFF) << 8);
                    double f;
                    // Adds the two samples and subtracts their scaled product to soften clipping.
                    // For example, 16000 and 16000 give 32000 - 256000000/32767 = 32000 - 7812 =
                    // 24188, and -16000 and -16000 give -24188.
                    if (mic < 0 && music < 0) {
                        f = (mic + music) - ((mic * music) / -32767);
                    } else {
                        f = (mic + music) - ((mic * music) / 32767);

                    }
                    // Writes the sample back little-endian: the low byte, then the high byte taken
                    // by the arithmetic shift.
                    mixedBuffer[2 * i] = (byte) ((int) f & 0xff);
                    mixedBuffer[2 * i + 1] = (byte) ((int) f >> 8);
                }
                // The next run reuses this same buffer object.
                pushKits.sendPcmData(mixedBuffer, mixedBuffer.length);
                //recycle
                rawMic.data = null;
                rawMusic.data = null;
                mixReady = true;
            } catch (Exception e) {
                //ignore
                mixReady = true;
            }
        }
    };

    @Override
    public void start(String rtmpUrl) {
        AudioVideoPreProcessing.enableStream(1);
        started = true;
        // A daemon thread, so it does not keep the process alive.
        timer = new Timer(true);
        if (pushKits != null) {
            pushKits.startPush(rtmpUrl);
        }
        try {
            if (timer != null) {
                // The first mix runs after 200 ms, then every 20 ms at a fixed rate.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        mixTask.run();
                    }
                }, 200, 20);
            }
        } catch (Exception e) {
            if (timer != null) {
                timer.cancel();
                timer.scheduleAtFixedRate(mixTask, 200, 20);
            }
        }
    }

    @Override
    public void setMute(boolean mute) {
        this.muted = mute;
    }

    public interface MusicStateListener {
        void onMusicStateChanged(long currentTime, long totolTime, boolean orignal);
    }

    public StubStreamingClient(IYYPushStreamKits pushKits) {
        this.pushKits = pushKits;
    }

    // 停止推流
    @Override
    public void stop() {
        // Cleared first so that pushMicPcm and pushMusicPcm stop adding frames before the queues
        // are emptied.
        started = false;
        AudioVideoPreProcessing.enableStream(0);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (pushKits != null) {
            pushKits.stopPush();
        }
        // Discards unpaired frames so that a later start does not mix stale audio.
        micQueue.clear();
        musicQueue.clear();
        LyricControlView.getInstance().setDemandedSongDomain(null);
        LyricControlView.getInstance().setLyricVisible(false);
    }

    @Override
    public void pushMicPcm(byte[] buffer) {
        if (!started) {
            return;
        }
        RawData data = new RawData();
        // Copied because the caller may reuse its buffer after this method returns.
        data.data = new byte[buffer.length];
        data.length = buffer.length;
        System.arraycopy(buffer, 0, data.data, 0, buffer.length);
        micQueue.add(data);
    }

    @Override
    public void pushMusicPcm(byte[] buffer) {
        if (!started) {
            return;
        }
        RawData data = new RawData();
        data.data = new byte[buffer.length];
        data.length = buffer.length;
        System.arraycopy(buffer, 0, data.data, 0, buffer.length);
        musicQueue.add(data);
    }

    @Override
    public void dispatchMusicState(int currentTime, int totolTime, boolean orignal) {
        // Requires setMusicStateListener to have been called first. The int times widen to long.
        musicStateListener.onMusicStateChanged(currentTime, totolTime, orignal);
    }

    @Override
    public void setMusicStateListener(MusicStateListener l) {
        musicStateListener = l;
    }
}
