// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.chatroom.model.MemberOption.
package com.netease.nimlib.sdk.chatroom.model;

/**
 * Holds a room id and account, both fixed.
 */
public class MemberOption {
    private final String roomId;
    private final String account;

    public MemberOption(String roomId, String account) {
        this.roomId = roomId;
        this.account = account;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAccount() {
        return account;
    }
}
