/*
 * Runs the message list of a chat room screen. It registers NIM observers for online status,
 * incoming messages, message status and custom notifications, and turns SDK messages into
 * ChatRoomMsgDomain items through the RadioKRoomPresenter. Those items are added to the list that
 * the adapter and both RecyclerViews share. Each outgoing message is a text message whose remote
 * extension map carries the sender's profile and a numeric "type"; it is added to the local list
 * first and then sent. bindViews and setGroupKRoomPresenter must run before enterRoom, loadHistory
 * or start, because those paths use the adapter, the list and kRoomPresenter. Observers are kept
 * in Sheng's room temp cache so that the next registration can unregister the previous set.
 */
package cn.welvonia.activity.ipresenter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.GroupRoomMsgAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMsgDomain;
import cn.welvonia.domain.MsgTextDomian;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.domain.ConnectedAttachment;
import cn.welvonia.im.domain.DisConnectedAttachment;
import cn.welvonia.im.domain.SpeakInfoAttachment;
import cn.welvonia.service.view.RoomMessageView;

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

public class RadioChatRoomMessagePresenter extends BasePresnter {
    /**
     * The tag comes from ChatRoomMessaePresenter's class name, so log lines from this presenter
     * carry that class's tag.
     */
    private static final String LOG_TAG = ChatRoomMessaePresenter.class.getSimpleName();
    private RecyclerView recyclerView;
    private RecyclerView secondRecyclerView;
    private GroupRoomMsgAdapter adapter;
    /**
     * This list is shared with the adapter and the two RecyclerViews, and only this presenter
     * changes it. After every change the adapter is notified to match. Once the list holds more
     * than 300 items, the oldest 150 are dropped.
     */
    private List<ChatRoomMsgDomain> messages;
    /**
     * Provides room info, message conversion and member row updates. Nearly every path calls it,
     * so it must be set through setGroupKRoomPresenter before messages flow.
     */
    private RadioKRoomPresenter kRoomPresenter;
    private RoomMessageView roomView;
    /**
     * Becomes true only when enterRoom finds cached room info. OnlineObserver reads it on UNLOGIN
     * to log the enter error code one extra time.
     */
    private boolean roomInfoLoaded = false;
    /**
     * Set by enterRoom. Every room filter compares a message's session id or a notification's
     * "roomid" with this value, and every outgoing message is built for it.
     */
    public String roomId = "";

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this presenter. It is
     * used here to cancel scheduled ExitThread callbacks.
     */
    private Handler handler = new Handler();

    /**
     * Maps an account id to its scheduled ExitThread. A member-in notification for that account
     * cancels the callback and removes the entry, and ExitThread.run removes its own entry when it
     * fires.
     */
    private HashMap<String, Runnable> pendingExits = new HashMap<>();

    public RadioChatRoomMessagePresenter(Activity activity,RoomMessageView roomView) {
        super(activity);
        this.roomView = roomView;
    }

    /**
     * Both RecyclerViews show the same adapter and list, so every later insert or trim scrolls the
     * two views together.
     */
    public void bindViews(RecyclerView recyclerView,RecyclerView secondRecyclerView, GroupRoomMsgAdapter adapter, List<ChatRoomMsgDomain> messages) {
        this.recyclerView = recyclerView;
        this.secondRecyclerView=secondRecyclerView;
        this.adapter = adapter;
        this.messages = messages;
    }

    public void setGroupKRoomPresenter(RadioKRoomPresenter presenter) {
        this.kRoomPresenter = presenter;
    }

    /**
     * For each of the four observer kinds, the observer cached by ChatRoomMessaePresenter and the
     * one cached by this class are unregistered. A new observer is then created, stored in the
     * cache and passed to the SDK with the given flag. With register false, the old ones are
     * removed and the new one is cached but registered with false, so none of that kind stays
     * active.
     */
    public void registerObservers(boolean register) {

        // Both cache slots are read before anything is created, so the later setters overwrite
        // only after the old instances have been unregistered.
        RadioChatRoomMessagePresenter.OnlineObserver oldOnlineObserver = Sheng.getRoomTempCache().getRadioOnlineObserver();
        ChatRoomMessaePresenter.OnlineObserver onlineObserver = Sheng.getRoomTempCache().getOnlineObserver();
        if (onlineObserver != null) {
            NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineObserver, false);
            Sheng.getRoomTempCache().setOnlineObserver(null);
        }
        if (oldOnlineObserver != null) {
            NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(oldOnlineObserver, false);
            Sheng.getRoomTempCache().setRadioOnlineObserver(null);
        }
        // The new instance goes into the cache before it is registered, so the next call to this
        // method can find it and unregister it.
        RadioChatRoomMessagePresenter.OnlineObserver newOnlineObserver = new RadioChatRoomMessagePresenter.OnlineObserver();
        Sheng.getRoomTempCache().setRadioOnlineObserver(newOnlineObserver);
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(newOnlineObserver, register);


        ChatRoomMessaePresenter.MsgObserve oldMsgReceiver = Sheng.getRoomTempCache().getMsgReceiver();
        RadioChatRoomMessagePresenter.MsgObserve msgReceiver = Sheng.getRoomTempCache().getRadioMsgReceiver();
        if (oldMsgReceiver != null) {
            NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(oldMsgReceiver, false);
            Sheng.getRoomTempCache().setMsgReceiver(null);
        }
        if (msgReceiver != null) {
            NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(msgReceiver, false);
            Sheng.getRoomTempCache().setRadioMsgReceiver(null);
        }

        RadioChatRoomMessagePresenter.MsgObserve newMsgReceiver = new RadioChatRoomMessagePresenter.MsgObserve();
        Sheng.getRoomTempCache().setRadioMsgReceiver(newMsgReceiver);
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(newMsgReceiver, register);


        ChatRoomMessaePresenter.StatusObserver oldStatusObserver = Sheng.getRoomTempCache().getStatusObserver();
        RadioChatRoomMessagePresenter.StatusObserver statusObserver = Sheng.getRoomTempCache().getRadioStatusObserver();
        if (oldStatusObserver != null) {
            NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(oldStatusObserver, false);
            Sheng.getRoomTempCache().setStatusObserver(null);
        }
        if (statusObserver != null) {
            NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(statusObserver, false);
            Sheng.getRoomTempCache().setRadioStatusObserver(null);
        }

        RadioChatRoomMessagePresenter.StatusObserver newStatusObserver = new RadioChatRoomMessagePresenter.StatusObserver();
        Sheng.getRoomTempCache().setRadioStatusObserver(newStatusObserver);
        NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(newStatusObserver, register);


        // Custom notifications come from MsgServiceObserve rather than ChatRoomServiceObserver.
        // Unlike the three blocks above, this block has no null checks, and
        // ChatRoomMessaePresenter's notify slot is left as it is while only the radio slot is
        // replaced below.
        ChatRoomMessaePresenter.NotifyObserver oldNotifyObserver = Sheng.getRoomTempCache().getNotifyObserver();
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(oldNotifyObserver, false);
        RadioChatRoomMessagePresenter.NotifyObserver notifyObserver = Sheng.getRoomTempCache().getRadioNotifyObserver();

        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notifyObserver, false);

        RadioChatRoomMessagePresenter.NotifyObserver newNotifyObserver = new NotifyObserver();
        Sheng.getRoomTempCache().setRadioNotifyObserver(newNotifyObserver);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(newNotifyObserver, register);
    }


    /**
     * True only for ChatRoom session messages whose session id equals roomId. A null session id
     * returns false instead of throwing.
     */
    public boolean isCurrentRoomMessage(ChatRoomMessage message) {
        return message.getSessionType() == SessionTypeEnum.ChatRoom
                && message.getSessionId() != null
                && message.getSessionId().equals(roomId);
    }

    /**
     * roomId is stored first because sendSystemTip, the observers and the history query all read
     * it. When Yunxin room info is already cached, it goes straight to the view and roomInfoLoaded
     * is set.
     */
    public void enterRoom(String roomId, boolean firstEnter) {
        this.roomId = roomId;
        if (Sheng.getRoomTempCache().getYunxinRoomInfo() != null) {
            roomView.onEnterRoomResult(Sheng.getRoomTempCache().getYunxinRoomInfo());
            this.roomInfoLoaded = true;
        }

        // Adds tips to the local list only, in this order: a blank tip with extra 0, the
        // string-resource tip with extra 1, then a mode tip.
        if (firstEnter) {//如果是第一次进去
            sendSystemTip(" ",0);
            sendSystemTip(context.getString(R.string.kroom_tip),1);
            // The try block skips only the mode tip if getting the ChatRoomInfoDomain fails. For
            // example, a null domain throws when getFreeMicrophone is called, the exception is
            // caught, and entry continues.
            try {
                int freeMicrophone = Sheng.getRoomTempCache().getChatRoomInfoDomain().getFreeMicrophone();
                // freeMicrophone 0 adds a queued-mic mode tip and 1 adds a free-mic mode tip. Any
                // other value adds no tip.
                if (0 == freeMicrophone) {
                    sendSystemTip("当前房间为" + "排麦" + "模式", 0);
                } else if (1 == freeMicrophone) {
                    sendSystemTip("当前房间为" + "自由麦" + "模式", 0);
                }
            } catch (Exception e) {
            }
            // Without room info the method returns here. Only a room whose type is 0 refreshes the
            // user's own member row.
            ChatRoomInfoDomain roomInfo = kRoomPresenter.getRoomInfo();
            if (roomInfo == null)
                return;
            if (roomInfo.getType() == 0) {
                updateRoomInfo();
            }
        }
    }

    /**
     * Asks for up to 15 messages older than the current time, limited to text and audio. The
     * method keeps those whose session is this room, reverses their order, converts them with
     * front set to true and shows them. If the SDK returns a null list, only the user's own member
     * row is refreshed.
     */
    public void loadHistory() {
        final MsgTypeEnum[] msgTypeEnum = {MsgTypeEnum.text, MsgTypeEnum.audio};
        final int[] msgTypeEnumm = new int[]{MsgTypeEnum.text.getValue(), MsgTypeEnum.audio.getValue()};
        NIMClient.getService(ChatRoomService.class).pullMessageHistoryExType(roomId, System.currentTimeMillis(), 15, QueryDirectionEnum.QUERY_OLD, msgTypeEnum).setCallback(new RequestCallbackWrapper<List<ChatRoomMessage>>() {
            @Override
            public void onResult(int code, List<ChatRoomMessage> messages, Throwable throwable) {
                if (messages != null) {
                    List<ChatRoomMessage> filteredMessages = new ArrayList<ChatRoomMessage>();
                    for (ChatRoomMessage message : messages) {
                        MsgTypeEnum type = message.getMsgType();
                        if (isCurrentRoomMessage(message)) {
                            if (type == MsgTypeEnum.text || type == MsgTypeEnum.audio) {
                                filteredMessages.add(message);
                            }
                        }
                    }
                    // The order is reversed before conversion. For example, a result [c, b, a]
                    // becomes [a, b, c], and a ends up as the last item appended to the list.
                    Collections.reverse(filteredMessages);

                    // Conversion adds at most one item per message and may drop some. The cap
                    // below then keeps at most the first 15 converted items.
                    List<ChatRoomMsgDomain> convertedMessages = convertMessages(filteredMessages, true);
                    if (convertedMessages.size() > 15) {
                        convertedMessages = convertedMessages.subList(0, 15);
                    }
                    showMessages(convertedMessages, true);
                } else {
                    updateRoomInfo();
                }
            }
        });
    }

    /**
     * With front true, the user's own member row is refreshed first, even when there is nothing to
     * show. Null or empty input then returns without touching the list. With front false the list
     * is replaced; with front true the items are appended to the end, not the start. Either way
     * the whole adapter is notified and both views jump to the last item.
     */
    public void showMessages(List<ChatRoomMsgDomain> messages, boolean front) {
        if (front)
            updateRoomInfo();
        if (messages == null || messages.isEmpty())
            return;
        if (!front) {
            this.messages.clear();
        }
        this.messages.addAll(messages);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(this.messages.size() - 1);
        secondRecyclerView.scrollToPosition(this.messages.size() - 1);
    }

    /**
     * Builds the current user's own member row. The room-specific remarks, URLs and commodity name
     * come from the room info when it exists and are blank otherwise. The fourth argument is false
     * here, while the member-in path in MsgObserve passes true.
     */
    private void updateRoomInfo() {
        //更新自己的状态
        UserDomain userDomain = Sheng.getInstance().getCurrentUser();
        String vestRemark = "";
        String hyRemark = "";
        String dynamicUrl = "";
        String voiceUrl = "";
        String commodityName = "";
        ChatRoomInfoDomain roomInfo = kRoomPresenter.getRoomInfo();
        if (roomInfo != null) {
            vestRemark = roomInfo.getVestRemark();
            hyRemark = roomInfo.getHyRemark();
            dynamicUrl = roomInfo.getDynamicUrl();
            voiceUrl = roomInfo.getVoiceUrl();
            commodityName = roomInfo.getCommodityName();
        }
        String vipUrl = userDomain.getVipIcoUrl2();
        // The VIP icon is cleared only when it is non-empty and vipIsValid is 2. For example,
        // vipIcoUrl2 "x" with vipIsValid 2 gives "", and with vipIsValid 1 it stays "x".
        if (!TextUtils.isEmpty(vipUrl) && 2 == userDomain.getVipIsValid()) {
            vipUrl = "";
        }
        kRoomPresenter.updateMemberInfo(userDomain.getSsId(), userDomain.getNickname(), vipUrl, false, vestRemark, hyRemark, userDomain.getProfilePath(), commodityName, dynamicUrl, voiceUrl);
    }

    /**
     * Starting the presenter only registers the four observers. Stopping them means calling
     * registerObservers(false).
     */
    public void start() {
        registerObservers(true);
    }

    // 发送聊天室消息
    public void sendMessage(ChatRoomMessage msg) {
        ChatRoomService roomService = NIMClient.getService(ChatRoomService.class);
        roomService.sendMessage(msg, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Log.d(LOG_TAG, "消息发送成功");
            }

            @Override
            public void onFailed(int code) {
                Log.d(LOG_TAG, "消息发送失败 code:" + code);
            }

            @Override
            public void onException(Throwable exception) {
                Log.d(LOG_TAG, "消息发送异常");
            }
        });
    }

    /**
     * When the list already holds more than 300 items, the oldest 150 are removed first. For
     * example, 301 items drop to 151, and the new item makes 152. The message is converted with
     * front false. It is shown only if the converted msgType is 0, 3, 5, 8, 14, 15, 16 or 18;
     * otherwise nothing is added. The save flag does not affect either branch.
     */
    private void addMessageToList(IMMessage message, boolean save) {
        ChatRoomMsgDomain domain;
        if (messages.size() > 300) {
            for (int i = 0; i < 150; i++) {
                messages.remove(0);
            }
            // The removal is reported before the insertion so that adapter positions match the
            // list when notifyItemInserted runs.
            adapter.notifyItemRangeRemoved(0, 150);
            domain = kRoomPresenter.convertMessage(message, false);
            if (domain.getMsgType() == 0
                    || domain.getMsgType() == 3
                    || domain.getMsgType() == 5
                    || domain.getMsgType() == 8
                    || domain.getMsgType() == 15
                    || domain.getMsgType() == 14
                    || domain.getMsgType() == 16
                    || domain.getMsgType() == 18) {
                messages.add(domain);
                adapter.notifyItemInserted(messages.size() - 1);
                // getItemCount reflects the same shared list, so this scrolls to the item that was
                // just inserted.
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                secondRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }

        } else {
            domain = kRoomPresenter.convertMessage(message, false);
            if (domain.getMsgType() == 0
                    || domain.getMsgType() == 3
                    || domain.getMsgType() == 5
                    || domain.getMsgType() == 8
                    || domain.getMsgType() == 15
                    || domain.getMsgType() == 14
                    || domain.getMsgType() == 16
                    || domain.getMsgType() == 18) {
                messages.add(domain);
                adapter.notifyItemInserted(messages.size() - 1);
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                secondRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }

        }
    }

    public void sendTextMessage(String text) {
        // Sends with extension type 0. This is the only sender in the class that turns anti-spam
        // on, and it passes the typed text as the anti-spam data.
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, text);
        Map<String, Object> extention = buildExtension();
        extention.put("type", 0);
        msg.setRemoteExtension(extention);
        setAntiSpamOption(msg, true, 1, text);
        sendAndShow(msg);
    }

    public void sendMicrophoneStatus(int type, int freeMicrophone) {
        // The body is empty. The caller's type and freeMicrophone value travel only in the
        // extension.
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, "");
        Map<String, Object> extention = buildExtension();
        extention.put("type", type);
        extention.put("freeMicrophone", freeMicrophone);
        msg.setRemoteExtension(extention);
        setAntiSpamOption(msg, false, 1, "");
        sendAndShow(msg);
    }

    /**
     * Sends with extension type 8. The "ssId" put here writes the same current-user value that
     * buildExtension already stored, and giftId and toSsid go in as longs.
     */
    public void sendGift(String text, String toName, long toSsid, long giftId, String giftUrl) {
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, text);
        Map<String, Object> extention = buildExtension();
        extention.put("type", 8);
        extention.put("giftId", giftId);
        extention.put("imgurl", giftUrl);
        extention.put("toName", toName);
        extention.put("ssId", Sheng.getInstance().getCurrentUser().getSsId());
        extention.put("toSsId", toSsid);
        msg.setRemoteExtension(extention);
        setAntiSpamOption(msg, false, 1, text);
        sendAndShow(msg);
    }

    public void sendSeatBroadcast(int type, String seatUrl, int number, String nickname) {
        // The visible text is "X" followed by the count. For example, number 3 gives the text "X3"
        // and the extension entry numText "3". The caller's type is stored as isAllUser, and the
        // message type is 13.
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, "X" + number);
        Map<String, Object> extention = buildExtension();
        extention.put("type", 13);
        extention.put("isAllUser", type);
        extention.put("imgurl", seatUrl);
        extention.put("numText", number + "");
        extention.put("toName", nickname);
        msg.setRemoteExtension(extention);
        setAntiSpamOption(msg, false, 1, "X" + number);
        sendAndShow(msg);
    }

    /**
     * Sends with extension type 16 and days stored as a string. Unlike the other senders, it sets
     * no anti-spam option on the message.
     */
    public void sendCommodity(String commodityName, String commodityUrl, int days, String nickname, long toSsid) {
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, "");
        Map<String, Object> extention = buildExtension();
        extention.put("type", 16);
        extention.put("commodityName", commodityName);
        extention.put("previewUrl", commodityUrl);
        extention.put("days", days + "");
        extention.put("toName", nickname);
        extention.put("toSsId", toSsid);
        msg.setRemoteExtension(extention);
        sendAndShow(msg);
    }

    /**
     * The content is a fastjson object with the keys "type" and "data". For example, type 1 and
     * data "hi" produce an object holding those two entries, which is stored as a string in the
     * option.
     */
    private void setAntiSpamOption(ChatRoomMessage msg, boolean antiSpam, int type, String data) {
        NIMAntiSpamOption antiSpamOption = new NIMAntiSpamOption();
        antiSpamOption.enable = antiSpam;
        JSONObject antiSpamContent = new JSONObject();
        antiSpamContent.put("type", type);
        antiSpamContent.put("data", data);
        antiSpamOption.content = antiSpamContent.toString();
        msg.setNIMAntiSpamOption(antiSpamOption);
    }

    /**
     * The message is added locally before it is sent, so the sender sees it at once whatever the
     * send result.
     */
    private void sendAndShow(ChatRoomMessage msg) {
        addMessageToList(msg, true);
        sendMessage(msg);
    }

    /**
     * Starts every outgoing extension with the current user's profile fields. adminType and
     * vestRemark are added only when kRoomPresenter and its roomInfoDomain both exist. Callers
     * then put "type" and may overwrite keys such as "nickName" or "ssId".
     */
    private Map<String, Object> buildExtension() {
        Map<String, Object> extention = new HashMap<String, Object>();
        extention.put("ssId", Sheng.getInstance().getCurrentUser().getSsId());
        extention.put("nickName", Sheng.getInstance().getCurrentUser().getNickname());
        extention.put("userPrifileUrl", Sheng.getInstance().getCurrentUser().getProfilePath());
        extention.put("vip", Sheng.getInstance().getCurrentUser().getVip());
        extention.put("vipIcoUrl", Sheng.getInstance().getCurrentUser().getVipIcoUrl());
        extention.put("vipIcoUrl2", Sheng.getInstance().getCurrentUser().getVipIcoUrl2());
        extention.put("vip_valid", Sheng.getInstance().getCurrentUser().getVipIsValid());
        if (kRoomPresenter == null || kRoomPresenter.roomInfoDomain == null)
            return extention;
        extention.put("adminType", kRoomPresenter.roomInfoDomain.getAdminType());
        extention.put("vestRemark", kRoomPresenter.roomInfoDomain.getVestRemark());
        return extention;
    }

    // 接收聊天室消息
    public void onNewMessages(List<ChatRoomMessage> chatRoomMessages) {
        // An empty conversion result returns before any adapter call.
        List<ChatRoomMsgDomain> messages = convertMessages(chatRoomMessages, false);
        if (messages.size() == 0)//如果没有可显示的消息不走更新
            return;
        // After appending, if the list holds more than 300 items, the insert is reported, the
        // oldest 150 are removed and both views always scroll. For example, 290 items plus 20 new
        // ones makes 310: positions 290 to 309 are reported inserted, then 150 are removed,
        // leaving 160. At 300 or fewer, each view scrolls only if it is already near the bottom,
        // so a user reading older messages stays where they are.
        this.messages.addAll(messages);
        if (this.messages.size() > 300) {
            // The insert range uses the size right after appending, before the trim, so that the
            // positions reported are the ones that were actually added.
            adapter.notifyItemRangeInserted(this.messages.size() - messages.size(), messages.size());
            for (int i = 0; i < 150; i++) {
                this.messages.remove(0);
            }
            adapter.notifyItemRangeRemoved(0, 150);
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            secondRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            return;
        } else {
            adapter.notifyItemRangeInserted(this.messages.size() - messages.size(), messages.size());
            if (isNearBottom(recyclerView)) {
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
            if (isNearBottom(secondRecyclerView)) {
                secondRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    // 是否距离底部200像素以内
    public static boolean isNearBottom(RecyclerView recyclerView) {
        // Near the bottom means extent plus offset plus 200 is at least the range. For example,
        // with range 2000 and extent 800, offset 1000 gives 2000, which is true, and offset 900
        // gives 1900, which is false. A null view returns false.
        return recyclerView != null && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() + 200 >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * Keeps input order and only converted msgTypes 0, 3, 5, 8, 14 and 18. That set is narrower
     * than addMessageToList's, which also accepts 15 and 16. The result is a new list, and the
     * input is left unchanged.
     */
    public List<ChatRoomMsgDomain> convertMessages(List<ChatRoomMessage> chatRoomMessages, boolean front) {
        List<ChatRoomMsgDomain> messages = new ArrayList<>();
        for (ChatRoomMessage message : chatRoomMessages) {
            ChatRoomMsgDomain domain = kRoomPresenter.convertMessage(message, front);
            if (domain.getMsgType() == 0
                    || domain.getMsgType() == 3
                    || domain.getMsgType() == 5
                    || domain.getMsgType() == 8
                    || domain.getMsgType() == 14
                    || domain.getMsgType() == 18) {
                // 若是相关类型，才添加
                messages.add(domain);
            }
        }
        return messages;
    }

    /**
     * Removes every "ss" in the account id and then parses the rest as a long. For example,
     * "ss123" gives 123. A null id, or any parse failure such as "ssabc", returns -1.
     */
    public long parseSsId(String accId) {
        long ssId = -1;
        if (accId != null) {
            try {
                ssId = Long.parseLong(accId.replace("ss", ""));
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        return ssId;
    }

    /**
     * A successful mute or unmute shows a matching toast and reloads the online users. In
     * onFailed, code 417 shows an already-done toast and any other code shows a failure toast;
     * neither reloads the users.
     */
    public void setMemberMuted(String account, String roomid, final boolean disableAudio) {
        MemberOption option = new MemberOption(account, roomid);
        NIMClient.getService(ChatRoomService.class).markChatRoomMutedList(disableAudio, option).setCallback(new RequestCallback<ChatRoomMember>() {
            @Override
            public void onSuccess(ChatRoomMember member) {
                if (disableAudio) {
                    showToast("禁言成功");
                } else {
                    showToast("取消禁言成功");
                }

                kRoomPresenter.loadOnlineUsers();
            }

            @Override
            public void onFailed(int code) {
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
     * Only adds the tip to the local list, with extension type 3 and the given extra, and never
     * sends it. It can therefore run before any send path, as enterRoom does.
     */
    public void sendSystemTip(String mesage, int extra) {
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, mesage);
        Map<String, Object> extention = buildExtension();
        extention.put("type", 3);
        extention.put("extra", extra);
        msg.setRemoteExtension(extention);
        addMessageToList(msg, true);
    }

    public void sendBroadcast(String nickname, String vipUrl, String vestRemark, String words) {
        // A local-only message with type 15. The caller's nickname replaces the "nickName" that
        // buildExtension stored.
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, words);
        Map<String, Object> extention = buildExtension();
        extention.put("type", 15);
        extention.put("vipUrl", vipUrl);
        extention.put("vestRemarkBroadCast", vestRemark);
        extention.put("nickName", nickname);
        msg.setRemoteExtension(extention);
        addMessageToList(msg, true);
    }

    /**
     * Sent and shown with type 12. nickName is put again with the same current-user value.
     */
    public void sendVipJoin(String vipUrl, String vipName) {
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, "");
        Map<String, Object> extention = buildExtension();
        extention.put("type", 12);
        extention.put("vipUrl", vipUrl);
        extention.put("nickName", Sheng.getInstance().getCurrentUser().getNickname());
        extention.put("vipName", vipName);
        msg.setRemoteExtension(extention);
        setAntiSpamOption(msg, false, 1, "");
        sendAndShow(msg);
    }

    //表情类型
    public void sendExpression(String imageUrl, String expressionName, String code) {
        // Type 11. toSsId is the sender's own ssId, and the caller's code is stored under
        // "result".
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, "");
        Map<String, Object> extention = buildExtension();
        extention.put("type", 11);
        extention.put("imgurl", imageUrl);
        extention.put("toSsId", Sheng.getInstance().getCurrentUser().getSsId());
        extention.put("expressionName", expressionName);
        extention.put("result", code);
        msg.setRemoteExtension(extention);
        setAntiSpamOption(msg, false, 1, "");
        sendAndShow(msg);
    }

    //静态表情类型
    public void sendStaticExpression(String imageUrl, String expressionName, String code, String staticUrl) {
        // Type 17 carries the same fields as sendExpression plus staticUrl.
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, "");
        Map<String, Object> extention = buildExtension();
        extention.put("type", 17);
        extention.put("imgurl", imageUrl);
        extention.put("toSsId", Sheng.getInstance().getCurrentUser().getSsId());
        extention.put("expressionName", expressionName);
        extention.put("result", code);
        extention.put("staticUrl", staticUrl);
        msg.setRemoteExtension(extention);
        setAntiSpamOption(msg, false, 1, "");
        sendAndShow(msg);
    }

    //表情回调
    public void sendExpressionResult(String expressionName, String code) {
        // Type 14 carries only the expression name and its result code, with no image URLs.
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, "");
        Map<String, Object> extention = buildExtension();
        extention.put("type", 14);
        extention.put("expressionName", expressionName);
        extention.put("result", code);
        msg.setRemoteExtension(extention);
        setAntiSpamOption(msg, false, 1, "");
        sendAndShow(msg);
    }

    //静态表情回调
    public void sendStaticResult(String expressionName, String code, String staticUrl) {
        // Type 18 matches type 14 plus staticUrl.
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, "");
        Map<String, Object> extention = buildExtension();
        extention.put("type", 18);
        extention.put("expressionName", expressionName);
        extention.put("result", code);
        extention.put("staticUrl", staticUrl);
        msg.setRemoteExtension(extention);
        setAntiSpamOption(msg, false, 1, "");
        sendAndShow(msg);
    }

    /**
     * Handles only messages for this room. A notification attachment is sent to one of the member
     * or manager branches. Branches that end in continue skip the type check below; all other
     * attachments fall through to it. Text messages are gathered and passed to onNewMessages
     * together. Custom messages are decoded from their remote extension and sent straight to the
     * view or to kRoomPresenter.
     */
    public class MsgObserve implements Observer<List<ChatRoomMessage>> {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) { // 接收聊天室消息
            if (messages == null || messages.isEmpty()) {
                return;
            }
            List<ChatRoomMessage> filteredMessages = new ArrayList<ChatRoomMessage>(messages.size());
            // Only a text message sets this flag, so onNewMessages runs only when at least one
            // text message arrived in the batch.
            boolean localMessageReceived = false;
            for (ChatRoomMessage message : messages) {
                if (isCurrentRoomMessage(message)) {
                    if (message != null && message.getAttachment() != null && message.getAttachment() instanceof ConnectedAttachment) {
                        // 不处理
                    } else if (message != null && message.getAttachment() != null && message.getAttachment() instanceof DisConnectedAttachment) {
                        // 不处理
                    } else if (message != null && message.getAttachment() != null && message.getAttachment() instanceof SpeakInfoAttachment) {
                        //说话信息
                        SpeakInfoAttachment info = (SpeakInfoAttachment) message.getAttachment();
                        String data = info.getInfo();
                        roomView.onSystemNotice(data);
                    } else if (message != null && message.getAttachment() != null && message.getAttachment() instanceof ChatRoomNotificationAttachment) {

                        ChatRoomNotificationAttachment attachement = (ChatRoomNotificationAttachment) message.getAttachment();
                        if (attachement.getType() == NotificationType.ChatRoomMemberIn) {//当有人进入房间
                            String userId = attachement.getOperator();
                            long ssId = -1;//用户id
                            // The operator id loses its first two characters and the rest is
                            // parsed. For example, "ss1024" gives 1024. An id of two characters or
                            // fewer, or a failed parse, leaves -1. This differs from parseSsId,
                            // which removes every "ss".
                            if (!TextUtils.isEmpty(userId) && userId.length() > 2) {
                                String neededString = userId.substring(2, userId.length());
                                try {
                                    ssId = Long.parseLong(neededString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            try {//获取一些扩展字段
                                Map<String, Object> map = attachement.getExtension();
                                String vipIcoUrl = "";
                                String vipIcoUrl2 = "";
                                String portail = "";
                                String vestRemark = "";
                                String hyRemark = "";
                                String commodityName = "";
                                String dynamicUrl = "";
                                String voiceUrl = "";
                                Object objectVipIcoUrl = map.get("vipIcoUrl");
                                Object objectVipIcoUrl2 = map.get("vipIcoUrl2");
                                Object objectVipIsValid = map.get("vipIsValid");
                                Object objectportail = map.get("profilePath");
                                Object objectvestRemark = map.get("vestRemark");
                                Object objecthyRemark = map.get("hyRemark");
                                Object objectcommodityName = map.get("commodityName");
                                Object objectdynamicUrl = map.get("dynamicUrl");
                                Object objectvoiceUrl = map.get("voiceUrl");
                                // Each missing key becomes "". A value that is present but not a
                                // String throws here and is handled by the fallback catch.
                                vipIcoUrl = null != objectVipIcoUrl ? (String) objectVipIcoUrl : "";
                                vipIcoUrl2 = null != objectVipIcoUrl2 ? (String) objectVipIcoUrl2 : "";
                                portail = null != objectportail ? (String) objectportail : "";
                                vestRemark = null != objectvestRemark ? (String) objectvestRemark : "";
                                hyRemark = null != objecthyRemark ? (String) objecthyRemark : "";
                                commodityName = null != objectcommodityName ? (String) objectcommodityName : "";
                                dynamicUrl = null != objectdynamicUrl ? (String) objectdynamicUrl : "";
                                voiceUrl = null != objectvoiceUrl ? (String) objectvoiceUrl : "";
                                // vipIsValid is unboxed as an int, so a missing key or a value of
                                // another type throws and leads to the blank-field update in the
                                // catch. With vipIsValid 1, an empty vipIcoUrl2 and a vipIcoUrl
                                // such as "a/nn.png", the icon becomes "a/zz.png"; otherwise
                                // vipIcoUrl2 is used as it is. Any other value sends no icon.
                                if (1 == ((int) objectVipIsValid)) {
                                    if (TextUtils.isEmpty(vipIcoUrl2) && !TextUtils.isEmpty(vipIcoUrl)) {
                                        vipIcoUrl = vipIcoUrl.replace("nn.png", "zz.png");
                                        kRoomPresenter.updateMemberInfo(ssId, attachement.getOperatorNick(), vipIcoUrl, true, vestRemark, hyRemark, portail, commodityName, dynamicUrl, voiceUrl);
                                    } else {
                                        kRoomPresenter.updateMemberInfo(ssId, attachement.getOperatorNick(), vipIcoUrl2, true, vestRemark, hyRemark, portail, commodityName, dynamicUrl, voiceUrl);
                                    }
                                } else {
                                    kRoomPresenter.updateMemberInfo(ssId, attachement.getOperatorNick(), "", true, vestRemark, hyRemark, portail, commodityName, dynamicUrl, voiceUrl);
                                }
                            } catch (Exception e) {
                                // Falls back to a row with only the id and nickname, so a member
                                // still shows up when the extension cannot be read.
                                kRoomPresenter.updateMemberInfo(ssId, attachement.getOperatorNick(), "", true, "", "", "", "", "", "");
                            }
                            // After the row update, the room info is refreshed. Then the first
                            // target's account is looked up in pendingExits; a matching callback
                            // is removed from the handler and from the map, so a member who
                            // rejoins before it runs is not reported as having left.
                            kRoomPresenter.refreshRoomInfo();
                            String accid = attachement.getTargets().get(0);
                            if (pendingExits.containsKey(attachement.getTargets().get(0))) {
                                ExitThread exitThread = (ExitThread) pendingExits.get(accid);
                                handler.removeCallbacks(exitThread);
                                pendingExits.remove(accid);
                            }
                            //当有人退出房间
                        } else if (attachement.getType() == NotificationType.ChatRoomMemberExit) {

                            // On member exit, only the room info is refreshed.
                            kRoomPresenter.refreshRoomInfo();
                            if (kRoomPresenter.isSelfOnMic) {
                            }
                            //设置房管时成功
                        } else if (attachement.getType() == NotificationType.ChatRoomManagerAdd) {
                            // Room info is fetched again for any target. If the target is the
                            // current user, a local tip is added, the online users are reloaded
                            // and the type check is skipped. For any other target, the message
                            // falls through to the type check without a user reload.
                            kRoomPresenter.fetchRoomInfo(false);
                            if (attachement.getTargets().get(0)
                                    .equals(Sheng.getInstance().getCurrentUser().getAccId())) {
                                //当被设置为管理员
                                sendSystemTip("您已被设置为管理员", 0);
                                kRoomPresenter.loadOnlineUsers();
                                continue;
                            }
                            //当被取消管理员身份
                        } else if (attachement.getType() == NotificationType.ChatRoomManagerRemove) {
                            // The tip appears only when the target is the current user, but the
                            // online users are reloaded for any target.
                            kRoomPresenter.fetchRoomInfo(false);
                            if (attachement.getTargets().get(0)
                                    .equals(Sheng.getInstance().getCurrentUser().getAccId())) {
                                sendSystemTip("您已被取消管理员身份", 0);
                            }
                            kRoomPresenter.loadOnlineUsers();
                            continue;
                            //当被禁言
                        } else if (attachement.getType() == NotificationType.ChatRoomMemberMuteAdd) {
                            // The mute tip appears only when the current user is the target. The
                            // user list is reloaded either way.
                            if (attachement.getTargets().get(0)
                                    .equals(Sheng.getInstance().getCurrentUser().getAccId())) {
                                sendSystemTip("您已被管理员禁言", 0);
                            }
                            kRoomPresenter.loadOnlineUsers();
                            continue;
                            //当被解除禁言
                        } else if (attachement.getType() == NotificationType.ChatRoomMemberMuteRemove) {

                            // The unmute tip likewise appears only for the current user, and the
                            // list reload runs for any target.
                            if (attachement.getTargets().get(0)
                                    .equals(Sheng.getInstance().getCurrentUser().getAccId())) {
                                sendSystemTip("您已被管理员解除禁言", 0);
                            }
                            kRoomPresenter.loadOnlineUsers();
                            continue;
                            //当有人被踢出房间
                        } else if (attachement.getType() == NotificationType.ChatRoomMemberKicked) {
                            // The kick tip names the first target and the operator, and every
                            // member in the room sees it.
                            sendSystemTip(attachement.getTargetNicks().get(0) + " 被 " + attachement.getOperatorNick() + " 踢出房间", 0);
                            kRoomPresenter.loadOnlineUsers();
                            continue;
                        }
                    }
                    if (message.getMsgType() == MsgTypeEnum.text) {
                        filteredMessages.add(message);
                        localMessageReceived = true;
                    } else if (message.getMsgType() == MsgTypeEnum.custom) {
                        message.getContent();
                        Map<String, Object> map;
                        map = message.getRemoteExtension();
                        if (null != map) {

                            try {
                                // Any missing key or value of the wrong type throws inside this
                                // try and only logs, so that one custom message is dropped.
                                // GIFT_ALL_NO, CHAT_BROADCAST and TIRE_CHANGE each read their own
                                // keys. Every other typeFlag is read as a mic control holding int
                                // ssId and microphoneId.
                                int typeFlag = (int) map.get("typeFlag");
                                if (MsgTextDomian.ControlMsgType.GIFT_ALL_NO.getValue() == typeFlag) {
                                    int crId = (int) map.get("crId");
                                    String roomTitle = (String) map.get("roomTitle");
                                    String nickName = (String) map.get("nickName");
                                    String toNickName = (String) map.get("toNickName");
                                    String giftUrl = (String) map.get("giftUrl");
                                    int giftNum = (int) map.get("giftNum");//赠送的数量
                                    MsgTextDomian textDomian = new MsgTextDomian(0, 0, "", typeFlag, crId, roomTitle, nickName, toNickName, giftUrl, giftNum, "", "", "");
                                    roomView.onMessageReceived(textDomian);
                                } else {
                                    if (MsgTextDomian.ControlMsgType.CHAT_BROADCAST.getValue() == typeFlag) {
                                        String nickName = (String) map.get("nickName");
                                        String vipUrl = (String) map.get("vipIcoUrl2");
                                        String vestRemark = (String) map.get("vestRemark");
                                        String content = (String) map.get("content");
                                        MsgTextDomian textDomian = new MsgTextDomian(0, 0, "", typeFlag, 0, "", nickName, "", "", 0, vipUrl, vestRemark, content);
                                        roomView.onMessageReceived(textDomian);

                                    } else if (MsgTextDomian.ControlMsgType.TIRE_CHANGE.getValue() == typeFlag) {
                                        String ssId = (String) map.get("ssId");
                                        String headdressUrl = (String) map.get("headdressUrl");
                                        // Unlike the final branch, which unboxes ssId as an int,
                                        // this branch reads ssId as a string and parses it.
                                        kRoomPresenter.updateTireDrawable(Long.parseLong(ssId), headdressUrl);
                                    } else {
                                        int ssId = (int) map.get("ssId");
                                        int microphoneId = (int) map.get("microphoneId");
                                        String nickname = (String) map.get("nickname");
                                        MsgTextDomian textDomian = new MsgTextDomian(ssId, microphoneId, nickname, typeFlag, 0, "", "", "", "", 0, "", "", "");
                                        roomView.onMessageReceived(textDomian);

                                    }
                                }

                            } catch (Exception e) {
                                Log.i("receiverMsgError", "messageError");
                            }
                        }
                    }

                }
            }
            // Custom and notification messages never reach here. Only the collected text messages
            // go through conversion and display.
            if (localMessageReceived) {
                onNewMessages(filteredMessages);
            }
        }
    }

    /**
     * When run, it removes its own entry from the outer pendingExits and reports the exit of
     * targetAccount through kRoomPresenter. A member-in notification for the same account cancels
     * it before it runs.
     */
    private class ExitThread implements Runnable {
        RadioChatRoomMessagePresenter presenter;
        private String targetAccount;

        @Override
        public void run() {
            presenter.pendingExits.remove(targetAccount);
            presenter.kRoomPresenter.reportMemberExit(targetAccount);
        }
    }

    /**
     * Ignores status changes for other rooms. On NET_BROKEN it shows a toast. Every event for this
     * room logs the enter error code and the status name, and UNLOGIN logs the error code once
     * more when roomInfoLoaded is true.
     */
    public class OnlineObserver implements Observer<ChatRoomStatusChangeData> {

        @Override
        public void onEvent(ChatRoomStatusChangeData data) {
            if (data.roomId.equals(roomId)) {
                if (data.status == StatusCode.CONNECTING) {
                } else if (data.status == StatusCode.LOGINING) {
                } else if (data.status == StatusCode.LOGINED) {
                } else if (data.status == StatusCode.UNLOGIN) {
                    if (roomInfoLoaded) {
                        Log.d("NIM", "chat room enter error code:" + NIMClient.getService(ChatRoomService.class).getEnterErrorCode(roomId));
                    }
                } else if (data.status == StatusCode.NET_BROKEN) {
                    showToast("当前网络不可用");
                }

                Log.d("NIM", "chat room enter error code:" + NIMClient.getService(ChatRoomService.class).getEnterErrorCode(roomId));
                Log.i("NIM", "chat room online status changed to " + data.status.name());
            }
        }

    }

    /**
     * Incoming audio messages for this room are added only once their attachment is transferred
     * and has a non-empty local path. They then take the same onNewMessages path as text, which is
     * why MsgObserve collects only text messages.
     */
    public class StatusObserver implements Observer<ChatRoomMessage> {

        @Override
        public void onEvent(ChatRoomMessage message) {
            if (isCurrentRoomMessage(message)) {
                if (message.getDirect() == MsgDirectionEnum.In && message.getMsgType() == MsgTypeEnum.audio) {//判断是否接收
                    if (message.getAttachStatus() == AttachStatusEnum.transferred && !TextUtils.isEmpty(((AudioAttachment) message.getAttachment()).getPath())) {
                        List<ChatRoomMessage> messages = new ArrayList<>();
                        messages.add(message);
                        onNewMessages(messages);
                    }
                }

            }

        }
    }

    /**
     * Parses the notification content as JSON and acts only when its "roomid" equals roomId.
     * Commands 3, 4, 6, 7, 8 and 10 go to the view or to kRoomPresenter. Commands 1 and 2, and any
     * other value, do nothing. A JSONException is only printed.
     */
    public class NotifyObserver implements Observer<CustomNotification> {
        @Override
        public void onEvent(CustomNotification customNotification) {

            if (customNotification != null) {
                String content = customNotification.getContent();
                String fromAccount = customNotification.getSessionId();
                JSONObject jsonObject = null;

                try {
                    jsonObject = JSONObject.parseObject(content);
                    String roomid = jsonObject.getString("roomid");
                    // A missing "roomid" is null, which never equals roomId, so the notification
                    // is ignored.
                    if (!roomId.equals(roomid)) {
                    } else {
                        // fastjson's getIntValue returns 0 for a missing key, and no command
                        // branch handles 0.
                        int commond = jsonObject.getIntValue("command");
                        if (commond == 1) {
                        } else if (commond == 3) {
                            //禁麦
                            int index = jsonObject.getIntValue("seatNum");
                            roomView.onMuteChanged(index);
                        } else if (commond == 2) {
                        } else if (commond == 4) {
                            //角色转变
                            int index = jsonObject.getIntValue("seatNum");
                            roomView.onRoleChanged(index);
                        } else if (commond == 6) {
                            int index = jsonObject.getIntValue("seatNum");
                            int flag = jsonObject.getIntValue("muteInfo");
                            // The view receives the seat number, the mute flag and the loginKey
                            // string together.
                            String contentJson = jsonObject.getString("loginKey");
                            roomView.onMessageError(index, flag, contentJson);
                        } else if (commond == 7) {
                            //清屏
                            roomView.clearMessages();
                        } else if (commond == 8) {
                            //踢出房间的人
                            int index = jsonObject.getIntValue("seatNum");
                            roomView.onKicked(index);
                        } else if (commond == 10) {
                            int index = jsonObject.getIntValue("seatNum");
                            kRoomPresenter.showInviteDialog(index);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
