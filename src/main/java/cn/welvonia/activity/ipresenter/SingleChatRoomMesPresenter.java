/*
 * Drives the message side of a single chat room on the NetEase IM SDK. It enters the room with the
 * current user's profile as the entry extension, listens for room messages, status changes and
 * custom notifications, and sends text, gift, expression and notice messages. Both incoming and
 * outgoing messages are converted by the paired SingleKRoomPresenter and appended to a list shared
 * with the RecyclerView adapter. setViews and setSingleKRoomPresenter must run before observeRoom
 * or enterRoom, because the observers and callbacks dereference those fields. roomId, fixed by
 * enterRoom, filters the events of all four observers.
 */
package cn.welvonia.activity.ipresenter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.GroupRoomMsgAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMsgDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.domain.ConnectedAttachment;
import cn.welvonia.im.domain.DisConnectedAttachment;
import cn.welvonia.im.domain.SpeakInfoAttachment;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.ToastWiget;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleChatRoomMesPresenter extends BasePresnter {
    private static final String TAG = SingleChatRoomMesPresenter.class.getSimpleName();
    /**
     * Becomes true only after a successful enter, and is read only to decide whether an UNLOGIN
     * status change logs the enter error code.
     */
    private boolean entered = false;// 进入聊天室是否成功
    /**
     * Stays empty until enterRoom assigns it, so before entering, no chat-room message with a
     * non-empty session id passes isCurrentRoomMessage.
     */
    public String roomId = "";// 聊天室id
    private RecyclerView recyclerView;
    private GroupRoomMsgAdapter adapter;
    /**
     * This is the adapter's backing list, supplied through setViews. The presenter mutates it in
     * place and then notifies the adapter, so the two must remain the same instance.
     */
    private List<ChatRoomMsgDomain> messages;
    /**
     * Converts SDK messages into display items and handles room-level work such as entry
     * animations, mic seats and room closing.
     */
    private SingleKRoomPresenter kRoomPresenter;

    public SingleChatRoomMesPresenter(Activity context) {
        super(context);
    }

    /**
     * Must be called before any observer fires or any message is sent, because appending
     * dereferences all three fields without a null check.
     */
    public void setViews(RecyclerView recyclerView, GroupRoomMsgAdapter adapter, List<ChatRoomMsgDomain> messages) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.messages = messages;
    }

    public void setSingleKRoomPresenter(SingleKRoomPresenter kRoomPresenter) {
        this.kRoomPresenter = kRoomPresenter;
    }

    /**
     * Registers (true) or unregisters (false) all four observers at once. Pass false when leaving,
     * so the SDK stops delivering events to a presenter whose views are gone.
     */
    public void setObserving(boolean on) {
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatusObserver, on);
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(receiveMessageObserver, on);
        NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(messageStatusObserver, on);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, on);
    }

    // 接收自定义通知
    Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification customNotification) {
            // The content is read as a JSON object with roomid, command and nick. Only
            // notifications whose roomid equals the current room are acted on; a malformed body is
            // caught as JSONException and only printed.
            if (customNotification != null) {
                String json = customNotification.getContent();
                String sendAccid = customNotification.getSessionId();
                try {
                    JSONObject obj = JSONObject.parseObject(json);
                    String roomId = obj.getString("roomid");
                    if (SingleChatRoomMesPresenter.this.roomId.equals(roomId)) {
                        int command = obj.getIntValue("command");
                        String nick = obj.getString("nick");
                        // Command 9 closes the room for this client and adds a local leave line.
                        // Command 13 only asks the room presenter to reload mic seats, and other
                        // commands are ignored.
                        if (command == 9) {
                            kRoomPresenter.onRoomClosed(customNotification.getFromAccount(), nick);
                            ChatRoomMsgDomain msg = new ChatRoomMsgDomain();
                            msg.setSsId(0);
                            msg.setPostDate(new Date(1));
                            msg.setNickName("");
                            msg.setAvator("");
                            msg.setVipId(0L);
                            // If the sender is the room creator, the line gets type 6 and the exit
                            // wording; otherwise it gets type 5 and the left-room wording. A
                            // missing room info or creator also falls to the type 5 branch.
                            if (kRoomPresenter != null && kRoomPresenter.roomInfo != null && kRoomPresenter.roomInfo.getCreator() != null && customNotification.getFromAccount().equals(kRoomPresenter.roomInfo.getCreator())) {
                                msg.setMsg(nick + "退出了");
                                msg.setMsgType(6);
                            } else {
                                msg.setMsg(nick + "离开了房间");
                                msg.setMsgType(5);
                            }
                            // Scrolls to the new last index, then reports only that one row as
                            // inserted; for example, a size of 8 after the add gives position 7.
                            messages.add(msg);
                            recyclerView.smoothScrollToPosition(messages.size() - 1);
                            adapter.notifyItemInserted(messages.size() - 1);
                        } else if (command == 13) {
                            kRoomPresenter.refreshMicSeats();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // 接收消息发送状态回调
    private Observer<ChatRoomMessage> messageStatusObserver = new Observer<ChatRoomMessage>() {
        @Override
        public void onEvent(ChatRoomMessage message) {
            // Status updates arrive for every chat-room message, so this handler only surfaces
            // inbound audio whose attachment has finished transferring and has a local path. Text
            // arrives through the receive observer, and outbound messages are shown by
            // sendAndDisplay.
            if (!isCurrentRoomMessage(message)) {
                return;
            }

            if (message.getDirect() == MsgDirectionEnum.In && message.getMsgType() == MsgTypeEnum.audio
                    && message.getAttachStatus() == AttachStatusEnum.transferred
                    && !TextUtils.isEmpty(((AudioAttachment) message.getAttachment()).getPath())) {
                List<ChatRoomMessage> messages = new ArrayList<>();
                messages.add(message);
                appendMessages(messages);
            }
        }
    };

    private Observer<ChatRoomStatusChangeData> onlineStatusObserver = new Observer<ChatRoomStatusChangeData>() {
        @Override
        public void onEvent(ChatRoomStatusChangeData statusChangeData) {
            // Only the current room's status is considered. NET_BROKEN shows a toast, UNLOGIN logs
            // the enter error code once entered, the other listed states do nothing, and every
            // matching change is then logged.
            if (statusChangeData.roomId.equals(roomId)) {
                if (statusChangeData.status == StatusCode.CONNECTING) {
                    // 连接中，不处理
                } else if (statusChangeData.status == StatusCode.LOGINING) {
                    // 登录中，不处理
                } else if (statusChangeData.status == StatusCode.LOGINED) {
                    // 已登录，不处理
                } else if (statusChangeData.status == StatusCode.UNLOGIN) {
                    if (entered) {
                        Log.d("NIM",
                                "chat room enter error code:" + NIMClient.getService(ChatRoomService.class)
                                        .getEnterErrorCode(roomId));
                    }
                } else if (statusChangeData.status == StatusCode.NET_BROKEN) {
                    showToast("当前网络不可用");
                }

                Log.d("NIM",
                        "chat room enter error code:" + NIMClient.getService(ChatRoomService.class)
                                .getEnterErrorCode(roomId));

                Log.i("NIM", "chat room online status changed to " + statusChangeData.status.name());
            }
        }
    };

    private Observer<List<ChatRoomMessage>> receiveMessageObserver = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            // Null or empty batches are dropped before anything is allocated.
            if (messages == null || messages.isEmpty()) {
                return;
            }

            // Collects only this batch's text messages, so they can be appended with one range
            // insert; the flag below avoids an empty append.
            List<ChatRoomMessage> barrageMsgList = new ArrayList<>(messages.size());
            boolean messageAdded = false;// 是否有消息被添加了

            for (ChatRoomMessage message : messages) {
                if (!isCurrentRoomMessage(message)) {
                    continue;
                }
                // Connect and disconnect attachments get no special handling, but the message
                // still reaches the type check below.
                if ((message != null && message.getAttachment() != null && message.getAttachment() instanceof ConnectedAttachment)
                        || (message != null && message.getAttachment() != null && message.getAttachment() instanceof DisConnectedAttachment)) {
                    // 自定义连接或者断开连接的消息都不处理
                } else if (message != null && message.getAttachment() != null && message.getAttachment() instanceof SpeakInfoAttachment) {
                    String toSeatPosition = ((SpeakInfoAttachment) message.getAttachment()).getInfo();
                } else if (message != null && message.getAttachment() != null && message.getAttachment() instanceof ChatRoomNotificationAttachment) {// 成员进入,退出
                    ChatRoomNotificationAttachment attch = (ChatRoomNotificationAttachment) message
                            .getAttachment();
                    // The keys read from an entrant's notification extension match the ones
                    // enterRoom puts into setNotifyExtension, so a rename on one side must be made
                    // on the other.
                    if (attch.getType() == NotificationType.ChatRoomMemberIn) {// 成员进入
                        String vipIcoUrl = "";
                        String vipIcoUrl2 = "";

                        String profilePath = "";
                        String vestRemark = "";
                        String hyRemark = "";
                        String commodityName = "";
                        String dynamicUrl = "";
                        String voiceUrl = "";
                        // Each field starts as an empty string, so an absent key yields an empty
                        // value rather than null in the animation call.
                        Map<String, Object> extension = attch.getExtension();
                        if (extension != null) {
                            Object vipIcoUrlObj = extension.get("vipIcoUrl");
                            Object vipIcoUrl2Obj = extension.get("vipIcoUrl2");
                            Object vipIsValidObj = extension.get("vipIsValid");

                            Object profilePathObj = extension.get("profilePath");
                            Object vestRemarkObj = extension.get("vestRemark");
                            Object hyRemarkObj = extension.get("hyRemark");
                            Object commodityNameObj = extension.get("commodityName");
                            Object dynamicUrlObj = extension.get("dynamicUrl");
                            Object voiceUrlObj = extension.get("voiceUrl");
                            // Any cast failure in this block drops to the catch, and the animation
                            // is then queued without member info. This includes unboxing
                            // vipIsValid when it is missing or not an Integer.
                            try {
                                if ((vipIcoUrl) != null) {
                                    vipIcoUrl = (String) vipIcoUrlObj;
                                }

                                if ((vipIcoUrl2Obj) != null) {
                                    vipIcoUrl2 = (String) vipIcoUrl2Obj;
                                }

                                if ((profilePathObj) != null) {
                                    profilePath = (String) profilePathObj;
                                }

                                if ((vestRemarkObj) != null) {
                                    vestRemark = (String) vestRemarkObj;
                                }

                                if ((hyRemarkObj) != null) {
                                    hyRemark = (String) hyRemarkObj;
                                }

                                if ((commodityNameObj) != null) {
                                    commodityName = (String) commodityNameObj;
                                }

                                if ((dynamicUrlObj) != null) {
                                    dynamicUrl = (String) dynamicUrlObj;
                                }

                                if ((voiceUrlObj) != null) {
                                    voiceUrl = (String) voiceUrlObj;
                                }
                                // A valid member prefers vipIcoUrl2. When that is empty but
                                // vipIcoUrl is set, vipIcoUrl is used with nn.png swapped to
                                // zz.png, so a/vnn.png becomes a/vzz.png. A member who is not
                                // valid gets no icon.
                                if ((Integer) vipIsValidObj == 1) {
                                    if (TextUtils.isEmpty(vipIcoUrl2) && !TextUtils.isEmpty(vipIcoUrl)) {
                                        kRoomPresenter.enqueueEnterAnim(attch.getOperatorNick(), vipIcoUrl.replace("nn.png", "zz.png"), true, vestRemark, hyRemark, profilePath, commodityName, dynamicUrl, voiceUrl);
                                    } else {
                                        kRoomPresenter.enqueueEnterAnim(attch.getOperatorNick(), vipIcoUrl2, true, vestRemark, hyRemark, profilePath, commodityName, dynamicUrl, voiceUrl);
                                    }
                                } else {
                                    kRoomPresenter.enqueueEnterAnim(attch.getOperatorNick(), "", true, vestRemark, hyRemark, profilePath, commodityName, dynamicUrl, voiceUrl);
                                }
                            } catch (Exception e) {
                                // 解析出现异常时不带会员信息
                                kRoomPresenter.enqueueEnterAnim(attch.getOperatorNick(), "", true, "", "", "", "", "", "");
                            }
                        } else {// 没有扩展字段时不带会员信息
                            kRoomPresenter.enqueueEnterAnim(attch.getOperatorNick(), "", true, "", "", "", "", "", "");
                        }
                        // The operator's account is passed to initRoomUsers after the animation is
                        // queued, whichever branch above ran.
                        kRoomPresenter.initRoomUsers(attch.getOperator());
                    } else if (attch.getType() == NotificationType.ChatRoomMemberExit) {// 成员退出
                    }
                }

                // check message type,only show text
                MsgTypeEnum mType = message.getMsgType();
                // This observer displays only text messages; custom messages have their extension
                // fields read but are not appended.
                if (mType == MsgTypeEnum.text) {
                    barrageMsgList.add(message);
                    messageAdded = true;
                } else if (mType == MsgTypeEnum.custom) {
                    String speakInfo = message.getContent();
                    Map<String, Object> remoteExtension = message.getRemoteExtension();
                    if (remoteExtension != null)
                        try {
                            int ssId = (Integer) remoteExtension.get("ssId");
                            int seatPosition = (Integer) remoteExtension.get("microphoneId");
                            String nickname = (String) remoteExtension.get("nickname");
                            int typeFlag = (Integer) remoteExtension.get("typeFlag");
                        } catch (Exception e) {
                            // 字段缺失或类型不符时忽略
                        }
                }
            }

            // One append for the whole batch keeps the adapter's range insert contiguous.
            if (messageAdded) {
                appendMessages(barrageMsgList);
            }
        }
    };

    /**
     * Needs a non-null message. The session id must equal roomId exactly, so before enterRoom only
     * an empty session id matches.
     */
    public boolean isCurrentRoomMessage(ChatRoomMessage message) {
        return message.getSessionType() == SessionTypeEnum.ChatRoom && message.getSessionId() != null
                && message.getSessionId().equals(roomId);
    }

    //进入聊天室
    public void enterRoom(String roomId, final boolean toastTip, ChatRoomInfoDomain infoDomain) {
        // roomId is replaced before the request, so the observers filter on the new room even
        // while entering is still pending.
        this.roomId = roomId;
        EnterChatRoomData data = new EnterChatRoomData(this.roomId);
        // 进入聊天室通知的扩展字段，含有各种用户信息
        UserDomain userDomain = Sheng.getInstance().getCurrentUser();
        // getCurrentUser and infoDomain must both be non-null here. These are the keys the
        // member-in handler reads back from entry notifications.
        Map<String, Object> map = new HashMap<>();
        map.put("vipIcoUrl", userDomain.getVipIcoUrl());
        map.put("vipIcoUrl2", userDomain.getVipIcoUrl2());
        map.put("vipIsValid", userDomain.getVipIsValid());
        map.put("profilePath", userDomain.getProfilePath());
        map.put("vestRemark", infoDomain.getVestRemark());
        map.put("hyRemark", infoDomain.getHyRemark());
        map.put("commodityName", infoDomain.getCommodityName());
        map.put("dynamicUrl", infoDomain.getDynamicUrl());
        map.put("voiceUrl", infoDomain.getVoiceUrl());
        data.setNotifyExtension(map);
        NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(
                new RequestCallback<EnterChatRoomResultData>() {
                    @Override
                    public void onSuccess(EnterChatRoomResultData result) {

                        handleEnterResult(result);
                    }

                    // Hands the result to the room presenter first, then marks the room entered,
                    // closes the progress dialog and, if requested, adds the local-only room tip.
                    public void handleEnterResult(EnterChatRoomResultData result) {
                        kRoomPresenter.onEnterRoom(result);
                        entered = true;
                        DialogUtils.dismissProgress();
                        if (toastTip) {
                            sendTypedTip(context.getString(R.string.kroom_tip), 1);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        DialogUtils.dismissProgress();
                        // The progress dialog is closed on every failure. Two codes get their own
                        // toast, and any other code is only logged.
                        if (code == 13003) {
                            SingleChatRoomMesPresenter.this.showToast("你已被房主拉入黑名单，暂时不能进入！");
                        } else if (code == 404) {
                            SingleChatRoomMesPresenter.this.showToast("您已进入异次元");
                        } else {
                            Log.d("NIM", "enter chat room failed, code=" + code);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        // Exceptions also close the dialog, but show their toast through
                        // ToastWiget instead of showToast.
                        DialogUtils.dismissProgress();
                        ToastWiget.show("进入房间异常");// 进入房间异常
                    }
                });
    }

    // 取消接收消息
    public void unobserveRoom() {
        setObserving(false);
    }// 接收消息
     public void observeRoom() {
        setObserving(true);
    }

    // 发送消息
    public void sendMessage(ChatRoomMessage msg) {
        // Success, failure and exception are only logged, so a message already shown by
        // sendAndDisplay stays in the list even if sending fails.
        NIMClient.getService(ChatRoomService.class).sendMessage(msg, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                handleSendSuccess(aVoid);
            }

            public void handleSendSuccess(Void aVoid) {
                Log.d(TAG, "消息发送成功");
            }

            @Override
            public void onFailed(int code) {
                Log.d(TAG, "消息发送失败 code:" + code);
            }

            @Override
            public void onException(Throwable throwable) {
                Log.d(TAG, "消息发送异常");
            }
        });
    }

    private void appendMessage(IMMessage msg, boolean resent) {
        // Converts the message through the room presenter and appends it to the shared list, then
        // refreshes the whole adapter instead of a single row.
        messages.add(kRoomPresenter.convertMessage(msg));
        recyclerView.smoothScrollToPosition(messages.size() - 1);
        adapter.notifyDataSetChanged();
    }

    /**
     * **************************** 发送消息 ***********************************
     */
    // 发送文本消息
    public void sendText(String text) {
        ChatRoomMessage textMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, text);
        // 构建用户信息，作为消息的扩展字段
        Map<String, Object> m = buildUserExtension();
        // The type value in the remote extension tells receivers what kind of message this is.
        // sendText is the only sender that enables the anti-spam check.
        m.put("type", 0);
        textMessage.setRemoteExtension(m);
        setAntiSpamOption(textMessage, true, 1, text);
        sendAndDisplay(textMessage);
    }

    // 本地展示提示消息
    public void sendTypedTip(String text, int wondId) {
        // Built like a text message but only appended locally and never sent, so other members do
        // not see it; wondId is stored under extra.
        ChatRoomMessage textMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, text);
        Map<String, Object> m = buildUserExtension();
        m.put("type", 3);
        m.put("extra", wondId);
        textMessage.setRemoteExtension(m);
        appendMessage(textMessage, true);
    }

    // 发送礼物消息
    public void sendGift(String giftName, String toName, long ssId, long giftId, String imgurl) {
        // The gift name becomes the message body. The sender's ssId and the recipient's toSsId
        // travel in the extension.
        ChatRoomMessage textMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, giftName);
        Map<String, Object> m = buildUserExtension();
        m.put("type", 8);
        m.put("giftId", giftId);
        m.put("imgurl", imgurl);
        m.put("toName", toName);
        m.put("ssId", Sheng.getInstance().getCurrentUser().getSsId());
        m.put("toSsId", ssId);
        textMessage.setRemoteExtension(m);
        setAntiSpamOption(textMessage, false, 1, giftName);
        sendAndDisplay(textMessage);
    }

    // 反垃圾选项
    private void setAntiSpamOption(ChatRoomMessage textMessage, boolean antiSpam, int antiSpamUseYidun,
                                   String antiSpamContent) {
        // The option content is a JSON object with type and data keys, for example type 1 with the
        // sent text as data; enable decides whether the check runs.
        NIMAntiSpamOption antiSpamOption = new NIMAntiSpamOption();
        antiSpamOption.enable = antiSpam;
        JSONObject object = new JSONObject();
        object.put("type", antiSpamUseYidun);
        object.put("data", antiSpamContent);
        antiSpamOption.content = object.toString();
        textMessage.setNIMAntiSpamOption(antiSpamOption);
    }

    // 发送并展示消息
    private void sendAndDisplay(ChatRoomMessage textMessage) {
        // The message is displayed before the send completes, so the display never waits on the
        // network and is not undone on failure.
        appendMessage(textMessage, true);
        sendMessage(textMessage);
    }

    // 构造用户扩展字段
    private Map<String, Object> buildUserExtension() {
        // Builds a fresh map on each call, so each sender can add its own keys. The validity flag
        // is stored as vip_valid here but as vipIsValid in the entry extension.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ssId", Sheng.getInstance().getCurrentUser().getSsId());
        map.put("nickName", Sheng.getInstance().getCurrentUser().getNickname());
        map.put("userPrifileUrl", Sheng.getInstance().getCurrentUser().getProfilePath());
        map.put("vip", Sheng.getInstance().getCurrentUser().getVip());
        map.put("vipIcoUrl", Sheng.getInstance().getCurrentUser().getVipIcoUrl());
        map.put("vipIcoUrl2", Sheng.getInstance().getCurrentUser().getVipIcoUrl2());
        map.put("vip_valid", Sheng.getInstance().getCurrentUser().getVipIsValid());
        return map;
    }

    /**
     * **************************** 消息收发 ***********************************
     */

    public void replaceMessages(List<ChatRoomMsgDomain> messages) {
        // A null or empty list leaves the current messages untouched. Otherwise the shared list is
        // refilled in place, so the adapter keeps its reference.
        if (messages != null && !messages.isEmpty()) {
            this.messages.clear();
            this.messages.addAll(messages);
            recyclerView.smoothScrollToPosition(this.messages.size() - 1);
            adapter.notifyDataSetChanged();
        }
    }

    public void appendMessages(final List<ChatRoomMessage> messages) {
        // start is the first new index; for example, 10 existing items plus 3 converted ones give
        // notifyItemRangeInserted(10, 3).
        int start = this.messages.size();
        this.messages.addAll(convertMessages(messages));
        recyclerView.smoothScrollToPosition(this.messages.size() - 1);
        adapter.notifyItemRangeInserted(start, this.messages.size() - start);
    }

    public List<ChatRoomMsgDomain> convertMessages(List<ChatRoomMessage> imMessages) {
        List<ChatRoomMsgDomain> messages = new ArrayList<>();
        // Delegates conversion of each message to the room presenter, keeping the input order.
        for (ChatRoomMessage imMessage : imMessages) {
            messages.add(kRoomPresenter.convertMessage(imMessage));
        }
        return messages;
    }

    // 获取用户ID转化为Long型
    public long parseUserId(String string) {
        // Removes every occurrence of mchang and parses the rest, so mchang1024 gives 1024. Null
        // input or a non-numeric remainder returns -1.
        long id = -1;
        if (null != string) {
            try {
                id = Long.parseLong(string.replace("mchang", ""));
            } catch (NumberFormatException e) {
                e.getLocalizedMessage();
            }
        }
        return id;
    }

    /**
     * 发送猜表情的消息
     * imgurl:图片链接
     * expressionName:表情名称
     */
    public void sendExpression(String imgurl, String expressionName,
                               String result) {
        // The body is empty, and the image link, name and result ride in the extension. The image
        // link becomes the anti-spam content, with checking left disabled.
        ChatRoomMessage textMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, "");
        Map<String, Object> m = buildUserExtension();
        m.put("type", 11);
        m.put("imgurl", imgurl);
        // 猜表情发起者的ssid
        m.put("toSsId", Sheng.getInstance().getCurrentUser().getSsId());
        m.put("expressionName", expressionName);
        m.put("result", result);
        textMessage.setRemoteExtension(m);
        setAntiSpamOption(textMessage, false, 1, imgurl);
        sendAndDisplay(textMessage);
    }

    public void sendStaticExpression(String imgurl, String expressionName,
                                     String result, String staticUrl) {
        // Works like sendExpression but uses type 17, adds staticUrl and passes an empty anti-spam
        // content.
        ChatRoomMessage textMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, "");
        Map<String, Object> m = buildUserExtension();
        m.put("type", 17);
        m.put("imgurl", imgurl);
        // 猜表情发起者的ssid
        m.put("toSsId", Sheng.getInstance().getCurrentUser().getSsId());
        m.put("expressionName", expressionName);
        m.put("result", result);
        m.put("staticUrl", staticUrl);
        textMessage.setRemoteExtension(m);
        setAntiSpamOption(textMessage, false, 1, "");
        sendAndDisplay(textMessage);
    }

    /**
     * 发送猜表情的结果
     * expressionName:表情名称
     */
    public void sendExpressionResult(String expressionName, String result) {
        // Reports a guess result with type 14; unlike the expression send, it carries no image
        // link or toSsId.
        ChatRoomMessage textMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, "");
        Map<String, Object> m = buildUserExtension();
        m.put("type", 14);
        m.put("expressionName", expressionName);
        m.put("result", result);
        textMessage.setRemoteExtension(m);
        setAntiSpamOption(textMessage, false, 1, "");
        sendAndDisplay(textMessage);
    }

    public void sendStaticExpressionResult(String expressionName, String result, String staticUrl) {
        // The type 18 result counterpart of sendStaticExpression, which also carries staticUrl.
        ChatRoomMessage textMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, "");
        Map<String, Object> m = buildUserExtension();
        m.put("type", 18);
        m.put("expressionName", expressionName);
        m.put("result", result);
        m.put("staticUrl", staticUrl);
        textMessage.setRemoteExtension(m);
        setAntiSpamOption(textMessage, false, 1, "");
        sendAndDisplay(textMessage);
    }

    public void sendVipNotice(String vipUrl, String vipName) {
        // Announces a membership to the room with type 12; nickName is put again with the same
        // value buildUserExtension already set.
        ChatRoomMessage textMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, "");
        Map<String, Object> m = buildUserExtension();
        m.put("type", 12);
        m.put("vipUrl", vipUrl);
        m.put("nickName", Sheng.getInstance().getCurrentUser().getNickname());
        m.put("vipName", vipName);
        textMessage.setRemoteExtension(m);
        setAntiSpamOption(textMessage, false, 1, "");
        sendAndDisplay(textMessage);
    }
}
