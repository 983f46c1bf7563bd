/*
 * Drives the message pane of a chat room: it subscribes to the NIM SDK's chat-room online-status,
 * incoming-message, message-status and custom-notification streams, keeps only events for the
 * current roomId, and turns each one into list rows, view callbacks or calls on the
 * GroupKRoomPresenter. Outgoing messages carry a remote-extension map built from the current user
 * plus a numeric "type" key; dispatchMessage appends each one locally and then sends it, while
 * sendTypedText and sendVipBroadcast only append. The caller owns the message list and adapter,
 * handed in through bindViews, and roomPresenter must be set before entering a room, loading
 * history, sending or receiving, since those paths use it without a null check. The shared list is
 * trimmed by its 150 oldest rows once it holds more than 300. Observer instances are parked in the
 * shared room cache, so each registration first removes the previous ones, including those left by
 * the radio-room presenter.
 */
package cn.welvonia.activity.ipresenter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.adapter.GroupRoomMsgAdapter;
import cn.welvonia.domain.BlindFullAnimDomain;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMsgDomain;
import cn.welvonia.domain.MsgTextDomian;
import cn.welvonia.domain.PKResultDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.domain.ConnectedAttachment;
import cn.welvonia.im.domain.DisConnectedAttachment;
import cn.welvonia.im.domain.SpeakInfoAttachment;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.view.RoomMessageView;
import cn.welvonia.utils.DialogUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits context, activity and showToast, which are used below but not declared in this class.
 */
public class ChatRoomMessaePresenter extends BasePresnter {
    private static final String TAG = ChatRoomMessaePresenter.class
            .getSimpleName(); // 日志标记
    private RecyclerView recyclerView; // 消息列表控件
    /**
     * Second list scrolled in step with recyclerView; every scroll to the end computes its target
     * from the same message count or adapter count.
     */
    private RecyclerView sideRecyclerView;
    /**
     * Set by enterRoom when cached room info exists; OnlineObserver logs the enter error code on
     * UNLOGIN only once this is true.
     */
    private boolean roomInfoLoaded = false;
    /**
     * Every outgoing message is built for this id and every incoming event is matched against it,
     * so enterRoom must set it before observeRoom delivers events.
     */
    public String roomId = ""; // 房间ID
    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter; here it
     * is only used to cancel queued exit tasks.
     */
    private Handler handler = new Handler();
    // 暂缓执行的退出任务，按账号存放
    private HashMap<String, Runnable> pendingExitTasks = new HashMap<String, Runnable>();
    // 消息列表
    private List<ChatRoomMsgDomain> messages;
    // 消息列表项适配器
    private GroupRoomMsgAdapter adapter;
    /**
     * Receives system notices, control messages and seat events decoded by the observers.
     */
    private RoomMessageView roomView;
    /**
     * Supplies room info, toMsgDomain conversion, the ride-message queue and room reloads; most
     * methods use it without a null check.
     */
    private GroupKRoomPresenter roomPresenter;
    public ChatRoomMessaePresenter(Activity activity, RoomMessageView roomView) {
        super(activity);
        this.roomView = roomView;
    }

    /**
     * The list is kept by reference, not copied: addMessages, appendMessage and
     * addIncomingMessages change it directly and then notify the adapter, so the adapter must
     * render this same list.
     */
    public void bindViews(RecyclerView recyclerView,RecyclerView sideRecyclerView, GroupRoomMsgAdapter adapter, List<ChatRoomMsgDomain> messages) {
        this.recyclerView = recyclerView;
        this.sideRecyclerView = sideRecyclerView;
        this.adapter = adapter;
        this.messages = messages;
    }

    /**
     * Call before enterRoom, loadHistory, any send or any observer event; of the paths that use
     * roomPresenter, only buildExtension checks it for null.
     */
    public void setGroupKRoomPresenter(GroupKRoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    /**
     * 注册/注销聊天室相关监听
     *
     * @param register true 注册，false 注销
     */
    public void registerObservers(boolean register) {
        // Each of the four streams follows the same order: unsubscribe the radio-room observer and
        // this class's previous observer found in the room cache, clear their slots, then create a
        // fresh observer, cache it and pass it to the SDK with register. With register false the
        // old observers are removed and the fresh one is only passed with false, so none of these
        // stays subscribed.
        OnlineObserver localOnlineObserver = Sheng.getRoomTempCache()
                .getOnlineObserver();
        RadioChatRoomMessagePresenter.OnlineObserver radioOnlineObserver = Sheng.getRoomTempCache().getRadioOnlineObserver();
        // A radio-room observer left in the cache is removed before this presenter installs its
        // own, so the two presenters' handlers do not both receive the same stream.
        if (radioOnlineObserver != null) {
            NIMClient.getService(ChatRoomServiceObserver.class)
                    .observeOnlineStatus(radioOnlineObserver, false);
            Sheng.getRoomTempCache().setRadioOnlineObserver(null);
        }
        if (localOnlineObserver != null) {
            NIMClient.getService(ChatRoomServiceObserver.class)
                    .observeOnlineStatus(localOnlineObserver, false);
            Sheng.getRoomTempCache().setOnlineObserver(null);
        }
        // A new instance is made because the old one has just been unsubscribed; caching it lets
        // the next call find and remove it.
        localOnlineObserver = new OnlineObserver();
        Sheng.getRoomTempCache().setOnlineObserver(localOnlineObserver);
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(
                localOnlineObserver, register);

        MsgObserve localMsgObserve = Sheng.getRoomTempCache().getMsgReceiver();
        RadioChatRoomMessagePresenter.MsgObserve radioMsgReceiver = Sheng.getRoomTempCache().getRadioMsgReceiver();
        if (radioMsgReceiver != null) {
            NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(
                    radioMsgReceiver, false);
            Sheng.getRoomTempCache().setRadioMsgReceiver(null);
        }
        if (localMsgObserve != null) {
            NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(
                    localMsgObserve, false);
            Sheng.getRoomTempCache().setMsgReceiver(null);
        }

        localMsgObserve = new MsgObserve();
        Sheng.getRoomTempCache().setMsgReceiver(localMsgObserve);
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(
                localMsgObserve, register);


        StatusObserver localStatusObserver = Sheng.getRoomTempCache().getStatusObserver();
        RadioChatRoomMessagePresenter.StatusObserver radioStatusObserver = Sheng.getRoomTempCache().getRadioStatusObserver();
        if (radioStatusObserver != null) {
            NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(
                    radioStatusObserver, false);
            Sheng.getRoomTempCache().setRadioStatusObserver(null);
        }
        if (localStatusObserver != null) {
            NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(
                    localStatusObserver, false);
            Sheng.getRoomTempCache().setStatusObserver(null);
        }

        localStatusObserver = new StatusObserver();
        Sheng.getRoomTempCache().setStatusObserver(localStatusObserver);
        NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(
                localStatusObserver, register);


        // Custom notifications come from MsgServiceObserve rather than ChatRoomServiceObserver;
        // both cached notify observers are unsubscribed before a new local one is cached and
        // registered.
        NotifyObserver localNotifyObserver = Sheng.getRoomTempCache()
                .getNotifyObserver();

        RadioChatRoomMessagePresenter.NotifyObserver radioNotifyObserver = Sheng.getRoomTempCache().getRadioNotifyObserver();
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(
                radioNotifyObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(
                localNotifyObserver, false);

        localNotifyObserver = new NotifyObserver();
        Sheng.getRoomTempCache().setNotifyObserver(localNotifyObserver);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(
                localNotifyObserver, register);
    }


    /**
     * 判断这个消息是否是本房间的消息
     */
    public boolean isCurrentRoomMessage(ChatRoomMessage msg) {
        // The null check before equals keeps messages without a session id from throwing; messages
        // of other chat rooms or of non-chat-room sessions are rejected.
        return msg.getSessionType() == SessionTypeEnum.ChatRoom
                && msg.getSessionId() != null
                && msg.getSessionId().equals(roomId);
    }

    /**
     * On first entry appends local tip rows in this order: a blank row, the kroom_tip string, a
     * mic-mode line from the cached room domain, and, when roomPresenter's room type is 0, the
     * current user's ride entry.
     */
    public void enterRoom(String roomId, boolean isFirstEnter) {
        this.roomId = roomId;
        // When the room cache already holds SDK room info, the view gets it at once and
        // roomInfoLoaded is set.
        if (Sheng.getRoomTempCache().getYunxinRoomInfo() != null) {
            roomView.onEnterRoomResult(Sheng.getRoomTempCache().getYunxinRoomInfo());
            roomInfoLoaded = true;
        }

        if (isFirstEnter) {
            //进入房间提示欢迎语
            sendTypedText(" ", 0);
            // The second argument is stored under "extra"; these rows are only appended locally
            // and are not sent to the room.
            sendTypedText(context.getString(R.string.kroom_tip), 1);
            // The empty catch swallows any failure, such as a null cached room domain, so missing
            // info just skips the mode line; a freeMicrophone of 0 or 1 picks the line, any other
            // value adds nothing.
            try {
                int freeMic = Sheng.getRoomTempCache().getChatRoomInfoDomain()
                        .getFreeMicrophone();
                if (freeMic == 0) {
                    sendTypedText("当前房间为" + "排麦" + "模式", 0);
                } else if (1 == freeMic) {
                    sendTypedText("当前房间为" + "自由麦" + "模式", 0);
                }
            } catch (Exception e) {
            }
            // This room info comes from roomPresenter, not from the room cache read above; a null
            // result skips the ride entry.
            ChatRoomInfoDomain chatRoomInfoDomain = roomPresenter.getRoomInfo();
            if (chatRoomInfoDomain != null && chatRoomInfoDomain.getType() == 0) {
                sendUserEnterInfo();
            }
        }
    }

    /**
     * 加载历史消息
     */
    public void loadHistory() {
        // The query asks only for text and audio messages.
        MsgTypeEnum[] ms = new MsgTypeEnum[2];
        ms[0] = MsgTypeEnum.text;
        ms[1] = MsgTypeEnum.audio;
        int[] msType = new int[2];
        msType[0] = MsgTypeEnum.text.getValue();
        msType[1] = MsgTypeEnum.audio.getValue();
        // QUERY_OLD with the current time as anchor asks for up to 15 messages older than now.
        long anchor = System.currentTimeMillis();
        long interval = 15;
        NIMClient.getService(ChatRoomService.class)
                .pullMessageHistoryExType(
                        roomId,
                        anchor,
                        (int) interval,
                        QueryDirectionEnum.QUERY_OLD,
                        ms).setCallback(new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                // The raw List is cast unchecked and treated as ChatRoomMessage items.
                handleHistory(code, (List) result, exception);
            }

            public void handleHistory(int code, List<ChatRoomMessage> result,
                                      Throwable exception) {
                // A null result adds no rows and only queues the current user's ride entry; a
                // non-null result reaches addMessages with notify true, which queues it as well.
                if (result != null) {
                    List<ChatRoomMessage> tmps = new ArrayList<ChatRoomMessage>();
                    for (int i = 0; i < result.size(); i++) {
                        ChatRoomMessage msg = result.get(i);
                        MsgTypeEnum msgType = msg.getMsgType();
                        // Messages of other sessions or other types are dropped even though the
                        // query already asked for text and audio.
                        if (isCurrentRoomMessage(msg)) {
                            if (msgType == MsgTypeEnum.text || msgType == MsgTypeEnum.audio) {
                                tmps.add(msg);
                            }
                        }
                    }
                    // Reversed so the rows are appended in the opposite order to the SDK result,
                    // putting the message nearest the anchor at the bottom when results come
                    // newest first.
                    Collections.reverse(tmps);


                    // True asks toMsgDomain to download attachments; convertMessages then keeps
                    // only its accepted display types.
                    List<ChatRoomMsgDomain> messageItems = convertMessages(tmps, true);
                    List<ChatRoomMsgDomain> msgItems = new ArrayList<>();

                    // At most 15 rows are kept, the first 15 after reversal: 20 converted rows
                    // keep indexes 0 through 14, while 15 or fewer are used as they are.
                    if (messageItems.size() > 15) {
                        for (int i = 0; i < 15; i++) {
                            msgItems.add(messageItems.get(i));
                        }
                    } else {
                        msgItems = messageItems;
                    }
                    // notify true appends to any rows already in the list instead of replacing
                    // them.
                    addMessages(msgItems, true);
                } else {
                    sendUserEnterInfo();
                }
            }
        });
    }


    /**
     * 加入房间消息到列表
     */
    public void addMessages(List<ChatRoomMsgDomain> messages, boolean notify) {
        // notify true queues the current user's ride entry even when messages is empty and keeps
        // existing rows; notify false replaces all rows with the new batch.
        if (notify) {
            sendUserEnterInfo();
        }
        // A null or empty batch returns here, after any ride entry, without touching the adapter.
        if (messages == null || messages.isEmpty()) {
            return;
        }

        if (!notify) {
            this.messages.clear();
        }

        this.messages.addAll(messages);
        // notifyDataSetChanged covers both cases, since a notify-false call may have replaced
        // every row.
        adapter.notifyDataSetChanged();
        // The list is non-empty here, so size - 1 is a valid last position; scrollToPosition jumps
        // there without animation.
        recyclerView.scrollToPosition(this.messages.size() - 1);
        sideRecyclerView.scrollToPosition(this.messages.size() - 1);
    }

    /**
     * Builds the current user's entry announcement from roomPresenter's room info, or empty
     * strings when it has none, and queues it with false as the fourth argument, where member-in
     * notices in MsgObserve pass true.
     */
    private void sendUserEnterInfo() {
        // getCurrentUser must return a user, as its fields are read below without a check.
        UserDomain currentUser = Sheng.getInstance().getCurrentUser();

        ChatRoomInfoDomain roomInfo = roomPresenter.getRoomInfo();
        String vestRemark = "";
        String hyRemark = "";

        String vestSVGA = "";
        String headSVGA = "";
        String SVGAID = "";
        if (roomInfo != null) {
            vestRemark = roomInfo.getVestRemark();
            hyRemark = roomInfo.getHyRemark();
            vestSVGA = roomInfo.getDynamicUrl();
            headSVGA = roomInfo.getVoiceUrl();
            SVGAID = roomInfo.getCommodityName();
        }

        String vipUrl2 = currentUser.getVipIcoUrl2();
        String vipUrl3 = "";

        // The icon is cleared when vipUrl2 is non-empty and getVipIsValid returns 2; otherwise
        // vipUrl2 is passed as is, so an empty vipUrl2 also gives an empty icon. Example: vipUrl2
        // "a.png" with validity 2 gives "", with validity 1 gives "a.png".
        if (!TextUtils.isEmpty(vipUrl2) && 2 == currentUser.getVipIsValid()) {
            vipUrl3 = "";
        } else {
            vipUrl3 = vipUrl2;
        }

        roomPresenter.enqueueRideMessage(currentUser.getSsId(), currentUser.getNickname(), vipUrl3, false,vestRemark, hyRemark, currentUser.getProfilePath(), SVGAID, vestSVGA, headSVGA );
    }

    /**
     * 开始监听聊天室
     */
    public void observeRoom() {
        // Only subscribes; removing the observers is done by calling registerObservers(false).
        registerObservers(true);
    }

    /**
     * 发送消息
     *
     * @param message 消息实体
     */
    public void sendMessage(final ChatRoomMessage message) {

        // Outcomes are only logged; a failed or thrown send does not remove the row that
        // dispatchMessage already appended.
        NIMClient.getService(ChatRoomService.class)
                .sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Log.d(TAG, "消息发送成功");
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.d(TAG, "消息发送失败 code:" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.d(TAG, "消息发送异常");
                    }
                });
    }

    /**
     * 添加单条消息到列表
     */
    private void appendMessage(IMMessage msg, boolean addToListEnd) {
        // Above 300 rows the 150 oldest are removed before the new row is handled: at 301 rows,
        // 151 remain, and a kept new row makes 152. The trim happens even if the new row is then
        // dropped.
        if (messages.size() > 300) {
            for (int i = 0; i < 150; i++) {
                // Each remove(0) shifts the rest of the list; the 150 head removals are reported
                // below as one range starting at 0.
                messages.remove(0);
            }
            adapter.notifyItemRangeRemoved(0, 150);
            // Converted without attachment download; the addToListEnd argument does not affect
            // placement, as every kept row goes to the end.
            ChatRoomMsgDomain chatRoomMsgDomain = roomPresenter.toMsgDomain(msg, false);

            // Only display types 0, 3, 5, 8, 14, 15, 16 and 18 are shown; this set includes 15 and
            // 16, which convertMessages does not accept.
            if (chatRoomMsgDomain.getMsgType() == 0 || chatRoomMsgDomain.getMsgType() == 3 || chatRoomMsgDomain.getMsgType() == 5 || chatRoomMsgDomain.getMsgType() == 8 ||
                    chatRoomMsgDomain.getMsgType() == 15 || chatRoomMsgDomain.getMsgType() == 14 || chatRoomMsgDomain.getMsgType() == 16 || chatRoomMsgDomain.getMsgType() == 18) {
                messages.add(chatRoomMsgDomain);
                adapter.notifyItemInserted(messages.size() - 1);

                // Local appends scroll both lists to the end, unlike addIncomingMessages, which
                // below the cap scrolls only lists already near their bottom.
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                sideRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        } else {
            ChatRoomMsgDomain chatRoomMsgDomain = roomPresenter.toMsgDomain(msg, false);

            if (chatRoomMsgDomain.getMsgType() == 0 || chatRoomMsgDomain.getMsgType() == 3 || chatRoomMsgDomain.getMsgType() == 5 || chatRoomMsgDomain.getMsgType() == 8 ||
                    chatRoomMsgDomain.getMsgType() == 15 || chatRoomMsgDomain.getMsgType() == 14 || chatRoomMsgDomain.getMsgType() == 16 || chatRoomMsgDomain.getMsgType() == 18) {
                messages.add(chatRoomMsgDomain);
                adapter.notifyItemInserted(messages.size() - 1);


                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                sideRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }

        }
    }

    /**
     * 发文本消息
     */
    public void sendTextMessage(String content) {
        // Only user text turns anti-spam checking on, with the content as the checked data; the
        // other senders pass false or set no option at all.
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomTextMessage(roomId, content);

        Map<String, Object> mapdata = buildExtension();     //用户信息。
        // type 0 marks a plain chat message in the extension.
        mapdata.put("type", 0);
        message.setRemoteExtension(mapdata);

        setAntiSpamOption(message, true, 1, content);
        dispatchMessage(message);
    }

    /**
     * 发提示消息
     */
    public void sendTipMessage(String content) {
        // Uses type 3 like sendTypedText, but this tip is also sent to the room, not only shown
        // locally.
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomTextMessage(roomId, content);

        Map<String, Object> mapdata = buildExtension();     //用户信息。
        mapdata.put("type", 3);
        message.setRemoteExtension(mapdata);

        setAntiSpamOption(message, false, 1, "");
        dispatchMessage(message);

    }

    /**
     * 发麦圈模式广播
     */
    public void sendMicrophoneMode(int content, int freeMicrophone) {
        // The caller's content value becomes the extension type while the text is empty;
        // freeMicrophone carries the mode value alongside it.
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomTextMessage(roomId, "");

        Map<String, Object> mapdata = buildExtension();     //用户信息。
        mapdata.put("type", content);
        mapdata.put("freeMicrophone", freeMicrophone);
        message.setRemoteExtension(mapdata);

        setAntiSpamOption(message, false, 1, "");
        dispatchMessage(message);

    }

    /**
     * 发送礼物
     */
    public void sendGift(String guantent, String toName, long toSsId, long giftId, String imgurl) {
        // guantent is both the visible text and the anti-spam data; ssId is put again with the
        // same current-user id that buildExtension already stored.
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomTextMessage(roomId, guantent);
        Map<String, Object> mapdata = buildExtension();     //用户信息。
        mapdata.put("type", 8);
        mapdata.put("giftId", giftId);
        mapdata.put("imgurl", imgurl);
        mapdata.put("toName", toName);
        mapdata.put("ssId", Sheng.getInstance().getCurrentUser().getSsId());
        mapdata.put("toSsId", toSsId);//目标用户。
        message.setRemoteExtension(mapdata);


        setAntiSpamOption(message, false, 1, guantent);
        dispatchMessage(message);

    }

    public void sendAllUserGift(int isAllUser, String giftImageUrl, int giftCount, String toNames) {
        // The text is "X" plus the count, so giftCount 5 gives "X5", and numText holds "5" as a
        // string.
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomTextMessage(roomId, "X" + giftCount);
        Map<String, Object> mapdata = buildExtension();     //用户信息。
        mapdata.put("type", 13);
        mapdata.put("isAllUser", isAllUser);
        mapdata.put("imgurl", giftImageUrl);
        mapdata.put("numText", "" + giftCount);
        mapdata.put("toName", toNames);
        message.setRemoteExtension(mapdata);

        setAntiSpamOption(message, false, 1, "X" + giftCount);
        dispatchMessage(message);
    }

    public void sendCommodityPreview(String commodityName, String previewUrl, int days, String toName, long toSsid) {
        // Sets no anti-spam option, unlike the other senders, and stores days as a string, so 7
        // becomes "7".
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomTextMessage(roomId, "");
        Map<String, Object> mapdata = buildExtension();     //用户信息。
        mapdata.put("type", 16);
        mapdata.put("commodityName", commodityName);
        mapdata.put("previewUrl", previewUrl);
        mapdata.put("days", "" + days);
        mapdata.put("toName", toName);
        mapdata.put("toSsId", toSsid);
        message.setRemoteExtension(mapdata);
        dispatchMessage(message);
    }

    /**
     * 设置消息的反垃圾，发送消息时在消息中写入一段话
     */
    private void setAntiSpamOption(ChatRoomMessage message, boolean yidun,
                                   int type, String biz) {
        // The content, a fastjson object with "type" and "data" keys, is attached whether or not
        // checking is enabled; only yidun turns the check on.
        NIMAntiSpamOption antiSpamOption = new NIMAntiSpamOption();
        antiSpamOption.enable = yidun;
        JSONObject antiSpamContent = new JSONObject();
        antiSpamContent.put("type", type);
        antiSpamContent.put("data", biz);
        antiSpamOption.content = antiSpamContent.toString();
        message.setNIMAntiSpamOption(antiSpamOption);
    }


    /*消息发送统一出口*/
    private void dispatchMessage(ChatRoomMessage message) {
        //消息加入本地列表，发送
        appendMessage(message, true);
        // The row is appended before the send, so it shows at once; if toMsgDomain gives a display
        // type outside appendMessage's set, no local row appears but the message is still sent.
        sendMessage(message);
    }


    /**
     * 构建消息扩展信息
     */
    private Map<String, Object> buildExtension() {
        // Every outgoing or local message starts from this map of the current user's id, nickname,
        // profile path and VIP fields; callers then add their own keys and may overwrite these, as
        // sendVipBroadcast does with nickName.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ssId", Sheng.getInstance().getCurrentUser().getSsId());
        map.put("nickName", Sheng.getInstance().getCurrentUser().getNickname());
        map.put("userPrifileUrl", Sheng.getInstance().getCurrentUser().getProfilePath());
        map.put("vip", Sheng.getInstance().getCurrentUser().getVip());
        map.put("vipIcoUrl", Sheng.getInstance().getCurrentUser().getVipIcoUrl());
        map.put("vipIcoUrl2", Sheng.getInstance().getCurrentUser().getVipIcoUrl2());
        map.put("vip_valid", Sheng.getInstance().getCurrentUser().getVipIsValid());
        // adminType and vestRemark are added only when roomPresenter and its roomInfo exist, so
        // messages built before room info loads lack both keys.
        if (roomPresenter != null && roomPresenter.roomInfo != null) {
            map.put("adminType", roomPresenter.roomInfo.getAdminType());
            map.put("vestRemark", roomPresenter.roomInfo.getVestRemark());
        }
        return map;
    }


    /**
     * 聊天室在线状态监听
     */
    public class OnlineObserver implements Observer<ChatRoomStatusChangeData> {

        @Override
        public void onEvent(ChatRoomStatusChangeData status) {
            // Events for other rooms are ignored; status.roomId is dereferenced, so it must be
            // non-null.
            if (status.roomId.equals(roomId)) {

                // Connecting and logged-in states need no action; UNLOGIN logs the enter error
                // code once roomInfoLoaded is set, and NET_BROKEN shows a toast. Every event for
                // this room is then logged.
                if (status.status == StatusCode.CONNECTING || status.status == StatusCode.LOGINING || status.status == StatusCode.LOGINED) {

                } else if (status.status == StatusCode.UNLOGIN) {
                    if (roomInfoLoaded)
                        Log.d("NIM", "chat room enter error code:" + NIMClient.getService(ChatRoomService.class).getEnterErrorCode(roomId));
                } else if (status.status == StatusCode.NET_BROKEN) {
                    showToast("当前网络不可用");
                }

                Log.d("NIM", "chat room enter error code:" + NIMClient.getService(ChatRoomService.class).getEnterErrorCode(roomId));

                Log.i("NIM", "chat room online status changed to "
                        + status.status.name());
            }
        }
    }


    /**
     * 聊天室消息监听
     */
    public class MsgObserve implements Observer<List<ChatRoomMessage>> {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }

            // Set only when a text message of this room is queued, so a batch without text never
            // reaches addIncomingMessages.
            boolean needScrollToBottom = false;

            List<ChatRoomMessage> tmps;


            tmps = new ArrayList<ChatRoomMessage>(messages.size());

            for (ChatRoomMessage msg : messages) {
                if (isCurrentRoomMessage(msg)) {
                    // Connect and disconnect attachments get no handling here and fall through to
                    // the type filter below.
                    if ((msg != null && msg.getAttachment() != null && msg.getAttachment() instanceof ConnectedAttachment) || (msg != null && msg.getAttachment() != null && msg.getAttachment() instanceof DisConnectedAttachment)) {

                    } else if (msg != null && msg.getAttachment() != null && msg.getAttachment() instanceof SpeakInfoAttachment) {
                        SpeakInfoAttachment speakInfoAttachment =
                                (SpeakInfoAttachment) msg.getAttachment();
                        String speakInfo = speakInfoAttachment.getInfo();
                        // Speak-info text goes straight to the view as a system notice.
                        roomView.onSystemNotice(speakInfo);
                    } else if (msg != null && msg.getAttachment() != null && msg.getAttachment() instanceof ChatRoomNotificationAttachment) {
                        final ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) msg.getAttachment();


                        if (attachment.getType() == NotificationType.ChatRoomMemberIn) {
                            String fromAccount = attachment.getOperator();
                            long fromSsId = -1;


                            // The operator account is read as a number after its first two
                            // characters, so "xx123" gives 123; accounts of two characters or
                            // fewer, or with a non-numeric rest, keep -1.
                            if (!TextUtils.isEmpty(fromAccount) && fromAccount.length() > 2) {
                                try {
                                    fromSsId = Long.parseLong(fromAccount.substring(2, fromAccount.length()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            String vipIcoUrl = "";
                            String vipIcoUrl2 = "";
                            String prifilePath = "";

                            String vestRemark = "";
                            String hyRemark = "";
                            String vestSVGA = "";
                            String headSVGA = "";
                            String SVGAID = "";
                            try {
                                // A null extension, a non-String value or a missing vipIsValid
                                // throws, and the catch queues the entry with empty strings
                                // instead.
                                Map<String, Object> objectMap = attachment.getExtension();

                                Object objvipIco = objectMap.get("vipIcoUrl");
                                Object objvipIco2 = objectMap.get("vipIcoUrl2");
                                Object objcvipIsValid = objectMap.get("vipIsValid");

                                Object ourPrifilePath = objectMap.get("profilePath");
                                Object objectVestRemark = objectMap.get("vestRemark");
                                Object objectHyRemark = objectMap.get("hyRemark");
                                Object ObjectSvgaID = objectMap.get("commodityName");
                                Object ObjectvestSVGA = objectMap.get("dynamicUrl");
                                Object ObjectheadSVGA = objectMap.get("voiceUrl");

                                if (objvipIco != null) {
                                    vipIcoUrl = (String) objvipIco;
                                }
                                if (objvipIco2 != null) {
                                    vipIcoUrl2 = (String) objvipIco2;
                                }
                                if (ourPrifilePath != null) {
                                    prifilePath = (String) ourPrifilePath;
                                }
                                if (objectVestRemark != null) {
                                    vestRemark = (String) objectVestRemark;
                                }
                                if (objectHyRemark != null) {
                                    hyRemark = (String) objectHyRemark;
                                }
                                if (ObjectSvgaID != null) {
                                    SVGAID = (String) ObjectSvgaID;
                                }
                                if (ObjectvestSVGA != null) {
                                    vestSVGA = (String) ObjectvestSVGA;
                                }
                                if (ObjectheadSVGA != null) {
                                    headSVGA = (String) ObjectheadSVGA;
                                }
                                // vipIsValid must be an Integer; 1 selects an icon. With
                                // vipIcoUrl2 empty and vipIcoUrl set, "nn.png" in vipIcoUrl is
                                // replaced by "zz.png", so "v_nn.png" becomes "v_zz.png";
                                // otherwise vipIcoUrl2 is used, even when empty.
                                if ((int) objcvipIsValid == 1) {

                                    if (TextUtils.isEmpty(vipIcoUrl2) && !TextUtils.isEmpty(vipIcoUrl)) {
                                        String vipUrl3 = vipIcoUrl.replace("nn.png", "zz.png");

                                        roomPresenter.enqueueRideMessage(fromSsId, attachment.getOperatorNick(), vipUrl3, true,
                                                vestRemark, hyRemark, prifilePath, SVGAID, vestSVGA, headSVGA);

                                    } else {
                                        roomPresenter.enqueueRideMessage(fromSsId, attachment.getOperatorNick(), vipIcoUrl2, true,
                                                vestRemark, hyRemark, prifilePath, SVGAID, vestSVGA, headSVGA);
                                    }

                                } else {
                                    roomPresenter.enqueueRideMessage(fromSsId, attachment.getOperatorNick(), "", true,
                                            vestRemark, hyRemark, prifilePath, SVGAID, vestSVGA, headSVGA);
                                }
                            } catch (Exception e) {
                                roomPresenter.enqueueRideMessage(fromSsId, attachment.getOperatorNick(), "", true, "",
                                        "", "", "", "", "");
                            }

                            // After each member entry room info is refreshed, and an exit task
                            // still pending for the first target account is cancelled and removed,
                            // so a quick re-entry does not report an exit.
                            roomPresenter.refreshRoomInfo();
                            // Assumes the notification names at least one target; an empty target
                            // list throws here.
                            String account = attachment.getTargets().get(0);
                            if (pendingExitTasks.containsKey(attachment.getTargets().get(0))) {
                                // The cast requires each stored Runnable to be an ExitThread.
                                ExitThread  exitRunnable = (ExitThread) pendingExitTasks.get(account);
                                handler.removeCallbacks(exitRunnable);
                                pendingExitTasks.remove(account);
                            }
                        } else if (attachment.getType() == NotificationType.ChatRoomMemberExit) {

                            // Member exit only refreshes room info; the message then falls through
                            // to the type filter.
                            roomPresenter.refreshRoomInfo();
                            if (roomPresenter.hasSeatedUser) {
                            }
                        } else if (attachment.getType() == NotificationType.ChatRoomManagerAdd) {
                            // Manager add always reloads room info; only when the current user is
                            // the first target does it add a local tip, reload online users and
                            // skip the type filter.
                            roomPresenter.loadRoomInfo(false);

                            String account = attachment.getTargets().get(0);
                            if (account.equals(Sheng.getInstance().getCurrentUser().getAccId())) {
                                sendTypedText("您已被设置为管理员", 0);
                                roomPresenter.loadOnlineUsers();
                                continue;
                            }

                        } else if (attachment.getType() == NotificationType.ChatRoomManagerRemove) {
                            // Manager removal, mute add and mute removal all reload online users
                            // and skip the type filter; their local tip appears only when the
                            // first target is the current user.
                            roomPresenter.loadRoomInfo(false);
                            String account = attachment.getTargets().get(0);
                            if (account.equals(Sheng.getInstance().getCurrentUser().getAccId())) {
                                sendTypedText("您已被取消管理员身份", 0);
                            }
                            roomPresenter.loadOnlineUsers();
                            continue;

                        } else if (attachment.getType() == NotificationType.ChatRoomMemberMuteAdd) {
                            String account = attachment.getTargets().get(0);
                            if (account.equals(Sheng.getInstance().getCurrentUser().getAccId())) {
                                sendTypedText("您已被管理员禁言", 0);
                            }
                            roomPresenter.loadOnlineUsers();
                            continue;

                        } else if (attachment.getType() == NotificationType.ChatRoomMemberMuteRemove) {
                            String account = attachment.getTargets().get(0);
                            if (account.equals(Sheng.getInstance().getCurrentUser().getAccId())) {
                                sendTypedText("您已被管理员解除禁言", 0);
                            }
                            roomPresenter.loadOnlineUsers();
                            continue;

                        } else if (attachment.getType() == NotificationType.ChatRoomMemberKicked) {//踢用户出去

                            // The kick tip is shown for any member, naming the first target nick
                            // and the operator.
                            sendTypedText(attachment.getTargetNicks().get(0) + " 被 " + attachment.getOperatorNick() + " 踢出房间", 0);
                            roomPresenter.loadOnlineUsers();
                            continue;
                        }
                    }

                    //做过滤，加入到消息列表中
                    MsgTypeEnum msgTypeEnum = msg.getMsgType();

                    // Only text messages are queued for the list; incoming audio is added by
                    // StatusObserver once its attachment is on disk, and other types are ignored
                    // here.
                    if (msgTypeEnum == MsgTypeEnum.text) {//文字消息
                        tmps.add(msg);
                        needScrollToBottom = true;
                    } else if (msgTypeEnum == MsgTypeEnum.custom) {//自定义消息
                        // Custom messages act as control signals decoded from the remote extension
                        // by typeFlag and do not enter tmps; a failed cast or parse is logged and
                        // the rest of that message is dropped.
                        msg.getContent();
                        Map<String, Object> remoteExtension = msg.getRemoteExtension();
                        if (remoteExtension != null) {
                            try {
                                // typeFlag must be an Integer; the (int) cast throws on null or
                                // any other type, which the catch below absorbs.
                                int typeFlag = (int) remoteExtension.get("typeFlag");
                                if (MsgTextDomian.ControlMsgType.GIFT_ALL_NO.getValue() == typeFlag) {
                                    // Extension values are placed into the MsgTextDomian
                                    // constructor by position, so the key-to-slot mapping must
                                    // stay in step with that constructor.
                                    int ssId = (int) remoteExtension.get("crId");
                                    String toName = (String) remoteExtension.get("roomTitle");
                                    String nickName = (String) remoteExtension.get("nickName");
                                    String userPrifileUrl = (String) remoteExtension.get("toNickName");
                                    String vipIcoUrl = (String) remoteExtension.get("giftUrl");
                                    int ySsId = (int) remoteExtension.get("giftNum");
                                    roomView.onMessageReceived(new MsgTextDomian(0, 0, "", typeFlag, ssId, toName, nickName, userPrifileUrl, vipIcoUrl, ySsId, "", "", ""));
                                } else if (MsgTextDomian.ControlMsgType.CHAT_BROADCAST.getValue() == typeFlag) {
                                    String nickName = (String) remoteExtension.get("nickName");
                                    String vipIcoUrl2 = (String) remoteExtension.get("vipIcoUrl2");
                                    String vestRemark = (String) remoteExtension.get("vestRemark");
                                    String content = (String) remoteExtension.get("content");
                                    roomView.onMessageReceived(new MsgTextDomian(0, 0, "", typeFlag, 0, "", nickName, "", "", 0, vipIcoUrl2, vestRemark, content));
                                } else if (MsgTextDomian.ControlMsgType.BLIND_STEP_CHANGE.getValue() == typeFlag) {
                                    // The phase string updates the cached room info, then room
                                    // info and the mic list are reloaded; for phase "3" each pair
                                    // in list becomes its own view message with both profile
                                    // images sized 250 by 250.
                                    String phase = (String) remoteExtension.get("phase");
                                    ChatRoomInfoDomain roomInfoDomain = roomPresenter.getRoomInfo();
                                    if (roomInfoDomain != null) {
                                        roomInfoDomain.setPhase(Long.parseLong(phase));
                                    }
                                    roomPresenter.loadRoomInfo(false);
                                    roomPresenter.fetchMicList(false, null);
                                    if ("3".equals(phase)) {
                                        List<HashMap> list = (List<HashMap>) remoteExtension.get("list");
                                        for (HashMap hashMap : list) {
                                            // Here the ids arrive as strings parsed with
                                            // Long.valueOf, whereas GOOD_VOICE_PHASE reads them as
                                            // Integers; a type mismatch throws and skips the
                                            // remaining pairs of this message.
                                            String s1SsId = (String) hashMap.get("ssId1");
                                            String s1Nickname = (String) hashMap.get("nickname1");
                                            String s1Pic = (String) hashMap.get("proFilePath1");
                                            Integer s1Sex = (Integer) hashMap.get("sex1");
                                            String s2SsId = (String) hashMap.get("ssId2");
                                            String s2Nickname = (String) hashMap.get("nickname2");
                                            String s2Pic = (String) hashMap.get("proFilePath2");
                                            Integer s2Sex = (Integer) hashMap.get("sex2");
                                            BlindFullAnimDomain blindFullAnimDomain = new BlindFullAnimDomain();
                                            blindFullAnimDomain.setSsId1(Long.valueOf(s1SsId));
                                            blindFullAnimDomain.setNickname1(s1Nickname);
                                            blindFullAnimDomain.setProFilePath1(YYSCOSClient.pullSizeImagePath(activity, s1Pic, 250, 250));
                                            blindFullAnimDomain.setSex1(Integer.valueOf(s1Sex));
                                            blindFullAnimDomain.setSsId2(Long.valueOf(s2SsId));
                                            blindFullAnimDomain.setNickname2(s2Nickname);
                                            blindFullAnimDomain.setProFilePath2(YYSCOSClient.pullSizeImagePath(activity, s2Pic, 250, 250));
                                            blindFullAnimDomain.setSex2(Integer.valueOf(s2Sex));

                                            MsgTextDomian msgTextDomian = new MsgTextDomian(0, 0, "", typeFlag, 0, "", "", "", "", 0, "", "", "");
                                            msgTextDomian.setBlindFullAnimDomain(blindFullAnimDomain);
                                            msgTextDomian.setPhase(Long.valueOf(phase));

                                            roomView.onMessageReceived(msgTextDomian);

                                        }
                                    }
                                } else if (MsgTextDomian.ControlMsgType.PK_CHAT_PHASE.getValue() == typeFlag) {
                                    // Updates pkPhase rather than phase; on phase "3" all entries
                                    // are gathered into one list and sent as a single view
                                    // message, unlike the per-pair messages of the blind and
                                    // good-voice phases.
                                    String phase = (String) remoteExtension.get("phase");
                                    ChatRoomInfoDomain roomInfoDomain = roomPresenter.getRoomInfo();
                                    if (roomInfoDomain != null) {
                                        roomInfoDomain.setPkPhase(Long.parseLong(phase));
                                    }
                                    roomPresenter.loadRoomInfo(false);
                                    roomPresenter.fetchMicList(false, null);
                                    if ("3".equals(phase)) {
                                        List<PKResultDomain> pkResultDomainList = new ArrayList<>();
                                        List<HashMap> list = (List<HashMap>) remoteExtension.get("list");
                                        for (HashMap hashMap : list) {
                                            Long ssId = null;
                                            try {
                                                // The decoded number may be a Long or an Integer, so
                                                // a ClassCastException falls back to widening the
                                                // int, turning an Integer 42 into a Long 42.
                                                ssId = (Long) hashMap.get("ssId");
                                            } catch (ClassCastException e) {
                                                ssId = new Long((int) hashMap.get("ssId"));
                                            }

                                            Integer sex = (Integer) hashMap.get("sex");
                                            String proFilePath = (String) hashMap.get("proFilePath");
                                            String nickname = (String) hashMap.get("nickname");
                                            String queue = (String) hashMap.get("queue");
                                            Long fightNum = null;
                                            try {
                                                fightNum = (Long) hashMap.get("fightNum");
                                            } catch (ClassCastException e) {
                                                fightNum = new Long((int) hashMap.get("fightNum"));
                                            }

                                            Long sumFightNum = null;
                                            try {
                                                sumFightNum = (Long) hashMap.get("sumFightNum");
                                            } catch (ClassCastException e) {
                                                sumFightNum = new Long((int) hashMap.get("sumFightNum"));
                                            }
                                            String remark = (String) hashMap.get("remark");
                                            PKResultDomain pkResultDomain = new PKResultDomain(ssId, sex, proFilePath, nickname, queue, fightNum, sumFightNum, remark);
                                            pkResultDomainList.add(pkResultDomain);
                                        }

                                        MsgTextDomian msgTextDomian = new MsgTextDomian(0, 0, "", typeFlag, 0, "", "", "", "", 0, "", "", "");
                                        msgTextDomian.setPkResultDomainList(pkResultDomainList);
                                        roomView.onMessageReceived(msgTextDomian);
                                    }
                                } else if (MsgTextDomian.ControlMsgType.GOOD_VOICE_PHASE.getValue() == typeFlag) {
                                    String phase = (String) remoteExtension.get("phase");
                                    ChatRoomInfoDomain roomInfoDomain = roomPresenter.getRoomInfo();
                                    if (roomInfoDomain != null) {
                                        roomInfoDomain.setPhase(Long.parseLong(phase));
                                    }
                                    roomPresenter.loadRoomInfo(false);
                                    roomPresenter.fetchMicList(false, null);
                                    if ("3".equals(phase)) {
                                        List<HashMap> list = (List<HashMap>) remoteExtension.get("list");
                                        for (HashMap hashMap : list) {
                                            // Same flow as BLIND_STEP_CHANGE, but the ids must be
                                            // Integers, which Long.valueOf widens to long.
                                            Integer s1SsId = (Integer) hashMap.get("ssId1");
                                            String s1Nickname = (String) hashMap.get("nickname1");
                                            String s1Pic = (String) hashMap.get("proFilePath1");
                                            Integer s1Sex = (Integer) hashMap.get("sex1");
                                            Integer s2SsId = (Integer) hashMap.get("ssId2");
                                            String s2Nickname = (String) hashMap.get("nickname2");
                                            String s2Pic = (String) hashMap.get("proFilePath2");
                                            Integer s2Sex = (Integer) hashMap.get("sex2");
                                            BlindFullAnimDomain blindFullAnimDomain = new BlindFullAnimDomain();
                                            blindFullAnimDomain.setSsId1(Long.valueOf(s1SsId));
                                            blindFullAnimDomain.setNickname1(s1Nickname);
                                            blindFullAnimDomain.setProFilePath1(YYSCOSClient.pullSizeImagePath(activity, s1Pic, 250, 250));
                                            blindFullAnimDomain.setSex1(Integer.valueOf(s1Sex));
                                            blindFullAnimDomain.setSsId2(Long.valueOf(s2SsId));
                                            blindFullAnimDomain.setNickname2(s2Nickname);
                                            blindFullAnimDomain.setProFilePath2(YYSCOSClient.pullSizeImagePath(activity, s2Pic, 250, 250));
                                            blindFullAnimDomain.setSex2(Integer.valueOf(s2Sex));

                                            MsgTextDomian msgTextDomian = new MsgTextDomian(0, 0, "", typeFlag, 0, "", "", "", "", 0, "", "", "");
                                            msgTextDomian.setBlindFullAnimDomain(blindFullAnimDomain);
                                            msgTextDomian.setPhase(Long.valueOf(phase));

                                            roomView.onMessageReceived(msgTextDomian);

                                        }
                                    }
                                } else if (MsgTextDomian.ControlMsgType.TEACHER_TURN_AROUND.getValue() == typeFlag) {
                                    // Both ids arrive as strings and are parsed; the gift
                                    // animation is started before the chair animation.
                                    String teacherSsId = (String) remoteExtension.get("teacherSsId");
                                    String studentSsId = (String) remoteExtension.get("studentSsId");
                                    roomPresenter.playGiftAnimation();
                                    roomPresenter.playChairAnimation(Long.parseLong(teacherSsId), Long.parseLong(studentSsId));
                                } else if (MsgTextDomian.ControlMsgType.TIRE_CHANGE.getValue() == typeFlag) {
                                    // The id arrives as a string; the headdress image for that
                                    // user is replaced with the given url.
                                    String ssId = (String) remoteExtension.get("ssId");
                                    String tireUrl = (String) remoteExtension.get("headdressUrl");
                                    roomPresenter.updateTireDrawable(Long.parseLong(ssId), tireUrl);
                                } else {
                                    // Any other typeFlag is treated as a seat event and needs
                                    // integer ssId and microphoneId keys; missing ones throw into
                                    // the catch.
                                    int ssId = (int) remoteExtension.get("ssId");
                                    int microphoneId = (int) remoteExtension.get("microphoneId");
                                    String nickname = (String) remoteExtension.get("nickname");
                                    roomView.onMessageReceived(new MsgTextDomian(ssId, microphoneId, nickname, typeFlag, 0, "", "", "", "", 0, "", "", ""));
                                }
                            } catch (Exception e) {
                                Log.i("receiverMsgError", "messageError");
                            }

                        }
                        // Every custom message stops here, whether or not it has an extension.
                        continue;
                    }

                }
            }


            // Only a batch holding at least one text message of this room is added to the list.
            if (needScrollToBottom) {
                // 加入列表
                addIncomingMessages(tmps);
            }
        }
    }

    /**
     * Converts without attachment download and appends; above 300 rows the 150 oldest are dropped
     * and both lists jump to the end, so 290 rows plus 20 new ones leave 160. Below the cap, each
     * list scrolls only if it was near its bottom.
     */
    public void addIncomingMessages(List<ChatRoomMessage> messages) {
        List<ChatRoomMsgDomain> messageItems = convertMessages(messages, false);


        if (messageItems.size() != 0) {
            this.messages.addAll(messageItems);

            if (this.messages.size() > 300) {
                // The insert is reported before the trim, so each notification's positions match
                // the list as it was at that step.
                adapter.notifyItemRangeInserted(this.messages.size() - messageItems.size(), messageItems.size());
                for (int i = 0; i < 150; i++) {
                    this.messages.remove(0);
                }
                adapter.notifyItemRangeRemoved(0, 150);
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                sideRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            } else {
                adapter.notifyItemRangeInserted(this.messages.size() - messageItems.size(), messageItems.size());
                if (isNearBottom(recyclerView)) {
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
                if (isNearBottom(sideRecyclerView)) {
                    sideRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
            }
        }
    }

    /**
     * True when the visible extent plus offset comes within 200 of the full range: range 5000,
     * extent 1200 and offset 3650 give 5050, which is at least 5000; a null list gives false.
     */
    public static boolean isNearBottom(RecyclerView recyclerView) {
        return recyclerView != null && recyclerView.computeVerticalScrollExtent()
                + recyclerView.computeVerticalScrollOffset()
                + 200
                >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * 消息状态观察者
     */
    public class StatusObserver implements Observer<ChatRoomMessage> {
        @Override
        public void onEvent(ChatRoomMessage chatRoomMessage) {
            // Incoming audio of this room is added once its attachment reports transferred and has
            // a non-empty local path.
            if (isCurrentRoomMessage(chatRoomMessage)) {
                if (chatRoomMessage.getDirect() == MsgDirectionEnum.In
                        && chatRoomMessage.getMsgType() == MsgTypeEnum.audio
                        && chatRoomMessage.getAttachStatus() == AttachStatusEnum.transferred) {
                    // The cast to AudioAttachment relies on the audio type check above.
                    if (!TextUtils.isEmpty(((AudioAttachment) chatRoomMessage
                            .getAttachment()).getPath())) {

                        List<ChatRoomMessage> tmps = new ArrayList<>();
                        tmps.add(chatRoomMessage);
                        addIncomingMessages(tmps);
                    }

                }
            }
        }
    }

    /**
     * 自定义通知消息观察者
     */
    public class NotifyObserver implements Observer<CustomNotification> {
        @Override
        public void onEvent(CustomNotification customNotification) {
            // The content must be JSON with a roomid equal to this room; commands 1 and 2 do
            // nothing, while the others route seatNum and other fields to the view or
            // roomPresenter.
            if (customNotification != null) {
                String content = customNotification.getContent(); //自定义消息
                String account = customNotification.getSessionId();//发送的人的account
                JSONObject jb;
                try {
                    // A malformed body throws fastjson's JSONException, which is caught and
                    // printed below.
                    jb = JSONObject.parseObject(content);
                    String aroomid = jb.getString("roomid");
                    if (roomId.equals(aroomid)) {
                        // getIntValue gives 0 for a missing command, which matches no branch.
                        int command = jb.getIntValue("command");
                        if (1 == command) {//设置禁用坐麦接口
                        } else if (3 == command) {//设置禁麦
                            int index = jb.getIntValue("seatNum");
                            roomView.onMuteChanged(index);
                        } else if (2 == command) {//开麦

                        } else if (4 == command) {//管理员更改解禁麦
                            int index = jb.getIntValue("seatNum");
                            roomView.onRoleChanged(index);
                        } else if (6 == command) {
                            int index = jb.getIntValue("seatNum");
                            int muteMicroPhoneInfo = jb.getIntValue("muteInfo");
                            String businessKey = jb.getString("loginKey");
                            roomView.onMessageError(index, muteMicroPhoneInfo, businessKey);
                        } else if (7 == command) {//设备禁用录音权限 key

                            roomView.clearMessages();

                        } else if (8 == command) {//管理员点击开麦触发上麦

                            int index = jb.getIntValue("seatNum");
                            roomView.onKicked(index);
                        } else if (10 == command) {
                            int index = jb.getIntValue("seatNum");
                            //需要弹出用户选择框，选择邀请上麦
                            roomPresenter.showInviteOnMicDialog(index);
                        } else if (11 == command) {
                            roomPresenter.fetchMicList(false, null);
                            //刷新麦位
                        } else if (14 == command) {
                            //移到房间command为14，跳转到 toRoomId 表示的房间
                            if (activity != null && !activity.isFinishing()) {
                                // Asks the user through a dialog and, on confirm, enters the
                                // target room through the hosting activity, which must be a
                                // YYSGroupKRoomActivity for the cast to succeed; the isFinishing
                                // check keeps the dialog off a closing screen.
                                final int toRoomId = jb.getIntValue("toRoomId");
                                String nickName = jb.getString("nickName");
                                String toRoomName = jb.getString("toRoomName");
                                String msg = nickName + "想要将你抱去房间【" + toRoomName + "】";
                                DialogUtils.showMsg2Dialog(activity, msg, "是否接受？", new DialogUtils.ClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        ((YYSGroupKRoomActivity) activity).enterRoomById((long) toRoomId);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将消息转为显示格式
     *
     * @param messages          消息list
     * @param downLoadAttachmnt 是否下载 消息中的附件 和  AudioAttachment, VideoAttachment的缩略图
     */
    public List<ChatRoomMsgDomain> convertMessages(List<ChatRoomMessage> messages, boolean downLoadAttachmnt) {
        // Each message goes through roomPresenter.toMsgDomain, which must not return null; an
        // empty input gives an empty list.
        List<ChatRoomMsgDomain> items = new ArrayList<>();
        for (ChatRoomMessage message : messages) {

            ChatRoomMsgDomain chatRoomMsgDomain = roomPresenter.toMsgDomain( message, downLoadAttachmnt);

            // Only display types 0, 3, 5, 8, 14 and 18 are kept, a narrower set than appendMessage
            // accepts.
            if (chatRoomMsgDomain.getMsgType() == 0 || chatRoomMsgDomain.getMsgType() == 3 || chatRoomMsgDomain.getMsgType() == 5 || chatRoomMsgDomain.getMsgType() == 8 ||
                    chatRoomMsgDomain.getMsgType() == 14 || chatRoomMsgDomain.getMsgType() == 18) {
                items.add(chatRoomMsgDomain);
            }
        }

        return items;
    }

    /**
     * run removes its own entry before reporting the member exit, so a later entry of that account
     * finds nothing to cancel. accountId and presenter must be set before the task is posted.
     */
    private class ExitThread implements Runnable {
        /**
         * Account whose exit is reported; it is also this task's key in pendingExitTasks.
         */
        private String accountId;
        ChatRoomMessaePresenter presenter;

        @Override
        public void run() {
            presenter.pendingExitTasks.remove(accountId);
            presenter.roomPresenter.reportMemberExit(accountId);
        }
    }

    /**
     * Removes every "ss" and parses the rest as a long: "ss1024" gives 1024, while null or a
     * non-numeric rest gives -1.
     */
    public long parseRoomId(String roomId) {
        long roomId2 = -1;
        if (null != roomId) {
            try {
                roomId2 = Long.parseLong(roomId.replace("ss", ""));
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        return roomId2;
    }


    /**
     * 标记或取消禁言
     *
     * @param mute true 禁言，false 取消禁言
     */
    public void markMuted(String roomId, String account, final boolean mute) {
        // mute true adds the account to the room's muted list and false removes it; on success
        // online users are reloaded.
        MemberOption option = new MemberOption(roomId, account);
        NIMClient.getService(ChatRoomService.class)
                .markChatRoomMutedList(mute, option)
                .setCallback(new RequestCallback<ChatRoomMember>() {
                    @Override
                    public void onSuccess(ChatRoomMember member) {
                        if (mute) {
                            showToast("禁言成功");
                        } else {
                            showToast("取消禁言成功");
                        }
                        roomPresenter.loadOnlineUsers();
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 417 is reported as already done; any other failure code gets a
                        // generic failure toast.
                        if (code == 417) {
                            showToast("已操作成功");
                        } else {
                            showToast("操作失败");
                        }

                    }

                    @Override
                    public void onException(Throwable exception) {
                        showToast("未知异常");
                    }
                });
    }

    /**
     * The message is built for roomId but only appended, not sent, so other members do not see it;
     * the extension type stays 3 and the style goes under "extra".
     */
    public void sendTypedText(String content, int type) {
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomTextMessage(roomId, content);

        Map<String, Object> mapdata = buildExtension();     //用户信息。
        mapdata.put("type", 3);

        // 提示样式标记
        mapdata.put("extra", type);

        message.setRemoteExtension(mapdata);

        appendMessage(message, true);
    }


    /**
     * 发vip广播
     */
    public void sendVipBroadcast(String nickName, String vipUrl, String vestRemark, String content) {
        // Also local-only; the nickName argument overwrites the current user's nickname that
        // buildExtension stored.
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomTextMessage(roomId, content);

        Map<String, Object> mapdata = buildExtension();     //用户信息。
        mapdata.put("type", 15);
        mapdata.put("vipUrl", vipUrl);
        mapdata.put("vestRemarkBroadCast", vestRemark);
        mapdata.put("nickName", nickName);
        message.setRemoteExtension(mapdata);
        appendMessage(message, true);
    }

    public void sendVipNotice(String url, String name) {
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomTextMessage(roomId, "");
        Map<String, Object> mapdata = buildExtension();     //用户信息。
        // Sent with type 12; nickName is put again with the same current-user nickname
        // buildExtension stored.
        mapdata.put("type", 12);
        mapdata.put("vipUrl", url);
        mapdata.put("nickName", Sheng.getInstance().getCurrentUser().getNickname());
        mapdata.put("vipName", name);

        message.setRemoteExtension(mapdata);

        setAntiSpamOption(message, false, 1, "");
        dispatchMessage(message);
    }

    public void sendExpression(String imageUrl, String expressionName, String bussniseKey) {
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomTextMessage(roomId, "");

        Map<String, Object> mapdata = buildExtension();     //用户信息。
        // type 11 with toSsId set to the sender's own id; result carries bussniseKey.
        mapdata.put("type", 11);
        mapdata.put("imgurl", imageUrl);
        mapdata.put("toSsId", Sheng.getInstance().getCurrentUser().getSsId());
        mapdata.put("expressionName", expressionName);
        mapdata.put("result", bussniseKey);
        message.setRemoteExtension(mapdata);

        setAntiSpamOption(message, false, 1, "");
        dispatchMessage(message);
    }


    public void sendExpressionWithStatic(String imageUrl, String expressionName, String bussniseKey, String backupUrl) {
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomTextMessage(roomId, "");

        Map<String, Object> mapdata = buildExtension();     //用户信息。
        // Like sendExpression but type 17, adding staticUrl as a second image url.
        mapdata.put("type", 17);
        mapdata.put("imgurl", imageUrl);
        mapdata.put("toSsId", Sheng.getInstance().getCurrentUser().getSsId());
        mapdata.put("expressionName", expressionName);
        mapdata.put("result", bussniseKey);
        mapdata.put("staticUrl", backupUrl);
        message.setRemoteExtension(mapdata);

        setAntiSpamOption(message, false, 1, "");
        dispatchMessage(message);
    }


    public void sendExpressionResult(String nickName, String bussnessKey) {
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomTextMessage(roomId, "");

        Map<String, Object> mapdata = buildExtension();     //用户信息。
        // The nickName argument is stored under "expressionName", next to the result key.
        mapdata.put("type", 14);
        mapdata.put("expressionName", nickName);
        mapdata.put("result", bussnessKey);
        message.setRemoteExtension(mapdata);

        setAntiSpamOption(message, false, 1, "");
        dispatchMessage(message);
    }

    public void sendExpressionWithStaticUrl(String expressionName, String result, String backupUrl) {
        ChatRoomMessage message = ChatRoomMessageBuilder
                .createChatRoomTextMessage(roomId, "");

        Map<String, Object> mapdata = buildExtension();     //用户信息。
        // type 18, the only expression type accepted by convertMessages as well as appendMessage.
        mapdata.put("type", 18);
        mapdata.put("expressionName", expressionName);
        mapdata.put("result", result);
        mapdata.put("staticUrl", backupUrl);
        message.setRemoteExtension(mapdata);

        setAntiSpamOption(message, false, 1, "");
        dispatchMessage(message);
    }
}
