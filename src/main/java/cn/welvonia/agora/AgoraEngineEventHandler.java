/*
 * Relays events from an RtcEngine to any number of registered AGEventHandler listeners. Listeners
 * are kept in a concurrent map that acts as a set, so add and remove can run on any thread while a
 * callback is looping over them. The rtcEventHandler field is an IRtcEngineEventHandler whose
 * forwarding callbacks each walk the current listeners. Each one either calls the matching
 * listener method or turns the event into onExtraEvent, passing a numeric code and the event's
 * arguments as varargs. Callbacks with no listener counterpart do nothing.
 */
package cn.welvonia.agora;

import android.content.Context;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @描述 声网处理接口回调
 */
public class AgoraEngineEventHandler
{
    private final Context context;

    /**
     * Only the keys matter, and 0 is a placeholder value. Adding the same handler twice keeps one
     * entry. The map's weakly consistent iterators let dispatch continue while handlers change,
     * without a ConcurrentModificationException.
     */
    private final ConcurrentHashMap<AGEventHandler, Integer> handlers = new ConcurrentHashMap<>();

    public AgoraEngineEventHandler(Context ctx)
    {
        this.context = ctx;
    }

    public void addEventHandler(AGEventHandler handler)
    {
        // ConcurrentHashMap rejects null keys, so a null handler throws NullPointerException here.
        this.handlers.put(handler, 0);
    }

    public void removeEventHandler(AGEventHandler handler)
    {
        this.handlers.remove(handler);
    }

    /**
     * Fans engine callbacks out to every registered handler. Callbacks with empty bodies are
     * dropped. onExtraEvent codes used here: 9 error, 10 audio quality, 18 audio route, 20 rejoin, 21
     * connection lost, 22 connection interrupted.
     */
    final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler()
    {
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume)
        {
            // A null speaker array is dropped without notifying anyone. totalVolume is never
            // passed on.
            if (speakers == null)
            {
                return;
            }

            for (AGEventHandler handler : handlers.keySet())
            {
                handler.onAudioVolumeIndication(speakers);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats)
        {
            for (AGEventHandler handler : handlers.keySet())
            {
                handler.onLeaveChannel();
            }
        }

        @Override
        public void onRtcStats(RtcStats stats)
        {

        }

        @Override
        public void onLastmileQuality(int quality)
        {

        }

        @Override
        public void onError(int err)
        {
            for (AGEventHandler handler : handlers.keySet())
            {
                // Listeners get the raw error code, then the engine's text description of it.
                handler.onExtraEvent(9, err, RtcEngine.getErrorDescription(err));
            }
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost)
        {
            for (AGEventHandler handler : handlers.keySet())
            {
                // In the varargs array, delay and lost arrive boxed as Short, and uid and quality
                // as Integer.
                handler.onExtraEvent(10, uid, quality, delay, lost);
            }
        }

        @Override
        public void onConnectionLost()
        {
            for (AGEventHandler handler : handlers.keySet())
            {
                // The event carries no data, so a single 0 fills the varargs.
                handler.onExtraEvent(21, 0);
            }
        }

        @Override
        public void onConnectionInterrupted()
        {
            for (AGEventHandler handler : handlers.keySet())
            {
                handler.onExtraEvent(22, 0);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed)
        {

        }

        @Override
        public void onUserOffline(int uid, int reason)
        {
            for (AGEventHandler handler : handlers.keySet())
            {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed)
        {
            for (AGEventHandler handler : handlers.keySet())
            {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed)
        {
            for (AGEventHandler handler : handlers.keySet())
            {
                // Channel, uid and elapsed are dropped, so listeners only learn that a rejoin
                // happened.
                handler.onExtraEvent(20, 0);
            }
        }

        @Override
        public void onWarning(int warn)
        {

        }

        @Override
        public void onAudioRouteChanged(int routing)
        {
            for (AGEventHandler handler : handlers.keySet())
            {
                handler.onExtraEvent(18, routing);
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted)
        {
            handlers.keySet().iterator();
        }

        /**
         * 播放音乐结束
         */
        @Override
        public void onAudioMixingFinished()
        {
            for (AGEventHandler handler : handlers.keySet())
            {
                handler.onAudioMixingFinished();
            }
        }
    };
}
