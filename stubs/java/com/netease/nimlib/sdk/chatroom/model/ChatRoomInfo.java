// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo (called
// getters only). Rooms are named on the IM server by the app's backend; in process the name is unknown.
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomInfo {
    private final String roomId;
    private final String creator;
    private final int onlineUserCount;

    /** Stand-in internal: made by ChatRoomService. */
    public ChatRoomInfo(String roomId, String creator, int onlineUserCount) {
        this.roomId = roomId;
        this.creator = creator;
        this.onlineUserCount = onlineUserCount;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getName() {
        return null;
    }

    public String getCreator() {
        return creator;
    }

    public int getOnlineUserCount() {
        return onlineUserCount;
    }
}
