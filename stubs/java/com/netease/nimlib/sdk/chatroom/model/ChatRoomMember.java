// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.chatroom.model.ChatRoomMember (called
// members, plus the muted flag ChatRoomService keeps). Nick and avatar are the account's name and
// avatar as the app's backend registered them (see UserService).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;

public class ChatRoomMember {
    private final String account;
    private String roomId;
    private boolean muted;

    /** Stand-in internal: made by ChatRoomService. */
    public ChatRoomMember(String roomId, String account) {
        this.roomId = roomId;
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public String getNick() {
        return NIMClient.getService(UserService.class).getUserInfo(account).getName();
    }

    public String getAvatar() {
        return NIMClient.getService(UserService.class).getUserInfo(account).getAvatar();
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
