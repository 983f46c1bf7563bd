package cn.welvonia.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.HashMap;
import java.util.Map;

import cn.welvonia.Sheng;
import cn.welvonia.domain.MsgTextDomian;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.domain.SpeakInfoAttachment;
import cn.welvonia.service.IAgoraMsgService;

/**
 * Room signalling over the IM. A command for one member goes to that account (messageSrc) as a
 * custom notification whose JSON carries the IM room id as "roomid" and a "command" number; the
 * room presenters' notification observers act on it. Room-wide notices go into the chat room.
 */
public class AgoraMsgServiceImpl implements IAgoraMsgService {

    private static JSONObject command(String roomId, int command) {
        JSONObject json = new JSONObject();
        json.put("roomid", roomId);
        json.put("command", command);
        return json;
    }

    private static JSONObject seatCommand(ChatRoomInfo chatRoom, int command, int seatNum) {
        JSONObject json = command(chatRoom.getRoomId(), command);
        json.put("seatNum", seatNum);
        return json;
    }

    private static void send(String account, JSONObject json) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(account);
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setContent(json.toJSONString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /** Tells the room that this user now holds the host seat (seat 0); members reload the seats. */
    @Override
    public void notifyHostChanged(ChatRoomInfo chatRoom, String messageSrc) {
        UserDomain user = Sheng.getInstance().getCurrentUser();
        Map<String, Object> extension = new HashMap<>();
        extension.put("typeFlag", MsgTextDomian.ControlMsgType.UPROOMCONTROL.getValue());
        extension.put("ssId", (int) user.getSsId());
        extension.put("microphoneId", 0);
        extension.put("nickname", user.getNickname());
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(chatRoom.getRoomId(), null);
        message.setRemoteExtension(extension);
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false);
    }

    /** Puts the member on seat seatNum (command 3). */
    @Override
    public void sendPutOnSeat(ChatRoomInfo chatRoom, String messageSrc, int seatNum) {
        send(messageSrc, seatCommand(chatRoom, 3, seatNum));
    }

    /** Sends the member's voice state for a seat (command 6). */
    @Override
    public void sendSeatVoiceState(ChatRoomInfo chatRoom, String messageSrc, int type, int posIndex, String json) {
        JSONObject content = seatCommand(chatRoom, 6, posIndex);
        content.put("muteInfo", type);
        content.put("loginKey", json);
        send(messageSrc, content);
    }

    /** Asks the host to reload the seats after a heartbeat pick (command 11). */
    @Override
    public void sendHeartbeatPick(ChatRoomInfo chatRoom, String messageSrc, long fromMicrophoneId, long toMicrophoneId) {
        sendGoodVoicePick(chatRoom, messageSrc, fromMicrophoneId, toMicrophoneId);
    }

    /** Tells the other seat of a one-to-one room to reload its seats (command 13). */
    @Override
    public void sendPeerMessage(ChatRoomInfo chatRoom, String messageSrc, String msg) {
        JSONObject content = command(chatRoom.getRoomId(), 13);
        content.put("content", msg);
        send(messageSrc, content);
    }

    /** Invites the member, from nickName, to move to room toRoomId named toRoomName (command 14). */
    @Override
    public void sendRoomInvite(ChatRoomInfo chatRoom, String messageSrc, String nickName, long toRoomId, String toRoomName) {
        JSONObject content = command(chatRoom.getRoomId(), 14);
        content.put("nickName", nickName);
        content.put("toRoomId", toRoomId);
        content.put("toRoomName", toRoomName);
        send(messageSrc, content);
    }

    /** Posts the speakers' volume list (JSON text) of account to the chat room roomId. */
    @Override
    public void sendVolumeInfo(String roomId, String channelId, String messageSrc) {
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId,
                new SpeakInfoAttachment(channelId, messageSrc));
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false);
    }

    /** Asks the host to reload the mic queue after an application (command 11). */
    @Override
    public void sendApplyMicMessage(ChatRoomInfo chatRoom, String messageSrc) {
        send(messageSrc, command(chatRoom.getRoomId(), 11));
    }

    /** Takes the member off seat seatNum (command 4). */
    @Override
    public void sendTakeOffSeat(ChatRoomInfo chatRoom, String messageSrc, int seatNum) {
        send(messageSrc, seatCommand(chatRoom, 4, seatNum));
    }

    /** Asks the host to reload the seats after a good-voice pick (command 11). */
    @Override
    public void sendGoodVoicePick(ChatRoomInfo chatRoom, String messageSrc, long fromMicrophoneId, long toMicrophoneId) {
        JSONObject content = command(chatRoom.getRoomId(), 11);
        content.put("fromMicrophoneId", fromMicrophoneId);
        content.put("toMicrophoneId", toMicrophoneId);
        send(messageSrc, content);
    }

    /** Tells account that the user named nickname left the one-to-one room roomId (command 9). */
    @Override
    public void sendLeaveRoomNotice(String roomId, String account, String nickname) {
        JSONObject content = command(roomId, 9);
        content.put("nick", nickname);
        send(account, content);
    }

    /** Tells a member who was put out of the room or off the mic (command 8). */
    @Override
    public void sendKickMessage(ChatRoomInfo chatRoom, String messageSrc, int seatNum) {
        send(messageSrc, seatCommand(chatRoom, 8, seatNum));
    }

    /** Invites the member onto seat seatNum (command 10). */
    @Override
    public void sendMicInvite(ChatRoomInfo chatRoom, String messageSrc, int seatNum) {
        send(messageSrc, seatCommand(chatRoom, 10, seatNum));
    }
}
