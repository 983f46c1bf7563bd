// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.chatroom.constant.MemberQueryType:
// ONLINE_NORMAL lists the room's fixed members (here its creator), GUEST the other members.
package com.netease.nimlib.sdk.chatroom.constant;

public enum MemberQueryType {
    ONLINE_NORMAL, GUEST
}
