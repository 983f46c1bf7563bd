// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage: an
// IMMessage whose session is a chat room.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatRoomMessage extends IMMessage {
    /** Stand-in internal: made by ChatRoomMessageBuilder and ChatRoomService. */
    public ChatRoomMessage(String roomId, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        super(roomId, SessionTypeEnum.ChatRoom, msgType, content, attachment);
    }

    private ChatRoomMessage(ChatRoomMessage from) {
        super(from);
    }

    /** Stand-in internal: another member's copy of this message, incoming, its extension as it arrives over the wire. */
    @Override
    public ChatRoomMessage received() {
        return new ChatRoomMessage(this);
    }
}
