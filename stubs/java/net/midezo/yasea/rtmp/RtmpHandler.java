/*
 * SrsPublisher calls only connecting, connected, audio streaming, stopped and disconnected.
 */
package net.midezo.yasea.rtmp;

/**
 * Plain stand-in for the RTMP publisher's connection events (RtmpHandler.RtmpListener).
 */
public class RtmpHandler {

    public interface RtmpListener {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming(String msg);

        void onRtmpAudioStreaming(String msg);

        void onRtmpStopped(String msg);

        void onRtmpDisconnected(String msg);

        void onRtmpVideoBitrateChanged(double bitrate);

        void onRtmpAudioBitrateChanged(double bitrate);

        void onRtmpFrameRateChanged(double fps);

        void onRtmpNetworkException();
    }
}
