// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.StatusCode;

public class ChatRoomStatusChangeData {
    public StatusCode status;
    public String roomId;

    /** Stand-in internal: made by ChatRoomService. */
    public ChatRoomStatusChangeData(StatusCode status, String roomId) {
        this.status = status;
        this.roomId = roomId;
    }
}
