// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.constant.NotificationType (called constants only).
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    ChatRoomMemberIn, ChatRoomMemberExit, ChatRoomMemberKicked, ChatRoomManagerAdd, ChatRoomManagerRemove, ChatRoomMemberMuteAdd, ChatRoomMemberMuteRemove
}
