// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver (called
// members only). ChatRoomService tells these observers of room events.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one observer list per event kind; each observe method hands its list, observer and
 * register flag to InvocationFuture.observe.
 */
public class ChatRoomServiceObserver {
    final CopyOnWriteArrayList<Observer<ChatRoomStatusChangeData>> online = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<Observer<List<ChatRoomMessage>>> receive = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<Observer<ChatRoomMessage>> status = new CopyOnWriteArrayList<>();

    public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
        InvocationFuture.observe(online, observer, register);
    }

    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        InvocationFuture.observe(receive, observer, register);
    }

    public void observeMsgStatus(Observer<ChatRoomMessage> observer, boolean register) {
        InvocationFuture.observe(status, observer, register);
    }
}
