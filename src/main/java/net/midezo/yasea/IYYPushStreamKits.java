package net.midezo.yasea;

import android.app.Activity;

import net.midezo.yasea.decode.StreamerStateCallBack;

/**
 * Pushes the room's mixed audio to an RTMP server; state changes reach the StreamerStateCallBack
 * on the UI thread of the activity given to init.
 */
public interface IYYPushStreamKits {

    void init(Activity context);

    void startPush(String url);

    void reStartPush();

    void stopPush();

    void sendPcmData(byte[] buffer, int length);

    void setStreamStateCallBack(StreamerStateCallBack callBack);
}
