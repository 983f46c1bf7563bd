/*
 * Connects a native audio pre-processing library to a StreamingClient and to an optional
 * music-state listener. setStreamingClient must be called before registerPreProcessing, which
 * otherwise throws. The private VM_ methods forward mic PCM, music PCM and music progress to that
 * client. setAudioEffect turns an effect number into either removeAudioEffect or one native set
 * call with a fixed group of six parameters. Push streaming is started and stopped through the
 * client, and those calls are skipped while no client is set.
 */
package cn.ixteren.agora;

import cn.welvonia.agora.StreamingClient;
import cn.welvonia.agora.StubStreamingClient;

public class AudioVideoPreProcessing {
    static {
        // The library is loaded once, when the class is first initialized, before any native
        // method here can run.
        System.loadLibrary("apm-shengaudio-prep");
    }

    public native void pushRecordMusic(int frame);

    public native void set(int typeID, short p2, short p3, short p4, short p5, short p6, short p7);
    public native void removeAudioEffect();

    public static native void enableStream(int enable);

    public native void closeMic(int enable);

    public native void enableMicGain(int enable);

    public native void setEffect(int effect);


    public native boolean startMusicmixing(String musicPath);

    public native int micState();

    public static native void seekMusic(int time);

    public native void pauseMusicmixing();

    public native void remuseMusicmixing();

    public native void stopMusicmixing();

    public native void setMicVolValue(float f);

    public native void setAccompyVolValue(float f);

    private StreamingClient mStreamingClient;

    /**
     * Passed as the typeID for every preset that setAudioEffect applies.
     */
    static public int MC_SE_P1 = 0x1;

    /**
     * Each P2..P7 group below forms one preset, and setAudioEffect always passes a whole group in
     * P2..P7 order.
     */
    static public short MC_DT_P2 = 0x3fff;
    static public short MC_DT_P3 = 0x666;
    static public short MC_DT_P4 = 0x6666;
    static public short MC_DT_P5 = 0x0;
    static public short MC_DT_P6 = 0x3fff;
    static public short MC_DT_P7 = 0x2000;

    static public short MC_SE_P2 = 0x4cCC;
    static public short MC_SE_P3 = 0x5fff;
    static public short MC_SE_P4 = 0x7d6e;
    static public short MC_SE_P5 = 0x0;
    static public short MC_SE_P6 = 0x4000;
    static public short MC_SE_P7 = 0x28f5;

    static public short MC_HOUSE_P2 = 0x3fff;
    static public short MC_HOUSE_P3 = 0x6ccB;
    static public short MC_HOUSE_P4 = 0x2000;
    static public short MC_HOUSE_P5 = 0x0;
    static public short MC_HOUSE_P6 = 0x4000;
    static public short MC_HOUSE_P7 = 0x2666;

    static public short MC_OPERA_P2 = 0x3fff;
    static public short MC_OPERA_P3 = 0x7332;
    static public short MC_OPERA_P4 = 0xccC;
    static public short MC_OPERA_P5 = 0x2000;
    static public short MC_OPERA_P6 = 0x3fff;
    static public short MC_OPERA_P7 = 0x2666;


    static public short MC_RECORD_P2 = 0x4cCC;
    static public short MC_RECORD_P3 = 0x5998;
    static public short MC_RECORD_P4 = 0x7d6e;
    static public short MC_RECORD_P5 = 0x0;
    static public short MC_RECORD_P6 = 0x4000;
    static public short MC_RECORD_P7 = 0x2000;

    static public int MC_VOICE_CHILD = 0x07;
    static public int MC_VOICE_GIRL = 0x08;
    static public int MC_VOICE_BOY = 0x09;

    /**
     * 注册音效处理
     */
    public final void registerPreProcessing() {
        // This is the required call order: without a client, the processed audio would have
        // nowhere to go.
        if (mStreamingClient == null) {
            throw new IllegalStateException("should call setStreamingClient first");
        }
        doRegisterPreProcessing();
    }

    /**
     * 注销音效处理
     */
    public final void deregisterPreProcessing() {
        // Unlike registration, this does not check for a client, so it can run at any time.
        doDeregisterPreProcessing();
    }

    /**
     * Raw mic bytes are handed to the client without any change; music bytes take the same route
     * below.
     */
    private void VM_onAudioRecordData(byte[] data) {
        mStreamingClient.pushMicPcm(data);
    }

    private void VM_onBackAudioRecordData(byte[] data) {
        mStreamingClient.pushMusicPcm(data);
    }

    /**
     * State 0 is reported as true and any other value as false, and the same flag goes to both the
     * client and the listener.
     */
    private void VM_onMusicState(int currenttime, int alltime, int state){
        if(state == 0) {
            mStreamingClient.dispatchMusicState(currenttime, alltime, true);
            if(listener != null)
                listener.onMusicStateChanged(currenttime, alltime, true);
        } else {
            mStreamingClient.dispatchMusicState(currenttime, alltime, false);
            if(listener != null)
                listener.onMusicStateChanged(currenttime, alltime, false);
        }
    }

    /**
     * This may stay null, and VM_onMusicState checks for that before each use.
     */
    private StubStreamingClient.MusicStateListener listener;
    public void setMusicStateListener(StubStreamingClient.MusicStateListener listener) {
        this.listener = listener;
    }

    public void setStreamingClient(StreamingClient client) {
        mStreamingClient = client;
    }

    public void startPushStream(String url) {
        if (mStreamingClient != null) {
            mStreamingClient.start(url);
        }
    }

    public void stopPushStream() {
        if (mStreamingClient != null) {
            mStreamingClient.stop();
        }
    }

    /**
     * The mapping is 0 = remove effect, 1 = RECORD group, 2 = SE group, 3 = HOUSE group, 4 = OPERA
     * group and 5 = DT group. Any other value leaves the current effect unchanged.
     */
    public void setAudioEffect(int effectType) {
        switch (effectType){
            case 0:
                removeAudioEffect();
                break;
            case 1:
                set(MC_SE_P1,MC_RECORD_P2,MC_RECORD_P3,MC_RECORD_P4,MC_RECORD_P5,MC_RECORD_P6,MC_RECORD_P7);
                break;
            case 2:
                set(MC_SE_P1,MC_SE_P2,MC_SE_P3,MC_SE_P4,MC_SE_P5,MC_SE_P6,MC_SE_P7);
                break;
            case 3:
                set(MC_SE_P1,MC_HOUSE_P2,MC_HOUSE_P3,MC_HOUSE_P4,MC_HOUSE_P5,MC_HOUSE_P6,MC_HOUSE_P7);
                break;
            case 4:
                set(MC_SE_P1,MC_OPERA_P2,MC_OPERA_P3,MC_OPERA_P4,MC_OPERA_P5,MC_OPERA_P6,MC_OPERA_P7);
                break;
            case 5:
                set(MC_SE_P1, MC_DT_P2,MC_DT_P3,MC_DT_P4,MC_DT_P5,MC_DT_P6,MC_DT_P7);
                break;
            default:
                break;
        }
    }

    public native void doRegisterPreProcessing();

    public native void doDeregisterPreProcessing();
}
