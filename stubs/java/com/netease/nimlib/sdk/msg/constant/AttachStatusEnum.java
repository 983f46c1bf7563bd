// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.constant.AttachStatusEnum (called constants only).
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferred
}
