// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.constant.MsgStatusEnum (called constants only).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail
}
