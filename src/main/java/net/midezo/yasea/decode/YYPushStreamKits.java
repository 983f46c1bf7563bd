/*
 * Wraps an SrsPublisher as an audio-only RTMP push kit. init creates the publisher and registers
 * its listeners, after which startPush, reStartPush, stopPush and sendPcmData pass straight
 * through to it. RTMP events come back through the listener and are relayed to the caller's
 * StreamerStateCallBack. The callback may be set before or after init, because each relay reads
 * the field when it runs. init must run first, since every other method dereferences srsPublisher.
 */
package net.midezo.yasea.decode;

import android.app.Activity;

import net.midezo.yasea.IYYPushStreamKits;

public class YYPushStreamKits implements IYYPushStreamKits {


    private SrsPublisher srsPublisher;
    /**
     * Used only for runOnUiThread, so this Activity must outlive the events posted to it.
     */
    private Activity mContext;
    /**
     * Read on the UI thread inside each relay; while null, events are dropped silently.
     */
    public StreamerStateCallBack streamerStateCallBack;

    @Override
    public void init(Activity context) {
        // A second init builds a fresh publisher, and later calls act only on that one.
        srsPublisher = new SrsPublisher();
        mContext = context;
        // Listeners are hooked up before startPush can reach the publisher through this kit.
        setRtmpDelegete();
    }

    @Override
    public void startPush(String url) {
        srsPublisher.startPublish(url);
    }

    @Override
    public void reStartPush() {
        srsPublisher.restartPublish();
    }

    @Override
    public void stopPush() {
        srsPublisher.stopPublish();
    }

    @Override
    public void sendPcmData(byte[] buffer, int length) {
        // The buffer and length are handed on unchanged, with no checking here.
        srsPublisher.sendPcmData(buffer,length);
    }

    @Override
    public void setStreamStateCallBack(StreamerStateCallBack callBack) {
        streamerStateCallBack = callBack;
    }


    // Forwards the publisher's RTMP events to the state callback on the UI thread.
    private void setRtmpDelegete() {
        // Empty listener, so no publish events are handled by this kit.
        srsPublisher.setPublishListener(new PublishHandler.PublishListener() {

        });
        srsPublisher.setRtmpListener(new net.midezo.yasea.rtmp.RtmpHandler.RtmpListener() {

            @Override
            public void onRtmpConnecting(String msg) {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        // The null check runs on the UI thread, so a callback cleared after
                        // posting is honoured.
                        if (streamerStateCallBack != null) {
                            streamerStateCallBack.onRtmpConnecting();
                        }
                    }
                });
            }

            @Override
            public void onRtmpConnected(String msg) {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        if (streamerStateCallBack != null) {
                            streamerStateCallBack.onRtmpConnected();
                        }
                    }
                });
            }

            // Video events are ignored because the kit only exposes audio streaming.
            @Override
            public void onRtmpVideoStreaming(String msg) {

            }

            @Override
            public void onRtmpAudioStreaming(String msg) {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        if (streamerStateCallBack != null) {
                            streamerStateCallBack.onAudioStreaming();
                        }
                    }
                });
            }

            @Override
            public void onRtmpStopped(String msg) {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        if (streamerStateCallBack != null) {
                            streamerStateCallBack.onRtmpStop();
                        }
                    }
                });
            }

            @Override
            public void onRtmpNetworkException() {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        if (streamerStateCallBack != null) {
                            streamerStateCallBack.onNetWorkException();
                        }
                    }
                });
            }

            @Override
            public void onRtmpDisconnected(String msg) {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        if (streamerStateCallBack != null) {
                            streamerStateCallBack.onDisConnected();
                        }
                    }
                });
            }

            // Bitrate and frame-rate changes are not passed on to the callback.
            @Override
            public void onRtmpAudioBitrateChanged(double bitrate) {

            }

            @Override
            public void onRtmpVideoBitrateChanged(double grate) {

            }

            @Override
            public void onRtmpFrameRateChanged(double frate) {

            }
        });
    }
}
