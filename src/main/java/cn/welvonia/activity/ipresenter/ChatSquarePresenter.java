/*
 * Runs the public chat square: a backend call supplies the square's chat room id, the NIM chat
 * room service enters that room, recent history fills a shared message list, and a RecyclerView
 * adapter renders that same list. Incoming messages reach the list through three observers, which
 * the caller must attach with registerObservers. Each send method builds a remote extension and an
 * anti-spam option, adds the message locally, then sends it. Adapter callbacks handle audio
 * playback, copying and red packets; a password red packet checks a target room and launches a
 * radio or group room activity, and a finished voice recording is sent as an audio message.
 */
package cn.welvonia.activity.ipresenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSHBDetailActivity;
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.activity.dialog.YYSReceiveHBDialog;
import cn.welvonia.adapter.ChatSquareListAdapter;
import cn.welvonia.business.MessageAudioControl;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.GiftBannerBean;
import cn.welvonia.domain.HBDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.MsgTextDomian;
import cn.welvonia.domain.SSSquareModelDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.domain.HBAttachment;
import cn.welvonia.im.domain.HBPasswordAttachment;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IHBServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.ToastWiget;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天大厅的presenter
 */
public class ChatSquarePresenter extends BasePresnter {
    /**
     * Used as the log tag by the sendMessage callbacks.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Empty until loadSquareRoom sets it. enterRoom refuses a blank id, and isCurrentRoomMessage
     * compares session ids against it, so every observer drops messages until it is set.
     */
    public String chatRoomId = "";
    /**
     * Set to true only after a successful enterRoom. It is read only in the UNLOGIN branch of
     * onlineStatusObserver.
     */
    private boolean roomEntered = false; // 当前登录的用户是否在房间中
    /**
     * The constructor hands this same list object to the adapter, so any change here changes what
     * the adapter shows. Each change must be followed by a notify call on listAdapter.
     */
    private List<IMMessage> messages; // 房间对应的消息列表
    private ChatSquareListAdapter listAdapter;
    private IChatSquareView view;
    private RecyclerView recyclerView;
    private UserDomain currentUser;
    private MessageAudioControl audioControl;
    /**
     * Holds the uuid of the audio message now playing. togglePlayAudio compares against it, and
     * the adapter reads it through getCurPlayMsgId. It starts empty, so the first tap on an audio
     * item takes the play branch.
     */
    private String playingMsgId = "";
    private Activity hostActivity;
    /**
     * Codes posted to uiHandler. msgCodeInit triggers nothing, while msgCodeRefresh and
     * msgCodeStop both refresh the whole adapter.
     */
    private final int msgCodeInit = 1001;
    private final int msgCodeRefresh = 1002;
    private final int msgCodeStop = 1003;
    private AlertDialog enterDialog = null;
    /**
     * Set by joinRoomWithToken before checkAndEnterRoom or fetchRoomAndEnter runs. It decides
     * whether the progress dialog is dismissed, the is_reload_data extra, and whether
     * enterChatRoom returns early.
     */
    private boolean reloadData = false;
    /**
     * Kept from joinRoomWithToken so that every room activity launched later carries it as
     * room_hbToken.
     */
    private String hbToken;
    Observer<CustomNotification> customNotifyObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            if (message != null) {
                message.getContent();
                message.getSessionId();
            }
        }
    };
    /**
     * Called on message status changes. An incoming audio message joins the list only when its
     * status event reports the attachment as transferred and a local path exists, so the audio
     * item can be played from that path.
     */
    private Observer<ChatRoomMessage> msgStatusObserver = new Observer<ChatRoomMessage>() {
        @Override
        public void onEvent(ChatRoomMessage message) {
            if (isCurrentRoomMessage(message)) {
                if (message.getDirect() == MsgDirectionEnum.In
                        && message.getMsgType() == MsgTypeEnum.audio
                        && message.getAttachStatus() == AttachStatusEnum.transferred) {
                    // The cast relies on the audio type check just above.
                    AudioAttachment attachment = (AudioAttachment) message.getAttachment();
                    if (!TextUtils.isEmpty(attachment.getPath())) {
                        List<ChatRoomMessage> messageList = new ArrayList<>();
                        messageList.add(message);
                        appendMessages(messageList);
                    }
                }
            }
        }
    };
    /**
     * Acts only on status changes for this room. Connecting and logging-in states need no
     * handling, UNLOGIN after a successful entry logs the enter error code, and NET_BROKEN shows a
     * network toast.
     */
    private Observer<ChatRoomStatusChangeData> onlineStatusObserver = new Observer<ChatRoomStatusChangeData>() {
        @Override
        public void onEvent(ChatRoomStatusChangeData statusData) {
            String roomId = statusData.roomId;
            if (roomId.equals(chatRoomId)) {
                if (statusData.status == StatusCode.CONNECTING || statusData.status == StatusCode.LOGINING
                        || statusData.status == StatusCode.LOGINED) {
                    // 连接或登录中，无需处理
                } else if (statusData.status == StatusCode.UNLOGIN) {
                    if (roomEntered) {
                        ChatRoomService service = NIMClient.getService(ChatRoomService.class);
                        int errorCode = service.getEnterErrorCode(chatRoomId);
                        Log.d("NIM", "chat room enter error code:" + errorCode);
                    }
                } else if (statusData.status == StatusCode.NET_BROKEN) {
                    showToast("当前网络不可用");
                }

                // This runs for every status change of this room, including the connecting states,
                // so each change logs the error code and the status name.
                ChatRoomService service = NIMClient.getService(ChatRoomService.class);
                int errorCode = service.getEnterErrorCode(chatRoomId);
                Log.d("NIM", "chat room enter error code:" + errorCode);
                Log.i("NIM", "chat room online status changed to " + statusData.status.name());
            }
        }
    };
    /**
     * Handles only messages for the current room. Text, image and red-packet custom messages go
     * into the list. Other custom messages never enter the list and can only raise a gift banner. Audio and
     * other types are dropped here; audio arrives through msgStatusObserver.
     */
    private Observer<List<ChatRoomMessage>> receiveMessageObserver = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            // A null or empty batch returns before anything is built.
            if (messages == null || messages.isEmpty()) {
                return;
            }

            /**
             * 收到消息
             */
            List<ChatRoomMessage> appendList = new ArrayList<>(messages.size());
            // This also marks that appendList is non-empty, so appendMessages is called only when
            // at least one message was kept.
            boolean needScrollToBottom = false;
            for (ChatRoomMessage message : messages) {
                if (isCurrentRoomMessage(message)) {
                    MsgTypeEnum msgType = message.getMsgType();
                    if (msgType == MsgTypeEnum.text || msgType == MsgTypeEnum.image) {
                        appendList.add(message);
                        needScrollToBottom = true;
                    } else if (msgType == MsgTypeEnum.custom) {

                        /**
                         * 红包消息处理
                         */
                        MsgAttachment msgAttachment = message.getAttachment();

                        // Red packets of both kinds, ordinary and password, are kept as list
                        // items.
                        if (msgAttachment instanceof HBAttachment
                                || msgAttachment instanceof HBPasswordAttachment) {
                            appendList.add(message);
                            needScrollToBottom = true;
                        } else {

                            /**
                             * 礼物消息处理
                             */
                            String content = message.getContent();

                            // The casts below throw when a key is missing or holds another type:
                            // unboxing null throws NullPointerException, and a wrong type throws
                            // ClassCastException. The catch logs the error and goes on, so one
                            // malformed gift message does not stop the rest of the batch.
                            Map<String, Object> map = message.getRemoteExtension();
                            if (map != null) {
                                try {
                                    int typeFlag = (Integer) map.get("typeFlag");
                                    if (MsgTextDomian.ControlMsgType.GIFT_ALL_NO.getValue() == typeFlag) {
                                        int crId = (Integer) map.get("crId");
                                        String roomTitle = (String) map.get("roomTitle");
                                        String nickName = (String) map.get("nickName");
                                        String toNickName = (String) map.get("toNickName");
                                        String giftUrl = (String) map.get("giftUrl");
                                        int giftNum = (int) map.get("giftNum");

                                        // The banner uses the fixed values 1 and 0 shown here.
                                        // Every other field is copied from the remote extension,
                                        // and giftNum becomes a string.
                                        GiftBannerBean bannerBean = new GiftBannerBean();
                                        bannerBean.setAnimType(1);
                                        bannerBean.setIsAllUser(0);
                                        bannerBean.setCrId(crId);
                                        bannerBean.setRoomTitle(roomTitle);
                                        bannerBean.setGiftUrl(giftUrl);
                                        bannerBean.setGiftNum(giftNum + "");
                                        bannerBean.setName(nickName);
                                        bannerBean.setToName(toNickName);
                                        // The banner is shown for each matching message on its
                                        // own, even when no list item is added.
                                        view.showGiftBanner(bannerBean);
                                    }
                                } catch (Exception e) {
                                    Log.i("receiverMsgError", "messageError");
                                }
                            }
                        }

                    }
                }
            }

            if (needScrollToBottom) {
                appendMessages(appendList);
            }
        }
    };
    /**
     * new Handler() binds to the Looper of the thread that constructs the presenter.
     * togglePlayAudio posts msgCodeStop here, including from the onPlayEnd callback, so the
     * adapter refresh runs through this handler's queue.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == msgCodeInit) {

            } else if (msg.what == msgCodeRefresh || msg.what == msgCodeStop) {
                listAdapter.notifyDataSetChanged();
            }
        };
    };

    /**
     * Orders messages by time, oldest first.
     */
    private static Comparator<IMMessage> messageTimeComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareTime((IMMessage) o1, (IMMessage) o2);
        }

        public int compareTime(IMMessage message1, IMMessage message2) {
            long time1 = message1.getTime();
            long time2 = message2.getTime();
            // The difference is reduced to its sign rather than cast to int, because a cast could
            // overflow. For example, a difference of 3,000,000,000 ms cast to int becomes negative
            // and would give the wrong order.
            long diff = time1 - time2;
            return diff == 0 ? 0 : (diff < 0 ? -1 : 1);
        }
    };
    
    /**
     * Shared by showKickDialog and MyCountdown: onTick writes to countdownText, and onFinish
     * dismisses countdownDialog and clears the field.
     */
    private AlertDialog countdownDialog;
    private TextView countdownText;
    
    /**
     * The adapter gets the same messages list and is attached to the RecyclerView at once, so
     * later list changes render through it. The constructor does not register observers; the
     * caller calls registerObservers(true) and later registerObservers(false).
     */
    public ChatSquarePresenter(Activity ctx, IChatSquareView view, RecyclerView recyclerView) {
        super(ctx);
        this.hostActivity = ctx;
        this.messages = new ArrayList<>();
        this.view = view;
        this.recyclerView = recyclerView;
        this.currentUser = Sheng.getInstance().getCurrentUser();
        this.audioControl = MessageAudioControl.getInstance(ctx);
        this.listAdapter = new ChatSquareListAdapter(activity, messages);
        this.listAdapter.setChatActionListener(new ChatAdapterListener());
        this.listAdapter.setOnNickNameLongClickListener(new ChatSquareListAdapter.OnNickNameLongClickListener() {
            @Override
            public void onNickNameLongClick(String nickName) {
                // A long press on a nickname passes the nickname to view.insertMention.
                if (view != null) {
                    view.insertMention(nickName);
                }
            }
        });
        this.recyclerView.setAdapter(listAdapter);
    }

    /**
     * Only stops audio playback. Observers are detached separately through
     * registerObservers(false).
     */
    public void release() {
        if (audioControl != null) {
            audioControl.stop();
        }
    }

    public void refreshList() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The same flag goes to all three NIM observer registrations: true attaches them and false
     * detaches them. The flag must be false on teardown, or the service keeps calling observers
     * that hold this presenter.
     */
    public void registerObservers(boolean register) {
        NIMClient.getService(ChatRoomServiceObserver.class)
                .observeOnlineStatus(onlineStatusObserver, register);
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(
                receiveMessageObserver, register);
        NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(msgStatusObserver,
                register);
    }

    /**
     * Both conditions must hold: the session type must be ChatRoom and the session id must equal
     * chatRoomId. A null session id returns false.
     */
    public boolean isCurrentRoomMessage(ChatRoomMessage message) {
        return message.getSessionType() == SessionTypeEnum.ChatRoom
                && message.getSessionId() != null && message.getSessionId().equals(chatRoomId);
    }

    /**
     * Adds at the end, scrolls to the last item and notifies the inserted range.
     */
    public void appendMessages(List<ChatRoomMessage> chatRoomMessages) {
        // The old size is captured before the add, so notifyItemRangeInserted gets the first new
        // index. For example, 10 existing messages plus 2 new ones give start 10, count 2, and a
        // scroll to position 11. Callers pass non-empty lists.
        int start = messages.size();
        messages.addAll(chatRoomMessages);
        recyclerView.smoothScrollToPosition(messages.size() - 1);
        listAdapter.notifyItemRangeInserted(start, chatRoomMessages.size());
    }

    /** 进入公聊厅 **/
    public void enterRoom() {
        // This branch is reached when enterRoom runs before loadSquareRoom has set an id.
        if (StringUtils.isBlank(chatRoomId)) {
           showToast("无法进入公聊广场，请尝试重新进入");
            return;
        }
        EnterChatRoomData data = new EnterChatRoomData(chatRoomId);

        // The VIP fields travel as the notify extension of the enter request.
        UserDomain mUserDomain = Sheng.getInstance().getCurrentUser();
        Map<String, Object> extension = new HashMap<>();
        extension.put("vipIcoUrl", mUserDomain.getVipIcoUrl());
        extension.put("vipIcoUrl2", mUserDomain.getVipIcoUrl2());
        extension.put("vipIsValid", mUserDomain.getVipIsValid());
        data.setNotifyExtension(extension);

        NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onEnterResult((EnterChatRoomResultData) o);
                    }

                    // Entry marks the room as entered, then loads history. It also stores this
                    // presenter in the room temp cache, where other code can reach it.
                    public void onEnterResult(EnterChatRoomResultData result) {
                        roomEntered = true;
                        // 请求房间历史消息
                        loadHistory();
                        Sheng.getRoomTempCache().setChatSquarePresenter(ChatSquarePresenter.this);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 13003 shows the blacklist toast and 404 a plain failure toast. Any
                        // other code is appended to the error toast.
                        if (code == 13003) {
                            ToastWiget.show("你已被房主拉入黑名单，暂时不能进入！");
                        } else if (code == 404) {
                            ToastWiget.show("进入房间失败");
                        } else {
                            ToastWiget.show("进入房间异常" + code);
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        ToastWiget.show("进入房间异常");

                    }
                });
    }

    /**
     * 加载聊天记录
     */
    private void loadHistory() {
        // Only the types in this enums array are requested from the service.
        MsgTypeEnum[] enums = { MsgTypeEnum.text, MsgTypeEnum.audio, MsgTypeEnum.image, MsgTypeEnum.custom };
        int[] values = { MsgTypeEnum.text.getValue(), MsgTypeEnum.audio.getValue(),
                MsgTypeEnum.custom.getValue() };
        // Pulls at most 30 messages older than now, of text, audio, image and custom types.
        long time = System.currentTimeMillis();
        NIMClient
                .getService(ChatRoomService.class)
                .pullMessageHistoryExType(chatRoomId, time, 30, QueryDirectionEnum.QUERY_OLD, enums)
                .setCallback(new RequestCallbackWrapper() {
                    @Override
                    public void onResult(int code, Object result, Throwable exception) {
                        onHistoryResult(code, (List<com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage>) result,
                                exception);
                    }

                    public void onHistoryResult(
                            int code,
                            List<com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage> result,
                            Throwable exception) {
                        // A null result leaves the list as it was, and the code and exception are
                        // not examined.
                        if (result != null) {
                            List<ChatRoomMessage> temp = new ArrayList<ChatRoomMessage>();
                            for (int i = 0; i < result.size(); i++) {
                                ChatRoomMessage chatRoomMessage = result.get(i);
                                MsgTypeEnum msgTypeEnum = chatRoomMessage.getMsgType();
                                // Unlike receiveMessageObserver, audio is accepted here directly.
                                // Custom messages other than red packets are dropped here rather
                                // than turned into gift banners.
                                if (isCurrentRoomMessage(chatRoomMessage)) {
                                    if (msgTypeEnum == MsgTypeEnum.text
                                            || msgTypeEnum == MsgTypeEnum.audio || msgTypeEnum == MsgTypeEnum.image) {
                                        temp.add(chatRoomMessage);
                                    } else if (msgTypeEnum == MsgTypeEnum.custom
                                            && (chatRoomMessage.getAttachment() instanceof HBAttachment || chatRoomMessage
                                                    .getAttachment() instanceof HBPasswordAttachment)) {
                                        temp.add(chatRoomMessage);
                                    }
                                }
                            }
                            // The batch is reversed before it replaces the list, so its order is
                            // the opposite of the order the service returned. Live messages are
                            // then appended after it.
                            Collections.reverse(temp);
                            setMessages(temp);
                        }
                    }
                });
    }

    /**
     * The list is cleared and refilled in place, not replaced, because the adapter holds this same
     * list object.
     */
    public void setMessages(List<ChatRoomMessage> chatRoomMessages) {
        messages.clear();
        messages.addAll(chatRoomMessages);
        listAdapter.notifyDataSetChanged();
        scrollToLatest();
    }

    public void setCurPlayMsgId(String curMsgId) {
        playingMsgId = curMsgId;
    }

    /** 发送文本消息 **/
    public void sendText(String content) {
        // Only plain text has anti-spam enabled (true, type 1 with the text as data). Every other
        // send method passes false.
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(chatRoomId,
                content);
        message.setRemoteExtension(buildRemoteExtension());
        applyAntiSpamOption(message, true, 1, content);
        addAndSend(message);
    }

    /** 发送图片消息 **/
    public void sendImage(String path) {
        // hideSoftInput runs even when the file does not exist. In that case no message is
        // built or sent.
        view.hideSoftInput();
        File file = new File(path);
        if (file.exists()) {
            ChatRoomMessage message = null;
            message = ChatRoomMessageBuilder.createChatRoomImageMessage(chatRoomId, file,
                    file.getName());
            message.setRemoteExtension(buildRemoteExtension());
            // Images use anti-spam type 2, with the file path as data.
            applyAntiSpamOption(message, false, 2, path);
            addAndSend(message);
        }
    }

    /** 发送特殊文本消息 **/
    public void sendTypedText(String content) {
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(chatRoomId,
                content);
        Map<String, Object> map = buildRemoteExtension();
        // Adds "type" = "202" to the extension. Apart from that and the disabled anti-spam flag,
        // this works like sendText.
        map.put("type", "202");
        message.setRemoteExtension(map);
        applyAntiSpamOption(message, false, 1, content);
        addAndSend(message);
    }

    /** 发送音频消息 **/
    public void sendAudio(File audioFile, long duration) {
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomAudioMessage(chatRoomId,
                audioFile, duration);
        message.setRemoteExtension(buildRemoteExtension());
        // Audio carries an empty data string in its anti-spam content.
        applyAntiSpamOption(message, false, 1, "");
        addAndSend(message);
    }

    /** 发送红包消息 **/
    public void sendHbMessage(long hbId, String token) {
        // The attachment carries the red packet id and token. Receivers keep it as a list item
        // through the HBAttachment check.
        HBAttachment attachment = new HBAttachment(hbId, token);
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(chatRoomId,
                attachment);
        message.setRemoteExtension(buildRemoteExtension());
        applyAntiSpamOption(message, false, 1, "");
        addAndSend(message);
    }

    /**
     * An empty list is skipped, and any exception from the view's scroll is swallowed.
     */
    public void scrollToLatest() {
        if (messages.size() > 0) {
            try {
                view.scrollToMessage(messages.size() - 1);
            } catch (Exception e) {
            }

        }
    }

    /**
     * 设置反垃圾较验
     */
    private void applyAntiSpamOption(ChatRoomMessage message, boolean antiSpam, int type,
            String originText) {
        // The content is a JSON object with keys type and data. For example, sendText("hi") gives
        // enable true with type 1 and data "hi".
        NIMAntiSpamOption option = new NIMAntiSpamOption();
        option.enable = antiSpam;
        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("data", originText);

        option.content = object.toString();
        message.setNIMAntiSpamOption(option);
    }

    /**
     * 添加并发送消息
     */
    private void addAndSend(ChatRoomMessage message) {
        // The message joins the list before sending, so it appears at once. A failed send is only
        // logged and the message stays in the list.
        addLocalMessage(message, true);
        sendMessage(message);
    }

    /**
     * The scrollToBottom argument is not read. The method always scrolls to the last item and
     * refreshes the whole adapter.
     */
    private void addLocalMessage(ChatRoomMessage message, boolean scrollToBottom) {
        messages.add(message);
        recyclerView.smoothScrollToPosition(messages.size() - 1);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as addLocalMessage, but any exception is swallowed.
     */
    public void addMessage(ChatRoomMessage chatRoomMessage, boolean scrollToBottom) {
        try {
            messages.add(chatRoomMessage);
            recyclerView.smoothScrollToPosition(messages.size() - 1);
            listAdapter.notifyDataSetChanged();

        } catch (Exception e) {
        }
    }

    /** 发送消息 **/
    public void sendMessage(ChatRoomMessage message) {

        ChatRoomService service = NIMClient.getService(ChatRoomService.class);
        // false marks this as a first send, not a resend.
        service.sendMessage(message, false).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                onSendSuccess((Void) o);
            }

            public void onSendSuccess(Void result) {
                Log.d(tag, "消息发送成功");
            }

            @Override
            public void onFailed(int code) {
                Log.d(tag, "消息发送失败 code:" + code);
            }

            @Override
            public void onException(Throwable throwable) {
                Log.d(tag, "消息发送异常");
            }
        });
    }

    /**
     * 构造扩展消息
     */

    private Map<String, Object> buildRemoteExtension() {
        // A new map is built on each call, so sendTypedText can add its type key without affecting
        // other messages. familyid and familyname are fixed to "-1" and "".
        UserDomain userInfo = Sheng.getInstance().getCurrentUser();

        Map<String, Object> map = new HashMap<>();
        map.put("nickName", userInfo.getNickname());
        map.put("ssId", userInfo.getSsId());
        map.put("userPrifileUrl", userInfo.getProfilePath());
        map.put("vip", userInfo.getVip());
        map.put("vipIcoUrl", userInfo.getVipIcoUrl());
        map.put("vipIcoUrl2", userInfo.getVipIcoUrl2());
        map.put("vip_valid", userInfo.getVipIsValid());
        map.put("familyid", "-1");
        map.put("familyname", "");
        return map;

    }

    /***
     * 打开红包
     *
     * @param redPacketId
     */
    private void openRedPacket(long redPacketId) {
        // Fetches the red packet detail and then picks the UI from it. The outcome is stored in
        // AppConfig under the packet id as key, and the adapter is refreshed afterwards.
        IHBServiceImpl.getInstance().queryRedPacketDetail(redPacketId, new ICommonListener() {

            @Override
            public void onError(Exception e) {
                showToast("红包领取失败");
            }

            @Override
            public void onSuccess(Object obj) {
                onRedPacketDetail((HBDomain) obj);
            }

            public void onRedPacketDetail(HBDomain domain) {
                if (domain != null) {
                    int receiveState = domain.getReceiveState();
                    int isOverFlag = domain.getState();
                    // 是否领取
                    if (receiveState == -1) {
                        Intent intent = new Intent(hostActivity, YYSHBDetailActivity.class);
                        intent.putExtra("hb_detail_hbId", redPacketId);
                        hostActivity.startActivity(intent);
                        AppConfig.setLongByKey(redPacketId + "", -4);
                    } else if (isOverFlag == -2) {
                        YYSReceiveHBDialog pool = new YYSReceiveHBDialog(hostActivity, redPacketId);
                        pool.setHBRecord(domain);
                        pool.show();
                        AppConfig.setLongByKey(redPacketId + "", -2);
                    } else if (isOverFlag == -1 || isOverFlag == -3) {
                        YYSReceiveHBDialog pool = new YYSReceiveHBDialog(hostActivity, redPacketId);
                        pool.setHBWithout(domain);
                        pool.show();
                        AppConfig.setLongByKey(redPacketId + "", isOverFlag);
                    } else {
                        showToast("红包领取失败");
                    }
                    listAdapter.notifyDataSetChanged();
                } else {
                    showToast("红包领取失败");
                }
            }
        });

    }

    /**
     * 根据房间id 加入口令红包的房间
     *
     * @param roomId
     * @param token
     */
    public void joinRoomWithToken(long roomId, String token) {
        // The room id comes from the red packet click, and the token becomes hbToken.
        this.hbToken = token;
        String crId = String.valueOf(roomId);
        String channelName = Sheng.getRoomTempCache().getChannelName();
        String cachedRoomId = Sheng.getRoomTempCache().getRoomId();

        // With no cached room id, the room is checked and reloaded. With a cached id, a channel
        // name containing "onesheng" or a different room id posts event 9006 and also reloads.
        // Otherwise, for example cached "88" and crId "88", the room is fetched directly with
        // reloadData false.
        if (StringUtils.isNotEmpty(cachedRoomId)) {
            if (channelName.contains("onesheng") || !crId.equals(cachedRoomId)) {
                reloadData = true;
                MessageEvent messageEvent = new MessageEvent(9006);
                EventBus.getDefault().post(messageEvent);
                checkAndEnterRoom(crId);
            } else {
                reloadData = false;
                fetchRoomAndEnter(crId);
            }
        } else {
            reloadData = true;
            checkAndEnterRoom(crId);
        }
    }

    /**
     * 拉取房间信息并进入房间
     */
    @SuppressWarnings("unchecked")
    public void fetchRoomAndEnter(final String crId) {
        // The room detail picks the mic list type: showType "assign_order" gives 2, and anything
        // else, or a null detail, gives 1. The mic list then launches the radio activity for
        // "radio_station" and the group activity otherwise.
        IChatRoomServiceImpl.getInstance().queryRoomDetail(crId, new ICommonListener() {

            @Override
            public void onSuccess(Object obj) {
                onRoomInfoLoaded((ChatRoomInfoDomain) obj);
            }

            public void onRoomInfoLoaded(final ChatRoomInfoDomain chatRoomInfoDomain) {
                int type = 1;
                if (chatRoomInfoDomain != null) {
                    type = "assign_order".equals(chatRoomInfoDomain.getShowType()) ? 2 : 1;
                }
                IChatRoomServiceImpl.getInstance().queryMicList(crId, type,
                        new ICommonListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                onMicListLoaded((List<ChatRoomMicPhoneDomain>) obj);

                            }

                            public void onMicListLoaded(List<ChatRoomMicPhoneDomain> mianPhoneList) {
                                // Only checkAndEnterRoom shows the progress dialog, and it runs
                                // only when reloadData is true, so only that path dismisses it
                                // here.
                                if (reloadData) {
                                    DialogUtils.dismissProgress();
                                }
                                if (chatRoomInfoDomain != null // 电台
                                        && "radio_station".equals(chatRoomInfoDomain
                                                .getShowType())) {
                                    Intent intent = new Intent();
                                    intent.putExtra("is_reload_data", reloadData);
                                    intent.putExtra("chatroomid", crId);
                                    if (!TextUtils.isEmpty(hbToken)) {
                                        intent.putExtra("room_hbToken", hbToken);
                                    }
                                    // The mic list is passed as a Serializable extra; the launched
                                    // activity receives its data through these extras.
                                    intent.putExtra("onmicdata_list", (Serializable) mianPhoneList);
                                    intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("is_reload_data", reloadData);
                                    intent.putExtra("chatroomid", crId);
                                    if (!TextUtils.isEmpty(hbToken)) {
                                        intent.putExtra("room_hbToken", hbToken);
                                    }
                                    intent.putExtra("onmicdata_list", (Serializable) mianPhoneList);
                                    intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                                    context.startActivity(intent);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // If the mic list fails, the same activity still opens, but with
                                // is_reload_data false and no mic list extra.
                                if (reloadData) {
                                    DialogUtils.dismissProgress();
                                }
                                if (chatRoomInfoDomain != null // 电台
                                        && "radio_station".equals(chatRoomInfoDomain
                                                .getShowType())) {
                                    Intent intent = new Intent();
                                    intent.putExtra("is_reload_data", false);
                                    intent.putExtra("chatroomid", crId);
                                    if (!TextUtils.isEmpty(hbToken)) {
                                        intent.putExtra("room_hbToken", hbToken);
                                    }
                                    intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("is_reload_data", false);
                                    intent.putExtra("chatroomid", crId);
                                    if (!TextUtils.isEmpty(hbToken)) {
                                        intent.putExtra("room_hbToken", hbToken);
                                    }
                                    intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                                    context.startActivity(intent);
                                }
                            }

                        });

            }

            @Override
            public void onError(Exception e) {
                // If the room detail fails, the group activity always opens with is_reload_data
                // false, because no show type is known.
                if (reloadData) {
                    DialogUtils.dismissProgress();
                }
                Intent intent = new Intent();
                intent.putExtra("is_reload_data", false);
                intent.putExtra("chatroomid", crId);
                if (!TextUtils.isEmpty(hbToken)) {
                    intent.putExtra("room_hbToken", hbToken);
                }
                intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     *
     * 检查是否可以进入房间
     *
     * @param crId
     */
    private void checkAndEnterRoom(final String crId) {
        // The progress dialog shown here is closed by every branch below or, on the enter paths,
        // by enterChatRoom's failure callbacks or by fetchRoomAndEnter.
        DialogUtils.showProgress(context, "正在进入房间~");
        IChatRoomServiceImpl.getInstance().queryRoomDetail(crId, new ICommonListener() {

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgress();
            }

            @Override
            public void onSuccess(Object obj) {
                onRoomDetailLoaded((ChatRoomInfoDomain) obj);
            }

            public void onRoomDetailLoaded(ChatRoomInfoDomain domain) {
                if (domain != null) {
                    /**
                     * 普通陪聊厅是否关闭
                     */
                    domain.setSingChatRoom(false);
                    Sheng.getRoomTempCache().setChatRoomInfoDomain(domain);
                    Sheng.getRoomTempCache().setYunxinId(domain.getNeteaseChatId() + "");
                    // A room whose state is not 1 counts as closed, but its owner, whose ssId
                    // matches the current user's, may still enter.
                    if ((domain.getState() != 1)
                            && domain.getSsId() != Sheng.getInstance().getCurrentUser().getSsId()) {
                        DialogUtils.dismissProgress();
                        if (TextUtils.isEmpty(domain.getRoomTitle())) {
                            ToastWiget.show("该房间已关闭,请去其他房间逛逛吧~");
                        } else {
                            ToastWiget.show("房间" + domain.getRoomTitle() + "已关闭,请去其他房间逛逛吧~");
                        }
                    } else {
                        // An empty logged-in ssid skips the capacity and kick checks and enters
                        // directly.
                        if (StringUtils.isEmpty(AppConfig.getLoginUserSsid())) {
                            enterChatRoom(String.valueOf(domain.getCrId()),
                                    String.valueOf(domain.getNeteaseChatId()), reloadData, domain);
                        } else if (domain.getType() == 0
                                && domain.getOnlineNum() >= domain.getPersonalRoomMaxNum()
                                && domain.getAdminType() == 0) {
                            DialogUtils.dismissProgress();
                            ToastWiget.show("该房间已满员，请稍后再试");
                        } else {
                            if (domain != null && domain.getIsKickUser() <= 0) {
                                DialogUtils.dismissProgress();
                                enterChatRoom(String.valueOf(domain.getCrId()),
                                        String.valueOf(domain.getNeteaseChatId()), reloadData,
                                        domain);
                            } else if (domain != null && domain.getIsKickUser() > 0) {
                                DialogUtils.dismissProgress();
                                // A getIsKickUser() value above 0 becomes the countdown length in
                                // seconds. Confirming clears the whole room temp cache.
                                showKickDialog(new DialogUtils.OnClickListener() {

                                    @Override
                                    public void onConfirm() {
                                        Sheng.getRoomTempCache().clear();
                                    }
                                }, domain.getIsKickUser());
                            }
                        }
                    }
                } else {
                    DialogUtils.dismissProgress();
                }
            }

        });
    }
    
    /**
     * Only one kick dialog exists at a time. While one is showing, a new call is ignored and its
     * timer is not restarted.
     */
    public void showKickDialog(final DialogUtils.OnClickListener listener, int timeLeft) {
        if (countdownDialog == null || !countdownDialog.isShowing()) {
            // The dialog is shown first and its window content replaced afterwards, so the view
            // lookups below read views of the alter_lefttimer_dialog layout.
            countdownDialog = new AlertDialog.Builder(context).show();
            Window window = countdownDialog.getWindow();
            window.setContentView(R.layout.alter_lefttimer_dialog);
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Not cancelable, so only the button or the end of the countdown closes it. The
            // dismiss listener cancels the timer in both cases.
            countdownDialog.setCancelable(false);
            countdownText = (TextView) window.findViewById(R.id.content);
            TextView reason = (TextView) window.findViewById(R.id.reason);
            reason.setText("您被限制加入该房间");
            Button dialog_button = (Button) window.findViewById(R.id.dialog_button);
            dialog_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countdownDialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
            countdownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelCountdown();
                }
            });
            startCountdown(timeLeft);
        }
    }

    /**
     * Counts down the kick time and writes the rest into countdownText as hours, minutes and
     * seconds.
     */
    private class MyCountdown extends CountDownTimer {

        /**
         *
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
         */
        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long milliseconds) {
            // For example, 3,725,000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds,
            // shown as 01:02:05.
            long second = milliseconds / 1000;
            long hour = second / 60 / 60;
            long minute = second / 60 % 60;
            second = second % 60;
            String leftTime = String.format("%02d:%02d:%02d", hour, minute, second);
            countdownText.setText(leftTime);
        }

        @Override
        public void onFinish() {
            // The field is cleared after dismissal, so the next showKickDialog builds a new
            // dialog. Dismissing also runs cancelCountdown again through the listener, which is
            // harmless because that method checks for null.
            cancelCountdown();
            if (countdownDialog != null && countdownDialog.isShowing()) {
                countdownDialog.dismiss();
                countdownDialog = null;
            }
        }
    }
    
    private MyCountdown countdown = null;
    
    /**
     * For example, timeLeft 90 gives a 90,000 ms countdown.
     */
    public void startCountdown(int timeLeft) {
        // timeLeft is read as seconds, with a tick every 1000 ms.
        countdown = new MyCountdown(timeLeft * 1000L, 1000);
        countdown.start();
    }
    
    /**
     * Cancels and drops the timer; safe to call when none is running.
     */
    private void cancelCountdown() {
        if (countdown != null)
            countdown.cancel();
        countdown = null;
    }

    /**
     * When not reloading and a NIM room result is already cached, this returns without doing
     * anything. checkAndEnterRoom calls it only with reloadData true, so that path never takes the
     * early return.
     */
    public void enterChatRoom(final String crId, final String yunxinId, final boolean isReload,
            final ChatRoomInfoDomain infoDomain) {
        if (!isReload && Sheng.getRoomTempCache().getYunxinRoomInfo() != null) {
            return;
        }
        EnterChatRoomData data = new EnterChatRoomData(yunxinId);

        // Besides the user's VIP and profile fields, the notify extension carries room-specific
        // remarks and media urls from infoDomain.
        UserDomain mUserDomain = Sheng.getInstance().getCurrentUser();
        Map<String, Object> extension = new HashMap<>();
        extension.put("vipIcoUrl", mUserDomain.getVipIcoUrl());
        extension.put("vipIcoUrl2", mUserDomain.getVipIcoUrl2());
        extension.put("vipIsValid", mUserDomain.getVipIsValid());
        extension.put("profilePath", mUserDomain.getProfilePath());
        extension.put("vestRemark", infoDomain.getVestRemark());
        extension.put("hyRemark", infoDomain.getHyRemark());
        extension.put("commodityName", infoDomain.getCommodityName());
        extension.put("dynamicUrl", infoDomain.getDynamicUrl());
        extension.put("voiceUrl", infoDomain.getVoiceUrl());
        data.setNotifyExtension(extension);

        NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onEnterResult((EnterChatRoomResultData) o);
                    }

                    // The enter result is cached in the room temp cache, and then the room detail
                    // and mic list are loaded to launch the room activity.
                    public void onEnterResult(EnterChatRoomResultData result) {
                        Sheng.getRoomTempCache().setYunxinRoomInfo(result);
                        fetchRoomAndEnter(crId);
                    }

                    @Override
                    public void onFailed(int code) {
                        if (code == 13003) {
                            ToastWiget.show("你已被房主拉入黑名单，暂时不能进入！");
                        } else if (code == 404) {
                            ToastWiget.show("进入房间失败");
                        } else {
                            ToastWiget.show("进入房间异常" + code);
                        }
                        DialogUtils.dismissProgress();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        DialogUtils.dismissProgress();
                        ToastWiget.show("进入房间异常");

                    }
                });
    }

    /**
     * Routes adapter item actions to this presenter's audio, red packet and room-join logic.
     */
    private class ChatAdapterListener implements ChatSquareListAdapter.ChatActionListener {

        @Override
        public void onAudioClick(ChatSquareListAdapter.ChatItemViewHolder holder,
                AnimationDrawable animation) {
            togglePlayAudio(holder, animation);
        }

        @Override
        public void onTextLongClick(int itemPosition, final CharSequence message,
                final boolean isCopy) {
            // The menu has one item, and copying happens only when isCopy is true.
            final CharSequence[] items = { "复制消息" };
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(null);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) // 复制消息
                    {
                        if (isCopy) {
                            ClipboardManager cmb = (ClipboardManager) activity
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            // The text is trimmed before it is placed on the clipboard.
                            cmb.setText(message.toString().trim());

                        }
                    }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public String getCurPlayMsgId() {
            return playingMsgId;
        }

        @Override
        public void onItemClick(ChatSquareListAdapter.ChatItemViewHolder holder) {
            view.showChatItem(holder);
        }

        @Override
        public void onHbClick(ChatSquareListAdapter.ChatItemViewHolder holder, long hbId) {
            openRedPacket(hbId);
        }

        @Override
        public void onHbPasswordClick(ChatSquareListAdapter.ChatItemViewHolder holder, long hbId,
                String password) {
            // The password red packet's id is passed on as the room id, and its password becomes
            // the room token.
            joinRoomWithToken(hbId, password);
        }

        @Override
        public void onHbPasswordLongClick(ChatSquareListAdapter.ChatItemViewHolder holder,
                String token) {
            ClipboardManager cm = (ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(token);
            showToast("复制口令成功~");
        }

    }

    /**
     * 试听语音消息
     */
    public void togglePlayAudio(final ChatSquareListAdapter.ChatItemViewHolder holder,
            final AnimationDrawable animation) {
        // Tapping the item that is playing stops it, resets the playing id and posts msgCodeStop
        // to redraw. Tapping any other item starts playback, and the playing id is set only once
        // onPlayStart fires.
        IMMessage message = holder.domain;
        if (playingMsgId.equals(message.getUuid())) {
            audioControl.stop();
            setCurPlayMsgId("-1L");
            animation.stop();
            android.os.Message stopMessage = new android.os.Message();
            stopMessage.what = msgCodeStop;
            uiHandler.sendMessage(stopMessage);
        } else {
            // The cast assumes the item's attachment is an AudioAttachment, with the local path
            // set.
            audioControl.play(((AudioAttachment) message.getAttachment()).getPath(),

            new MessageAudioControl.AudioControlListener() {
                @Override
                public void onPlayStart() {
                    setCurPlayMsgId(holder.domain.getUuid());
                }

                @Override
                public void onPlayEnd() {
                    setCurPlayMsgId("-1L");
                    animation.stop();
                    android.os.Message stopMessage = new android.os.Message();
                    stopMessage.what = msgCodeStop;
                    uiHandler.sendMessage(stopMessage);
                }
            });
        }
    }

    private AudioRecorder audioRecorder;

    /**
     * recording becomes true in onRecordStart and false in stopRecord. onRecordFail reads it.
     */
    private boolean recording = false;
    private boolean recordFinished = false;

    /**
     * 开始语录音
     */
    public void startRecord() {

        if (audioRecorder == null) {
            // The recorder is created once on first use and reused, with AAC and 60 as the maximum
            // duration that leads to onRecordReachedMaxTime.
            audioRecorder = new AudioRecorder(activity, RecordType.AAC, 60, recordCallback);
        }
        // Keeps the screen on while recording. stopRecord clears only this flag with setFlags(0,
        // mask).
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.startRecord();
        recordFinished = false;
    }

    /**
     * startRecord must have run before this, because it creates audioRecorder. deleteFile is
     * passed straight to completeRecord.
     */
    public void stopRecord(boolean deleteFile) {
        recording = false;
        activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.completeRecord(deleteFile);
        view.hideRecordingState();
    }

    private IAudioRecordCallback recordCallback = new IAudioRecordCallback() {
        @Override
        public void onRecordReady() {
        }

        @Override
        public void onRecordStart(File audioFile, RecordType recordType) {
            recording = true;
            // The recording state shows only once recording has actually started.
            view.showRecordingState();
        }

        @Override
        public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
            // A successful recording is sent at once as an audio message, using the recorded
            // length.
            sendAudio(audioFile, audioLength);
        }

        @Override
        public void onRecordFail() {
            if (recording) {
            }
        }

        @Override
        public void onRecordCancel() {
            Log.d("NIM", "onRecordCancel");

        }

        @Override
        public void onRecordReachedMaxTime(int maxTime) {
            Log.d("NIM", "onRecordReachedMaxTime");
            view.hideRecordingState();
            // Once the maximum time is reached, the recording state is hidden and the recorder is
            // told to end the recording.
            audioRecorder.handleEndRecord(true, maxTime);
        }
    };

    /**
     * 启动公聊厅
     * 
     * @param flag
     */
    public void loadSquareRoom(long flag) {
        // The current user's ssId and the flag go to the backend. The resulting chat room id feeds
        // enterRoom.
        final long ssId = Sheng.getInstance().getCurrentUser().getSsId();
        IHBServiceImpl.getInstance().enterOrLeaveSquare(flag, ssId, new ICommonListener() {

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onSuccess(Object obj) {
                onSquareLoaded((SSSquareModelDomain) obj);
            }

            public void onSquareLoaded(SSSquareModelDomain domain) {
                if (domain != null) {
                    // Only flag 2 sets chatRoomId and enters. Any other flag or a null result
                    // leaves the presenter unchanged, and errors are ignored.
                    if (2l == flag) {
                        chatRoomId = String.valueOf(domain.getNeteaseChatId());
                        enterRoom();
                    }
                }
            }
        });
    }

}
