// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.constant.MsgTypeEnum (called members
// only, plus notification for chat room member events).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text(0), image(1), audio(2), notification(5), custom(100);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
