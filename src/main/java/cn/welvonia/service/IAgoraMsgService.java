/*
 * Declares notices a chat room sends about seats, hosts, picks, invites, volume and departures.
 * Most methods take the NetEase ChatRoomInfo and a messageSrc string. sendVolumeInfo names the
 * room by String ids instead of ChatRoomInfo, and sendLeaveRoomNotice takes neither value. Every
 * member returns void, so the caller sees no result or failure.
 */
package cn.welvonia.service;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;

/**
 * Seat numbers are ints, while the heartbeat and good-voice picks take long microphone ids in
 * from-then-to order, so the two kinds of identifier are not interchangeable.
 */
public interface IAgoraMsgService {
    /**
     *
     * @param chatRoom            聊天室信息
     * @param messageSrc          消息源
     */
    public void notifyHostChanged(ChatRoomInfo chatRoom, String messageSrc);

    /** 抱上麦位.
     *
     * @param chatRoom            聊天室信息
     * @param messageSrc          消息源
     * @param seatNum             麦位
     */
    public void sendPutOnSeat(ChatRoomInfo chatRoom, String messageSrc, int seatNum);


    /** 麦位声音状态
     *
     */
    public void sendSeatVoiceState(ChatRoomInfo chatRoom, String messageSrc, int type, int posIndex, String json);

    /** 选择心动后通知刷新麦位
     *
     */
    public void sendHeartbeatPick(ChatRoomInfo chatRoom, String messageSrc, long fromMicrophoneId, long toMicrophoneId);

    /** 下发控制指令
     *
     */
    public void sendPeerMessage(ChatRoomInfo chatRoom, String messageSrc, String msg);

    /** 邀请进入其他房间
     *
     */
    public void sendRoomInvite(ChatRoomInfo chatRoom, String messageSrc ,
                                         String nickName, long toRoomId, String toRoomName);

    /** 音量通知
     *
     */
    public void sendVolumeInfo(String roomId, String channelId, String messageSrc);

    /** 申请上麦通知
     *
     */
    public void sendApplyMicMessage(ChatRoomInfo chatRoom, String messageSrc);

    /** 抱下麦位
     *
     */
    public void sendTakeOffSeat(ChatRoomInfo chatRoom, String messageSrc, int seatNum);

    /** 选择好声音后通知刷新麦位
     *
     */
    public void sendGoodVoicePick(ChatRoomInfo chatRoom, String messageSrc, long fromMicrophoneId,long toMicrophoneId);

    /** 离房通知
     *
     */
    public void sendLeaveRoomNotice(String roomId, String account, String nickname);

    /** 踢出房间或抱下麦通知
     *
     */
    public void sendKickMessage(ChatRoomInfo chatRoom, String messageSrc, int seatNum);

    /** 邀请上麦通知
     *
     */
    public void sendMicInvite(ChatRoomInfo chatRoom, String messageSrc, int seatNum);

}
