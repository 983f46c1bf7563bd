// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.chatroom.ChatRoomService: chat rooms in
// process. The app's backend makes its rooms on the IM server, their owners as creators, with the
// rooms' titles as names (makeRoom, nameRoom); a room it did not make comes into being when its first
// member enters, and that member is its creator.
// A room keeps its members and the messages sent in it.
// Only the logged-in account acts, so its own room messages reach it as status changes, not as
// received messages; member events (entered, kicked, muted) reach the receive observers, after the
// request's callback. The app's backend posts its own custom messages into a room (postFromServer),
// as the IM server's API lets it; the members receive them.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatRoomService {
    private static class Room {
        final String creator;
        String name;
        final Map<String, ChatRoomMember> members = new LinkedHashMap<>();
        final List<ChatRoomMessage> history = new ArrayList<>();

        Room(String creator, String name) {
            this.creator = creator;
            this.name = name;
        }
    }

    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Integer> enterErrors = new HashMap<>();

    private ChatRoomServiceObserver observer() {
        return NIMClient.getService(ChatRoomServiceObserver.class);
    }

    private ChatRoomInfo info(String roomId) {
        Room room = rooms.get(roomId);
        return new ChatRoomInfo(roomId, room.creator, room.name, room.members.size());
    }

    /** The member of roomId with this account, or null. */
    private ChatRoomMember member(String roomId, String account) {
        Room room = rooms.get(roomId);
        return room == null ? null : room.members.get(account);
    }

    public synchronized AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
        String me = AuthService.account();
        String roomId = data.getRoomId();
        if (me == null) {
            // 1000: the IM login must come first
            enterErrors.put(roomId, 1000);
            return new AbortableFuture<>(1000, null);
        }
        enterErrors.remove(roomId);
        if (!rooms.containsKey(roomId)) {
            rooms.put(roomId, new Room(me, null));
        }
        ChatRoomMember member = member(roomId, me);
        if (member == null) {
            member = new ChatRoomMember(roomId, me);
            rooms.get(roomId).members.put(me, member);
        }
        InvocationFuture.dispatch(observer().online, new ChatRoomStatusChangeData(StatusCode.LOGINED, roomId));
        tellRoom(roomId, NotificationType.ChatRoomMemberIn, me, data.getNotifyExtension());
        return new AbortableFuture<>(200, new EnterChatRoomResultData(info(roomId), member));
    }

    public synchronized void exitChatRoom(String roomId) {
        Room room = rooms.get(roomId);
        if (room != null) {
            room.members.remove(AuthService.account());
        }
    }

    /** 0 unless the last enter into roomId failed. */
    public synchronized int getEnterErrorCode(String roomId) {
        Integer code = enterErrors.get(roomId);
        return code == null ? 0 : code;
    }

    /** Fails with 404 unless the sender is in the room, and with 13004 if the sender is muted there. */
    public synchronized InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        ChatRoomMember sender = member(message.getSessionId(), AuthService.account());
        int code = sender == null ? 404 : sender.isMuted() ? 13004 : 200;
        message.setStatus(code == 200 ? MsgStatusEnum.success : MsgStatusEnum.fail);
        if (code == 200 && !rooms.get(message.getSessionId()).history.contains(message)) {
            rooms.get(message.getSessionId()).history.add(message);
        }
        InvocationFuture.dispatch(observer().status, message);
        return new InvocationFuture<>(code, null);
    }

    /** Stand-in internal: the app's backend makes roomId on the IM server, the owner's account its creator, the title its name. */
    public synchronized void makeRoom(String roomId, String creator, String name) {
        rooms.put(roomId, new Room(creator, name));
    }

    /** Stand-in internal: the app's backend renames roomId on the IM server when the room's title is edited. */
    public synchronized void nameRoom(String roomId, String name) {
        rooms.get(roomId).name = name;
    }

    /** Stand-in internal: the app's backend posts a custom message with this extension into roomId, if anyone is in it. */
    public synchronized void postFromServer(String roomId, Map<String, Object> extension) {
        Room room = rooms.get(roomId);
        if (room == null || room.members.isEmpty()) {
            return;
        }
        ChatRoomMessage message = new ChatRoomMessage(roomId, MsgTypeEnum.custom, null, null);
        message.setRemoteExtension(extension);
        message.setStatus(MsgStatusEnum.success);
        room.history.add(message);
        InvocationFuture.dispatch(observer().receive, Collections.singletonList(message.received()));
    }

    public synchronized InvocationFuture<ChatRoomInfo> fetchRoomInfo(String roomId) {
        return rooms.containsKey(roomId) ? new InvocationFuture<>(200, info(roomId))
                : new InvocationFuture<ChatRoomInfo>(404, null);
    }

    /** The newest entrants first; time is not used. */
    public synchronized InvocationFuture<List<ChatRoomMember>> fetchRoomMembers(String roomId, MemberQueryType type,
                                                                              long time, int limit) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return new InvocationFuture<>(404, null);
        }
        List<ChatRoomMember> result = new ArrayList<>();
        for (ChatRoomMember member : room.members.values()) {
            if (member.getAccount().equals(room.creator) == (type == MemberQueryType.ONLINE_NORMAL)) {
                result.add(0, member);
            }
        }
        return new InvocationFuture<>(200, new ArrayList<>(result.subList(0, Math.min(limit, result.size()))));
    }

    /** QUERY_OLD gives the newest messages up to time first; QUERY_NEW the oldest from time first. */
    public synchronized InvocationFuture<List<ChatRoomMessage>> pullMessageHistoryExType(String roomId, long time,
            int limit, QueryDirectionEnum direction, MsgTypeEnum[] types) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return new InvocationFuture<>(404, null);
        }
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        List<ChatRoomMessage> result = new ArrayList<>();
        for (ChatRoomMessage m : room.history) {
            if (Arrays.asList(types).contains(m.getMsgType()) && (old ? m.getTime() <= time : m.getTime() >= time)) {
                result.add(m.getFromAccount() != null && m.getFromAccount().equals(AuthService.account()) ? m : m.received());
            }
        }
        if (old) {
            Collections.reverse(result);
        }
        return new InvocationFuture<>(200, new ArrayList<>(result.subList(0, Math.min(limit, result.size()))));
    }

    public synchronized InvocationFuture<Void> kickMember(String roomId, String account, Map<String, Object> notifyExtension) {
        if (member(roomId, account) == null) {
            return new InvocationFuture<>(404, null);
        }
        rooms.get(roomId).members.remove(account);
        tellRoom(roomId, NotificationType.ChatRoomMemberKicked, account, notifyExtension);
        return new InvocationFuture<>(200, null);
    }

    public synchronized InvocationFuture<ChatRoomMember> markChatRoomMutedList(boolean mute, MemberOption option) {
        ChatRoomMember member = member(option.getRoomId(), option.getAccount());
        if (member == null) {
            return new InvocationFuture<>(404, null);
        }
        member.setMuted(mute);
        tellRoom(option.getRoomId(), mute ? NotificationType.ChatRoomMemberMuteAdd
                : NotificationType.ChatRoomMemberMuteRemove, option.getAccount(), null);
        return new InvocationFuture<>(200, member);
    }

    /** A member event from the logged-in account, delivered after the request's own callback. */
    private void tellRoom(String roomId, NotificationType type, String target, Map<String, Object> extension) {
        final ChatRoomMessage notice = new ChatRoomMessage(roomId, MsgTypeEnum.notification, null,
                new ChatRoomNotificationAttachment(type, AuthService.account(), target, extension));
        InvocationFuture.post(new Runnable() {
            @Override
            public void run() {
                InvocationFuture.post(new Runnable() {
                    @Override
                    public void run() {
                        InvocationFuture.dispatch(observer().receive, Collections.singletonList(notice));
                    }
                });
            }
        });
    }
}
