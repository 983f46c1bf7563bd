// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo (called
// getters only). The name is the one the app's backend gave the room (see ChatRoomService.makeRoom).
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomInfo {
    private final String roomId;
    private final String creator;
    private final String name;
    private final int onlineUserCount;

    /** Stand-in internal: made by ChatRoomService. */
    public ChatRoomInfo(String roomId, String creator, String name, int onlineUserCount) {
        this.roomId = roomId;
        this.creator = creator;
        this.name = name;
        this.onlineUserCount = onlineUserCount;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getName() {
        return name;
    }

    public String getCreator() {
        return creator;
    }

    public int getOnlineUserCount() {
        return onlineUserCount;
    }
}
