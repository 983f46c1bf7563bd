// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.StatusBarNotificationConfig (called
// fields only). The in-process service posts no status-bar notifications.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public Class<?> notificationEntrance;
    public int notificationSmallIconId;
    public int ledARGB;
    public int ledOnMs;
    public int ledOffMs;
    public boolean vibrate;
}
