/*
 * Callbacks a chat room message screen implements to receive messages, the room entry result,
 * notices, kick, mute and role changes, errors and clear requests.
 */
package cn.welvonia.service.view;

import cn.welvonia.domain.MsgTextDomian;

import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

public interface RoomMessageView {

    void onMessageError(int type,int errorCode,String errorMsg);
    void onMessageReceived(MsgTextDomian domian);
    void onEnterRoomResult(EnterChatRoomResultData data);
    void onSystemNotice(String notice);
    void onKicked(int reason);
    void onMuteChanged(int status);
    void onRoleChanged(int role);
    void clearMessages();
}
