/*
 * Collects a total amount, a count and an optional blessing from a bottom dialog, checks them, and
 * asks IHBServiceImpl to create the HB for the given room. On a good result it opens the HB detail
 * screen and posts an announcement through whichever room presenter was supplied. It also enters
 * the chat square named by AppConfig so it can post an HBPasswordAttachment carrying the returned
 * token. The chatRoomId field is set by enterRoomAndSend and read later by sendHongbaoAttachment,
 * which this class calls only from the entry success callback. When the square id is set, the
 * dialog closes once the entry attempt ends, whatever its outcome.
 */
package cn.welvonia.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSHBFansListActivity;
import cn.welvonia.activity.YYSMyWalletActivity;
import cn.welvonia.activity.ipresenter.ChatSquarePresenter;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.activity.ipresenter.RadioKRoomPresenter;
import cn.welvonia.domain.HBTokenDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.domain.HBPasswordAttachment;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IHBServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.BaseDialog;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.util.HashMap;
import java.util.Map;

public class YYSSendHBRoomDialog extends BaseDialog implements View.OnClickListener {

    private final String tag = YYSSendHBRoomDialog.class.getSimpleName();
    /**
     * Holds the square id from AppConfig, set in enterRoomAndSend. It stays empty until then, and
     * sendHongbaoAttachment addresses its message to it.
     */
    private String chatRoomId = "";
    private EditText totalAmountInput;
    private EditText totalCountInput;
    private EditText blessingInput;
    private Button sendButton;

    /**
     * The raw field texts are copied again on each send attempt. blessingText is replaced by a
     * default when left blank.
     */
    private String totalAmountText;
    private String totalCountText;
    private String blessingText;
    private Activity activity;
    /**
     * The room the HB is created for. It must parse as a long when the attachment is sent.
     */
    private String roomId;
    private UserDomain currentUser;
    /**
     * Either presenter may be null. The first non-null one, group before radio, carries the
     * announcement.
     */
    private GroupKRoomPresenter groupPresenter;
    private RadioKRoomPresenter radioPresenter;

    /**
     * initWindow runs last, so the layout and listeners are set up after the room and presenters
     * are stored.
     */
    public YYSSendHBRoomDialog(Activity context, String roomId, GroupKRoomPresenter groupPresenter, RadioKRoomPresenter radioPresenter) {
        super(context, R.style.dialog_tran);
        this.activity = context;
        this.roomId = roomId;
        this.groupPresenter = groupPresenter;
        this.radioPresenter = radioPresenter;
        initWindow();
    }

    /**
     * Size and gravity are set before applyLayoutParams so that it applies them. Views are bound
     * after setContentView because findViewById needs the inflated layout.
     */
    protected void initWindow() {
        setContentView(R.layout.dialog_send_hb_chatroom);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        setCanceledOnTouchOutside(true);
        setGravityType(2);
        setWidthDp(255.0F);
        setHeightDp(316.0F);
        applyLayoutParams();

        bindViews();
    }

    private void bindViews() {
        // The user is read once here for the announcement nickname. enterRoomAndSend and
        // buildUserExtras read it again at the time they are called.
        currentUser = Sheng.getInstance().getCurrentUser();
        totalAmountInput = (EditText) findViewById(R.id.et_total_amount);
        totalCountInput = (EditText) findViewById(R.id.et_totalNum);
        blessingInput = (EditText) findViewById(R.id.et_blessing);
        sendButton = (Button) findViewById(R.id.bt_sendHb);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sendHb:
                sendHongbao();
                break;
        }
    }

    /**
     * Each failed check stops the send and reports through an input error or a toast. Nothing
     * reaches the service until every check passes.
     */
    private void sendHongbao() {
        totalAmountText = totalAmountInput.getText().toString();
        totalCountText = totalCountInput.getText().toString();
        blessingText = blessingInput.getText().toString();

        // Empty fields are caught before parsing, since Long.parseLong rejects an empty string.
        if (TextUtils.isEmpty(totalAmountText)) {
            totalAmountInput.setError("请输入总金额");
            return;
        }
        if (TextUtils.isEmpty(totalCountText)) {
            totalCountInput.setError("请输入红包个数");
            return;
        }
        long amountValue = Long.parseLong(totalAmountText);
        long countValue = Long.parseLong(totalCountText);

        // Zero and negative values are rejected separately, so each toast names the field that
        // failed.
        if (amountValue <= 0) {
            showToast("总金额不能为0");
            return;
        }
        if (countValue <= 0) {
            showToast("红包个数不能为0");
            return;
        }
        // The count may not exceed the amount. An amount of 5 with a count of 6 is rejected, while
        // a count of 5 passes.
        if (countValue > amountValue) {
            showToast("红包个数不能大于总金额");
            return;
        }

        // 默认祝福语
        if (TextUtils.isEmpty(blessingText)) {
            blessingText = "恭喜发财，大吉大利";
        }

        // 发送红包API调用
        if (!TextUtils.isEmpty(roomId)) {
            // The service takes the count before the amount, unlike the order of the form, and the
            // fifth argument is passed empty. With an empty roomId the click does nothing after
            // the checks pass.
            IHBServiceImpl.getInstance().sendRedPacketWithWish(
                roomId,
                countValue,
                amountValue,
                blessingText,
                "",
                new ICommonListener() {
                    @Override
                    public void onSuccess(Object data) {
                        handleHongbaoResult((HBTokenDomain) data);
                    }

                    @Override
                    public void onError(Exception throwable) {
                        showToast("红包发送失败");
                    }

                    // Error code 1 offers the wallet screen. Otherwise an hbId above 1000 counts
                    // as created, and anything else, including 1000 itself, shows the failure
                    // toast.
                    public void handleHongbaoResult(HBTokenDomain result) {
                        long errorCode = result.getErrorCode();
                        long hbId = result.getHbId();

                        if (errorCode == 1L) {
                            DialogUtils.showMsgDialog(activity, "余额不足,去充值？", new DialogUtils.ClickListener() {
                                @Override
                                public void onConfirm() {
                                    // The dialog is closed first, then the wallet activity is
                                    // started.
                                    YYSSendHBRoomDialog.this.dismiss();
                                    activity.startActivity(new Intent(activity, YYSMyWalletActivity.class));
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        } else if (hbId > 1000L) {
                            // 发送成功，发送密码
                            enterRoomAndSend(roomId, result.getHbToken(), result.getExtension(), hbId);
                            // The detail screen starts as soon as enterRoomAndSend returns,
                            // without waiting for the asynchronous room entry or the attachment
                            // send.
                            Intent hbDetailIntent = new Intent(activity, YYSHBFansListActivity.class);
                            hbDetailIntent.putExtra("hb_detail_hbId", hbId);
                            activity.startActivity(hbDetailIntent);

                            // The announcement goes through the available presenter's message
                            // presenter; when both presenters are null, no announcement is sent.
                            if (groupPresenter != null) {
                                groupPresenter.messagePresenter.sendTextMessage(currentUser.getNickname() + " 豪气地在公聊广场撒了一个红包，速速去抢~");
                            } else if (radioPresenter != null) {
                                radioPresenter.messagePresenter.sendTextMessage(currentUser.getNickname() + " 豪气地在公聊广场撒了一个红包，速速去抢~");
                            }
                        } else {
                            showToast("红包发送失败");
                        }
                    }
                }
            );
        }
    }

    /**
     * Nothing happens when the square id is empty, and in that case the dialog stays open. The
     * callback captures the roomId parameter, not the field, and parses it for the attachment.
     */
    public void enterRoomAndSend(String roomId, String hbToken, String extension, long hbId) {
        chatRoomId = AppConfig.getChatSquareId();
        if (!StringUtils.isEmpty(chatRoomId)) {
            EnterChatRoomData roomData = new EnterChatRoomData(chatRoomId);
            UserDomain currentUser = Sheng.getInstance().getCurrentUser();
            // The VIP values are attached to the entry notification through setNotifyExtension,
            // separately from the per-message extras built by buildUserExtras.
            Map<String, Object> roomExtension = new HashMap<>();
            roomExtension.put("vipIcoUrl", currentUser.getVipIcoUrl());
            roomExtension.put("vipIcoUrl2", currentUser.getVipIcoUrl2());
            roomExtension.put("vipIsValid", currentUser.getVipIsValid());

            roomData.setNotifyExtension(roomExtension);

            NIMClient.getService(ChatRoomService.class)
                    .enterChatRoom(roomData)
                    .setCallback(new RequestCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleEnterRoomResult((EnterChatRoomResultData) o);
                        }

                        @Override
                        public void onFailed(int i) {
                            // Failure and exception both only close the dialog, so no attachment
                            // is posted and no message is shown.
                            YYSSendHBRoomDialog.this.dismiss();
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            YYSSendHBRoomDialog.this.dismiss();
                        }

                        // The attachment send is started first and the dialog is dismissed
                        // straight after. The send itself finishes later in its own callback.
                        public void handleEnterRoomResult(EnterChatRoomResultData result) {
                            sendHongbaoAttachment(Long.parseLong(roomId), hbToken, extension, hbId);
                            YYSSendHBRoomDialog.this.dismiss();
                        }
                    });
        }
    }

    /**
     * Relies on chatRoomId already holding the square id. The message goes to the square, while
     * the attachment carries the HB's own roomId, token, extension and hbId.
     */
    public void sendHongbaoAttachment(long roomId, String hbToken, String extension, long hbId){
        HBPasswordAttachment attachment = new HBPasswordAttachment(roomId, hbToken, extension, hbId);
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(chatRoomId, attachment);
        message.setRemoteExtension(buildUserExtras());
        sendChatRoomMessage(message);
    }

    /**
     * Send failure and exception are only logged, with no retry and no feedback to the user.
     */
    public void sendChatRoomMessage(ChatRoomMessage message) {
        NIMClient.getService(ChatRoomService.class)
                .sendMessage(message, false)
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleSendSuccess((Void) o);
                    }

                    @Override
                    public void onFailed(int i) {
                        Log.d("--->", "消息发送失败 code:" + i);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Log.d("--->", "消息发送异常");
                    }

                    public void handleSendSuccess(Void result) {
                        Log.d("--->", "消息发送成功");
                        // The message is added to the cached ChatSquarePresenter only after the
                        // send succeeds. When no presenter is cached, nothing is added locally.
                        ChatSquarePresenter presenter = Sheng.getRoomTempCache().getChatSquarePresenter();
                        if (presenter != null) {
                            presenter.addMessage(message, true);
                        }
                    }
                });
    }

    /**
     * Built fresh for each message from the current user. The family fields are fixed to "-1" and
     * an empty name, so the message names no family.
     */
    private Map<String, Object> buildUserExtras() {
        UserDomain currentUser = Sheng.getInstance().getCurrentUser();
        Map<String, Object> userExtras = new HashMap<>();
        userExtras.put("nickName", currentUser.getNickname());
        userExtras.put("ssId", currentUser.getSsId());
        userExtras.put("userPrifileUrl", currentUser.getProfilePath());
        userExtras.put("vip", currentUser.getVip());
        userExtras.put("vipIcoUrl", currentUser.getVipIcoUrl());
        userExtras.put("vipIcoUrl2", currentUser.getVipIcoUrl2());
        userExtras.put("vip_valid", currentUser.getVipIsValid());
        userExtras.put("familyid", "-1");
        userExtras.put("familyname", "");
        return userExtras;
    }
}
