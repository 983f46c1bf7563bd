// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.StatusCode (called constants only).
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED, KICKOUT
}
