// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.model.CustomMessageConfig (called
// fields only; the in-process service honours enableUnreadCount and pushes nothing).
package com.netease.nimlib.sdk.msg.model;

public class CustomMessageConfig {
    public boolean enableUnreadCount = true;
    public boolean enablePush = true;
}
