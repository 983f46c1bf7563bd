// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.model.CustomNotification (called
// members only): a command sent from one account to another, not kept in history.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class CustomNotification {
    private String sessionId;
    private SessionTypeEnum sessionType;
    private String fromAccount;
    private String content;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Stand-in internal: the copy that reaches the receiver, whose session is the sender. */
    public CustomNotification received(String from) {
        CustomNotification copy = new CustomNotification();
        copy.sessionId = from;
        copy.sessionType = sessionType;
        copy.fromAccount = from;
        copy.content = content;
        return copy;
    }
}
