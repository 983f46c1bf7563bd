package io.agora.rtc;

import android.content.Context;

/**
 * Stand-in for the Agora voice engine (io.agora.rtc.RtcEngine), a device that can't be had here.
 * It plays and records no audio. It keeps the channel, the local uid and the role,
 * and answers join, leave, role and mute calls at once through the event handler given to create.
 * Audio settings and mixing calls are accepted and return 0.
 */
public class RtcEngine {

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private int role = 2;
    private int nextUid = 1;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static String getErrorDescription(int error) {
        return "voice engine error " + error;
    }

    /** A uid of 0 asks the engine to pick one. Joining while in a channel is refused (-17). */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channel != null) {
            return -17;
        }
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : nextUid++;
        handler.onJoinChannelSuccess(channelName, uid, 0);
        return 0;
    }

    public int leaveChannel() {
        if (channel != null) {
            channel = null;
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        }
        return 0;
    }

    /** 1 is broadcaster (on a mic), 2 audience. */
    public int setClientRole(int newRole) {
        int oldRole = role;
        role = newRole;
        if (channel != null && oldRole != newRole) {
            handler.onClientRoleChanged(oldRole, newRole);
        }
        return 0;
    }

    public int setClientRole(int newRole, String permissionKey) {
        return setClientRole(newRole);
    }

    public int muteLocalAudioStream(boolean muted) {
        if (channel != null) {
            handler.onUserMuteAudio(uid, muted);
        }
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int setHighQualityAudioParameters(boolean fullband, boolean stereo, boolean fullBitrate) {
        return 0;
    }

    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return 0;
    }

    public int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return 0;
    }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return 0;
    }

    public int stopAudioMixing() {
        return 0;
    }

    public int pauseAudioMixing() {
        return 0;
    }

    public int resumeAudioMixing() {
        return 0;
    }

    public int adjustAudioMixingVolume(int volume) {
        return 0;
    }
}
