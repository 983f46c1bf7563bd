// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.model.CustomNotification (called
// getters only). Custom notifications come from the app's backend through the IM server; nothing in
// this process sends one.
package com.netease.nimlib.sdk.msg.model;

public class CustomNotification {
    public String getSessionId() {
        return null;
    }

    public String getFromAccount() {
        return null;
    }

    public String getContent() {
        return null;
    }
}
