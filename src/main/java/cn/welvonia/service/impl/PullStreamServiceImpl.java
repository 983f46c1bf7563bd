/*
 * Plays a live stream on a given SurfaceView through one LiveClient held at a time. play stops any
 * earlier client and creates a new one for the url with ".flv" appended, so "live/abc" becomes
 * "live/abc.flv". It registers a listener that hides the progress dialog once the stream is
 * prepared and posts a MessageEvent with code 1009 on error, then starts the client, while stop
 * releases it.
 */
package cn.welvonia.service.impl;

import android.util.Log;
import android.view.SurfaceView;

import cn.welvonia.domain.MessageEvent;
import cn.welvonia.ksyplayer.LiveClient;
import cn.welvonia.ksyplayer.StreamListener;
import cn.welvonia.service.IPullStreamService;
import cn.welvonia.utils.DialogUtils;

import org.greenrobot.eventbus.EventBus;

public class PullStreamServiceImpl implements IPullStreamService {

    private LiveClient liveClient;

    @Override
    public void play(String url, SurfaceView mGLSurfaceView) {
        // With a null view play does nothing, leaving any stream already playing untouched.
        if (mGLSurfaceView != null) {
            Log.i("pushUrl", "pushUrl" + url);
            // Releasing the old client first keeps at most one stream playing.
            stop();
            liveClient = new LiveClient();
            liveClient.play(String.format("%s.flv", url), mGLSurfaceView);
            liveClient.setStreamListener(new StreamListener() {
                @Override
                public void onPrepared() {
                    DialogUtils.dismissProgress();
                }

                @Override
                public void onCompletion() {
                }

                @Override
                public void onError(StreamError error) {
                    MessageEvent mEvent = new MessageEvent(1009);
                    EventBus.getDefault().post(mEvent);
                }
            });
            if (liveClient != null) {
                liveClient.start();
            }
        }
    }

    @Override
    public void stop() {
        if (liveClient != null) {
            liveClient.stop();
            // Clearing the field makes a second stop, or the stop inside play, do nothing.
            liveClient = null;
        }
    }
}
