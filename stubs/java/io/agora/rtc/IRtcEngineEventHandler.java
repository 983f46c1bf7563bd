package io.agora.rtc;

/**
 * Stand-in for the Agora voice engine's event handler (io.agora.rtc.IRtcEngineEventHandler): the
 * callbacks the app overrides, each doing nothing unless overridden. The stand-in RtcEngine calls
 * them when it answers a join, leave, role or mute call.
 */
public abstract class IRtcEngineEventHandler {

    /** One speaker's volume in a volume indication. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    /** Call statistics given when a channel is left. */
    public static class RtcStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onAudioMixingFinished() {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionInterrupted() {
    }

    public void onError(int err) {
    }

    public void onWarning(int warn) {
    }
}
