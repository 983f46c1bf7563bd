// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData.
package com.netease.nimlib.sdk.chatroom.model;

import java.util.Map;

public class EnterChatRoomData {
    private final String roomId;
    private Map<String, Object> notifyExtension;

    public EnterChatRoomData(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public Map<String, Object> getNotifyExtension() {
        return notifyExtension;
    }

    /** Sent to the room with the member-entered notification. */
    public void setNotifyExtension(Map<String, Object> notifyExtension) {
        this.notifyExtension = notifyExtension;
    }
}
