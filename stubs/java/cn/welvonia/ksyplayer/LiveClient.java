package cn.welvonia.ksyplayer;

import android.view.SurfaceView;

/**
 * Plain stand-in for the room's pull-stream player (a live-stream client whose stream server is a
 * remote host). It plays nothing: start reports the stream prepared, stop ends it.
 */
public class LiveClient {

    private StreamListener streamListener;
    private boolean started;

    public void play(String url, SurfaceView surfaceView) {
    }

    public void setStreamListener(StreamListener streamListener) {
        this.streamListener = streamListener;
    }

    public void start() {
        started = true;
        if (streamListener != null) {
            streamListener.onPrepared();
        }
    }

    public void stop() {
        if (started && streamListener != null) {
            streamListener.onCompletion();
        }
        started = false;
    }
}
