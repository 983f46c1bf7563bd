// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder (called
// members only).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;

public class ChatRoomMessageBuilder {
    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        return new ChatRoomMessage(roomId, MsgTypeEnum.text, text, null);
    }

    public static ChatRoomMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        return new ChatRoomMessage(roomId, MsgTypeEnum.custom, null, attachment);
    }

    /**
     * This stub ignores displayName, which the SDK's builder keeps as the image attachment's
     * display name.
     */
    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        return new ChatRoomMessage(roomId, MsgTypeEnum.image, null, new ImageAttachment(file.getPath()));
    }

    /** duration is in milliseconds. */
    public static ChatRoomMessage createChatRoomAudioMessage(String roomId, File file, long duration) {
        return new ChatRoomMessage(roomId, MsgTypeEnum.audio, null, new AudioAttachment(file.getPath(), duration));
    }
}
