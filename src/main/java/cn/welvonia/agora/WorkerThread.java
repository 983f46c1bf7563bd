package cn.welvonia.agora;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.config.app.core.ConfigManager;

import io.agora.rtc.RtcEngine;

/**
 * Owns the voice engine. Channel, role and mute calls run in order on this thread, so callers on
 * the main thread never wait for the engine; engine events reach the AgoraEngineEventHandler.
 */
public class WorkerThread extends HandlerThread {

    /** Hears the engine's answer to a mute call, on the worker thread; 0 means done. */
    public interface MuteLocalVoiceListener {
        void onMuteResult(int res);
    }

    private final Context context;
    private final AgoraEngineEventHandler eventHandler;
    private RtcEngine rtcEngine;
    private Handler handler;

    public WorkerThread(Context context) {
        super("WorkerThread");
        this.context = context;
        this.eventHandler = new AgoraEngineEventHandler(context);
    }

    public synchronized RtcEngine getRtcEngine() {
        if (rtcEngine == null) {
            rtcEngine = RtcEngine.create(context, ConfigManager.getConfiguration().getString("agora.app.id"),
                    eventHandler.rtcEventHandler);
        }
        return rtcEngine;
    }

    public AgoraEngineEventHandler getEventHandler() {
        return eventHandler;
    }

    /** uid 0 lets the engine pick one. */
    public void joinChannel(final String channel, final int uid) {
        post(new Runnable() {
            @Override
            public void run() {
                getRtcEngine().joinChannel(null, channel, "", uid);
            }
        });
    }

    public void leaveChannel(String channel) {
        post(new Runnable() {
            @Override
            public void run() {
                getRtcEngine().leaveChannel();
            }
        });
    }

    /** 1 is broadcaster, 2 audience. */
    public void setClientRole(final int role) {
        post(new Runnable() {
            @Override
            public void run() {
                getRtcEngine().setClientRole(role);
            }
        });
    }

    public void muteLocalVoice(final boolean mute, final MuteLocalVoiceListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                int res = getRtcEngine().muteLocalAudioStream(mute);
                if (listener != null) {
                    listener.onMuteResult(res);
                }
            }
        });
    }

    private synchronized void post(Runnable task) {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        handler.post(task);
    }
}
