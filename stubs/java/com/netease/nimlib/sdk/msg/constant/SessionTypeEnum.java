// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.constant.SessionTypeEnum (called constants only).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P, ChatRoom
}
