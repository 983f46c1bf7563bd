package net.midezo.yasea.decode;

import net.midezo.yasea.rtmp.RtmpHandler;

/**
 * Plain stand-in for the RTMP audio publisher (its server is a remote host). Nothing is sent:
 * startPublish reports connecting, connected and audio streaming; stopPublish reports stopped and
 * disconnected; PCM data is dropped.
 */
public class SrsPublisher {

    private RtmpHandler.RtmpListener rtmpListener;
    private String url;
    private boolean publishing;

    public void setPublishListener(PublishHandler.PublishListener listener) {
    }

    public void setRtmpListener(RtmpHandler.RtmpListener listener) {
        this.rtmpListener = listener;
    }

    public void startPublish(String url) {
        this.url = url;
        publishing = true;
        if (rtmpListener != null) {
            rtmpListener.onRtmpConnecting(url);
            rtmpListener.onRtmpConnected(url);
            rtmpListener.onRtmpAudioStreaming(url);
        }
    }

    public void restartPublish() {
        stopPublish();
        if (url != null) {
            startPublish(url);
        }
    }

    public void stopPublish() {
        if (publishing && rtmpListener != null) {
            rtmpListener.onRtmpStopped(url);
            rtmpListener.onRtmpDisconnected(url);
        }
        publishing = false;
    }

    public void sendPcmData(byte[] data, int length) {
    }
}
