/*
 * Defines the contract for a push stream: start it on an RTMP URL and stop it, mute, feed
 * microphone and music PCM buffers, and pass music playback state to a listener.
 */
package cn.welvonia.agora;

public abstract class StreamingClient
{
    public abstract void start(String rtmpUrl);

    public abstract void stop();

    public abstract void setMute(boolean mute);

    public abstract void pushMicPcm(byte[] buffer);

    public abstract void pushMusicPcm(byte[] buffer);

    public abstract void setMusicStateListener(StubStreamingClient.MusicStateListener l);

    public abstract void dispatchMusicState(int currentTime, int totolTime, boolean orignal);
}
