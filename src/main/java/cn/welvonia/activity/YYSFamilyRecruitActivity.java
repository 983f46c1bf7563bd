/*
 * Collects a family-join application (the user's phone-bound state plus WeChat, QQ and
 * introduction text) and submits it for the chat room id passed in the launching Intent. onResume
 * re-reads the current user and updates the phone row. The confirm button first requires at least
 * one skill, then submitApplication checks the fields in order and calls the family service. When
 * the service returns 1, a confirmation dialog is shown and the same data is sent as a custom
 * point-to-point IM message to toUserAccId, with a remote extension describing the sender. The
 * phone row opens the phone-binding screen, and the help icon opens a web page.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.domain.FamilyApplyAttachment;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IFamilyServiceImpl;
import cn.welvonia.utils.DialogUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能概要：家族招募
 */
public class YYSFamilyRecruitActivity extends YYSBaseActivity implements View.OnClickListener {

    /**
     * Read from the launching Intent extras in initViews. chatRoomId must parse as a long, because
     * sendApplyMessage passes Long.parseLong(chatRoomId) as the family id.
     */
    private String chatRoomId,toUserAccId,familyName;
    private ImageView backView;
    private UserDomain currentUser;
    private ImageButton helpButton;
    /**
     * Shows the bound or unbound state; onResume turns its clicks off once a phone is bound.
     */
    private TextView mobileText;
    private EditText wechatEdit, qqEdit, introduceEdit;
    private Button confirmButton;//确认加入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_recruit_activity);
        initViews();
    }

    private void initViews() {
        // These extras are read again only later: chatRoomId when the application is submitted,
        // and all three when the IM message is built after a result of 1.
        chatRoomId = getIntent().getStringExtra("chatroomid");
        toUserAccId = getIntent().getStringExtra("toUserAccId");
        familyName = getIntent().getStringExtra("familyName");
        backView = findView(R.id.iv_back);
        helpButton = findView(R.id.img_family_help);
        mobileText = findView(R.id.et_mobile);
        wechatEdit = findView(R.id.et_wx);
        qqEdit = findView(R.id.et_qq);
        introduceEdit = findView(R.id.et_introduce);
        confirmButton = findView(R.id.bt_confirm);
        backView.setOnClickListener(this);
        // These four views share this activity as their click handler, and onClick dispatches on
        // the view id.
        mobileText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_confirm:
                // The skill count is read from the app-wide current user at click time, not from
                // the currentUser field. With zero skills, a dialog is shown whose confirm opens
                // the skill screen and whose cancel does nothing.
                if (Sheng.getInstance().getCurrentUser().getSkillNum() > 0){
                    submitApplication();
                }else {
                    DialogUtils.showMsg2Dialog(hostActivity, "你至少需要拥有一项技能认证", "才能申请加入家族", new DialogUtils.ClickListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(hostActivity, YYSMySkillActivity.class);
                            startActivity(intent);
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                }
                break;
            case R.id.img_family_help:
                Intent webIntent = new Intent(YYSFamilyRecruitActivity.this, YYSWebViewActivity.class);
                // The web view screen receives the help page address and websharetag set to 0.
                webIntent.putExtra("weburltag", "https://app.example/guifan/talentSettled.html");
                webIntent.putExtra("websharetag", 0);
                hostActivity.startActivity(webIntent);
                break;
            case R.id.et_mobile:
                startActivity(new Intent(YYSFamilyRecruitActivity.this, YYSPhoneBindActivity.class));
                break;
        }
    }

    /**
     * The current user is re-read on every resume, so returning from the phone-bind screen
     * refreshes the bound state. submitApplication relies on this field being set here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentUser = Sheng.getInstance().getCurrentUser();
        // Only a flag of exactly 1 counts as bound, the same test submitApplication uses.
        if (1==currentUser.getMobileExists()){
            mobileText.setClickable(false);
            mobileText.setText("已绑定");
        }else{
            mobileText.setClickable(true);
            mobileText.setText("未绑定");
        }
    }

    /**
     * 提交
     */
    private void submitApplication() {
        // The mobile number comes from the cached user only when the flag is 1; otherwise it is
        // empty, which the first check below turns into the bind-phone prompt.
        final String mobile = (1==currentUser.getMobileExists()) ?currentUser.getMobile() :"";
        final String wechat = wechatEdit.getText().toString().trim();
        final String qq = qqEdit.getText().toString().trim();
        final String introduce = introduceEdit.getText().toString().trim();
        // Checks run in order and stop at the first empty field, so one tap shows at most one
        // prompt: phone, then WeChat, then QQ, then introduction. The three text fields are
        // trimmed first, so whitespace-only input counts as empty.
        if (TextUtils.isEmpty(mobile)){
            DialogUtils.showOneButtonDialog(this, "请绑定手机号", null );
        }else if (TextUtils.isEmpty(wechat)) {
            DialogUtils.showOneButtonDialog(this, "请输入微信号", null);
        } else if (TextUtils.isEmpty(qq)) {
            DialogUtils.showOneButtonDialog(this, "请输入QQ号", null);
        } else if (TextUtils.isEmpty(introduce)){
            DialogUtils.showOneButtonDialog(this, "说点什么吧", null);
        }else {
            // The final locals are captured by the callback, so the IM message carries exactly the
            // values that were submitted.
            IFamilyServiceImpl.getInstance().applyToJoinFamily(chatRoomId,mobile,wechat,qq,introduce, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    handleJoinResult((Long) o);
                }

                public void handleJoinResult(Long result) {
                    // 0 shows a join-failed toast, 1 means accepted, 2 shows a login-expired toast
                    // and 3 says the user is already in another family; null or any other value
                    // does nothing.
                    if (result != null && result == 0) {
                        showToast("加入失败");
                    } else if (result != null && result == 1) {
                        // The dialog is shown before the IM message is sent; the activity closes
                        // only when the user confirms that dialog.
                        showSubmittedDialog();
                        sendApplyMessage(toUserAccId,Long.parseLong(chatRoomId),familyName,mobile,qq,wechat,introduce);
                    } else if (result != null && result == 2) {
                        showToast("登陆失效");
                    } else if (result != null && result == 3) {
                        showToast("已经加入别的家族了");
                    }
                }

                @Override
                public void onError(Exception e) {
                    showToast("加入失败");
                }
            });
        }
    }

    /**
     * One-button dialog whose confirm closes this screen.
     */
    private void showSubmittedDialog() {
        DialogUtils.showOneButton2Dialog(hostActivity, "申请已提交成功", "请耐心等待", new DialogUtils.OnClickListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
    }

    /**
     * 发送申请家族信息
     */
    public void sendApplyMessage(final String toUserAccId, final long familyId, final String familyName, final String mobile, final String qq, final String wechat, final String intro){
        // The sender id comes from getSsId() of the current user at send time; every other
        // attachment field is passed in.
        final UserDomain user = Sheng.getInstance().getCurrentUser();
        FamilyApplyAttachment applyAttachment = new FamilyApplyAttachment(familyId,familyName,user.getSsId(),mobile,qq,wechat,intro);
        // Custom point-to-point message addressed to toUserAccId and carrying the attachment; it
        // is sent with isAllowWhenBlack set to false.
        IMMessage imMessage = MessageBuilder.createCustomMessage(toUserAccId, SessionTypeEnum.P2P, applyAttachment);
        sendIMMessage(imMessage, false);
    }

    /**
     * Builds the extension map attached to each message sent through sendIMMessage. Nickname and
     * profile path come from the current user, while the VIP and family keys get fixed defaults:
     * -1, empty strings, 0 and "-1". familyid is a string but vip is an integer, so readers of
     * this map must expect those types.
     */
    private Map<String, Object> buildRemoteExtension() {
        UserDomain user = Sheng.getInstance().getCurrentUser();
        Map<String,Object> remote = new HashMap();
        remote.put("nickName",user.getNickname());
        remote.put("userPrifileUrl",user.getProfilePath());
        remote.put("vip",-1);
        remote.put("vipIcoUrl","");
        remote.put("vipIcoUrl2","");
        remote.put("vip_valid",0);
        remote.put("familyid","-1");
        remote.put("familyname","");
        return  remote;
    }

    public void sendIMMessage(final IMMessage message, boolean isAllowWhenBlack) {
        // The extension is set before sending so it travels with the message.
        message.setRemoteExtension(buildRemoteExtension());
        NIMClient.getService(MsgService.class).sendMessage(message, isAllowWhenBlack).setCallback(new RequestCallback() {
            public void handleSendSuccess(Void void1) {
                Log.d("NIM", "私信发送成功");
            }
            @Override
            public void onSuccess(Object void1) {
                // Delegates to handleSendSuccess, which only logs.
                handleSendSuccess((Void)void1);
            }
            @Override
            public void onFailed(int code) {
                Log.d("NIM", "私信发送失败 code : " + code);
                // For failure code 7101 a toast says the sender is blocked, and the message's
                // local status is set to success and saved through updateIMMessageStatus; other
                // codes are only logged.
                if (code == 7101) {
                    showToast("你已被对方拉黑");
                    message.setStatus(MsgStatusEnum.success);
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                }
            }
            @Override
            public void onException(Throwable throwable) {
                // Exceptions are only logged; the user sees nothing.
                Log.d("NIM", "私信发送异常" + throwable.getLocalizedMessage());
            }
        });
    }

}
