package cn.welvonia.service;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;

/**
 * Room calls take a NIM ChatRoomInfo, while join and leave take plain String ids. No method
 * returns a value or takes a listener.
 */
public interface IAgoraMsgService {
    /**
     *
     * @param chatRoom            聊天室信息
     * @param messageSrc          消息源
     */
    public void notifyHostChanged(ChatRoomInfo chatRoom, String messageSrc);

    /** 单麦，多麦.
     *
     * @param chatRoom            聊天室信息
     * @param messageSrc          消息源
     * @param manMic              是否是多麦
     */
    public void setRoomMicState(ChatRoomInfo chatRoom, String messageSrc, int manMic);


    /** 更新等级麦序列表
     *
     */
    public void updateRoomSeat(ChatRoomInfo chatRoom, String messageSrc, int type, int posIndex, String json);

    /**
     * Both times are plain longs; the signature enforces no unit, so caller and implementation
     * must agree on it.
     */
    public void sendRoomTimeSync(ChatRoomInfo chatRoom, String messageSrc, long iCurServerMills, long iTimeDelay);

    /** 下发控制指令
     *
     */
    public void sendPeerMessage(ChatRoomInfo chatRoom, String messageSrc, String msg);

    /** 广播消息发送
     *
     */
    public void sendRoomMessageWithExtra(ChatRoomInfo chatRoom, String messageSrc ,
                                         String msg, long uid, String ext);

    /** 进房通知
     *
     */
    public void sendVolumeInfo(String roomId, String channelId, String messageSrc);

    /** 离房通知
     *
     */
    public void sendApplyMicMessage(ChatRoomInfo chatRoom, String messageSrc);

    /** 音量通知
     *
     */
    public void setRoomVolume(ChatRoomInfo chatRoom, String messageSrc, int volumeLevel);

    /** 时间通知
     *
     */
    public void recordRoomTime(ChatRoomInfo chatRoom, String messageSrc, long startTime,long endTime);

    /** 离房响应
     *
     */
    public void leaveAgoraChannel(String roomId, String channelId, String messageSrc);

    /** 禁麦通知
     *
     */
    public void sendKickMessage(ChatRoomInfo chatRoom, String messageSrc, int muteFlag);

    /** 踢麦通知
     *
     */
    public void kickRoomUser(ChatRoomInfo chatRoom, String messageSrc, int micMuteDuration);

}
