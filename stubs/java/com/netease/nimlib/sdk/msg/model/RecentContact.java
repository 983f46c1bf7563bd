// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.model.RecentContact: one P2P session
// of the logged-in account, as MsgService builds it from the kept messages.
package com.netease.nimlib.sdk.msg.model;

public class RecentContact {
    private final String contactId;
    private final String fromAccount;
    private final long time;
    private final int unreadCount;

    /** Stand-in internal: made by MsgService. */
    public RecentContact(String contactId, String fromAccount, long time, int unreadCount) {
        this.contactId = contactId;
        this.fromAccount = fromAccount;
        this.time = time;
        this.unreadCount = unreadCount;
    }

    public String getContactId() {
        return contactId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public long getTime() {
        return time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
