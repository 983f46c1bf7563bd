// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.MsgService: P2P messages in process.
// A message sent by the logged-in account is kept twice, as the sender's copy and as the receiver's
// copy; the receiver's copy goes to the receive observers and counts as unread for the receiver.
// History, recent contacts and unread counts are those of the logged-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MsgService {
    private final Map<String, List<IMMessage>> kept = new HashMap<>();
    private final Map<String, Integer> unread = new HashMap<>();
    private final Set<String> hiddenContacts = new HashSet<>();
    private String chattingAccount;

    private static String key(String owner, String contact) {
        return owner + "\n" + contact;
    }

    private List<IMMessage> kept(String owner) {
        List<IMMessage> list = kept.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            kept.put(owner, list);
        }
        return list;
    }

    private void keep(String owner, IMMessage message) {
        List<IMMessage> list = kept(owner);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUuid().equals(message.getUuid())) {
                list.set(i, message);
                return;
            }
        }
        list.add(message);
        hiddenContacts.remove(key(owner, message.getSessionId()));
    }

    public synchronized InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        String me = AuthService.account();
        if (me == null) {
            message.setStatus(MsgStatusEnum.fail);
            InvocationFuture.dispatch(observe.status, message);
            return new InvocationFuture<>(1000, null);
        }
        String peer = message.getSessionId();
        message.setStatus(MsgStatusEnum.success);
        keep(me, message);
        IMMessage received = message.received();
        keep(peer, received);
        boolean peerReading = peer.equals(me) && me.equals(chattingAccount);
        if ((message.getConfig() == null || message.getConfig().enableUnreadCount) && !peerReading) {
            Integer count = unread.get(key(peer, me));
            unread.put(key(peer, me), count == null ? 1 : count + 1);
        }
        InvocationFuture.dispatch(observe.status, message);
        InvocationFuture.dispatch(observe.receive, Collections.singletonList(received));
        InvocationFuture.dispatch(observe.recent, Arrays.asList(recentOf(me, peer), recentOf(peer, me)));
        return new InvocationFuture<>(200, null);
    }

    /** The session of anchor; an anchor of time 0 that is not kept means "from the newest". */
    /**
     * Reaches the custom-notification observers when the receiving account is the one logged in
     * here (the only account this process holds), with the sender as its session.
     */
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        String me = AuthService.account();
        if (me == null) {
            return new InvocationFuture<>(1000, null);
        }
        if (me.equals(notification.getSessionId())) {
            InvocationFuture.dispatch(NIMClient.getService(MsgServiceObserve.class).custom, notification.received(me));
        }
        return new InvocationFuture<>(200, null);
    }

    public synchronized InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                            int limit, boolean asc) {
        String me = AuthService.account();
        if (me == null) {
            return new InvocationFuture<>(1000, null);
        }
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        List<IMMessage> session = new ArrayList<>();
        int at = -1;
        for (IMMessage m : kept(me)) {
            if (m.getSessionType() == anchor.getSessionType() && m.getSessionId().equals(anchor.getSessionId())) {
                if (m.getUuid().equals(anchor.getUuid())) {
                    at = session.size();
                } else {
                    session.add(m);
                }
            }
        }
        if (at < 0) {
            long time = old && anchor.getTime() == 0 ? Long.MAX_VALUE : anchor.getTime();
            at = 0;
            while (at < session.size() && session.get(at).getTime() <= time) {
                at++;
            }
        }
        List<IMMessage> result = old
                ? new ArrayList<>(session.subList(Math.max(0, at - limit), at))
                : new ArrayList<>(session.subList(at, Math.min(session.size(), at + limit)));
        if (!asc) {
            Collections.reverse(result);
        }
        return new InvocationFuture<>(200, result);
    }

    public synchronized InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids) {
        List<IMMessage> result = new ArrayList<>();
        String me = AuthService.account();
        if (me != null) {
            for (IMMessage m : kept(me)) {
                if (uuids.contains(m.getUuid())) {
                    result.add(m);
                }
            }
        }
        return new InvocationFuture<>(200, result);
    }

    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        String me = AuthService.account();
        if (me == null) {
            return new InvocationFuture<>(1000, null);
        }
        Map<String, RecentContact> latest = new LinkedHashMap<>();
        for (IMMessage m : kept(me)) {
            if (m.getSessionType() == SessionTypeEnum.P2P) {
                latest.remove(m.getSessionId());
                latest.put(m.getSessionId(), recentOf(me, m.getSessionId()));
            }
        }
        List<RecentContact> result = new ArrayList<>();
        for (RecentContact contact : latest.values()) {
            if (!hiddenContacts.contains(key(me, contact.getContactId()))) {
                result.add(0, contact);
            }
        }
        return new InvocationFuture<>(200, result);
    }

    private RecentContact recentOf(String owner, String contact) {
        IMMessage last = null;
        for (IMMessage m : kept(owner)) {
            if (m.getSessionType() == SessionTypeEnum.P2P && m.getSessionId().equals(contact)) {
                last = m;
            }
        }
        Integer count = unread.get(key(owner, contact));
        return new RecentContact(contact, last == null ? null : last.getFromAccount(),
                last == null ? 0 : last.getTime(), count == null ? 0 : count);
    }

    public synchronized int getTotalUnreadCount() {
        String me = AuthService.account();
        int total = 0;
        for (Map.Entry<String, Integer> e : unread.entrySet()) {
            if (e.getKey().startsWith(me + "\n")) {
                total += e.getValue();
            }
        }
        return total;
    }

    public synchronized void deleteChattingHistory(IMMessage message) {
        String me = AuthService.account();
        if (me != null) {
            for (IMMessage m : new ArrayList<>(kept(me))) {
                if (m.getUuid().equals(message.getUuid())) {
                    kept(me).remove(m);
                }
            }
        }
    }

    /** The contact leaves the list (and its unread count goes) until its next message; the history stays. */
    public synchronized void deleteRecentContact(RecentContact contact) {
        String me = AuthService.account();
        hiddenContacts.add(key(me, contact.getContactId()));
        unread.remove(key(me, contact.getContactId()));
    }

    /** While the logged-in account chats with account (P2P), that session's messages are read. */
    public synchronized void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = sessionType == SessionTypeEnum.P2P ? account : null;
        if (chattingAccount != null) {
            unread.remove(key(AuthService.account(), account));
        }
    }

    public synchronized void updateIMMessage(IMMessage message) {
        String me = AuthService.account();
        if (me != null) {
            for (IMMessage m : kept(me)) {
                if (m.getUuid().equals(message.getUuid())) {
                    keep(me, message);
                    return;
                }
            }
        }
    }

    public void updateIMMessageStatus(IMMessage message) {
        updateIMMessage(message);
    }
}
