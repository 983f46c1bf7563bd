/*
 * Declares the callbacks a listener receives for channel join and leave, speaker volumes, a remote
 * user leaving, the end of audio mixing, and numbered extra events.
 */
package cn.welvonia.agora;

import io.agora.rtc.IRtcEngineEventHandler;

public interface AGEventHandler {
    void onExtraEvent(int eventCode, Object... data);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers);

    void onUserOffline(int uid, int reason);

    void onLeaveChannel();

    void onAudioMixingFinished();
}
