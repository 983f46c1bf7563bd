/*
 * Collects the room application form and sends it to the chat-room service. Name, mobile and ID
 * number are required. WeChat, QQ and the sesame score are optional, and the score is sent as a
 * number. A toast reports the outcome, and the screen closes only when the server accepts the
 * application.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.welvonia.R;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;

/**
 * Applies for one's own chat room: the applicant's name, mobile, ID number and contacts go to the
 * server, which answers 1 when the application is taken. No ID photos are picked here.
 */
public class YYSApplyChatRoomActivity extends YYSBaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText identityEdit;
    private EditText wechatEdit;
    private EditText qqEdit;
    private EditText sesameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_chat_room);
        nameEdit = findView(R.id.et_name);
        mobileEdit = findView(R.id.et_mobile);
        identityEdit = findView(R.id.et_identity);
        wechatEdit = findView(R.id.et_wechat);
        qqEdit = findView(R.id.et_qq);
        sesameEdit = findView(R.id.et_sesame);
        findView(R.id.iv_back).setOnClickListener(this);
        findView(R.id.bt_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.bt_submit) {
            submit();
        }
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        String identity = identityEdit.getText().toString().trim();
        String sesame = sesameEdit.getText().toString().trim();
        // Only these three fields are checked. WeChat, QQ and the sesame score may be left empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(identity)) {
            showToast("请填写姓名、手机号和身份证号");
            return;
        }
        // The sesame score is parsed only when it is non-empty and all digits; the length check is
        // needed because isDigitsOnly returns true for "". Traces: "650" sends 650, while "" or
        // "6a" sends 0.
        IChatRoomServiceImpl.getInstance().applyCreateRoom(name, mobile, identity, "", "",
                wechatEdit.getText().toString().trim(), qqEdit.getText().toString().trim(),
                TextUtils.isDigitsOnly(sesame) && sesame.length() > 0 ? Long.valueOf(sesame) : Long.valueOf(0L),
                new ICommonListener() {
                    @Override
                    public void onSuccess(Object data) {
                        // The answer is cast to Long. Only 1 counts as accepted, and null or any
                        // other value shows the failure toast.
                        if (data != null && (Long) data == 1L) {
                            showToast("申请已提交，请等待审核");
                            finish();
                        } else {
                            showToast("申请失败");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        showToast("申请失败，请稍后重试");
                    }
                });
    }
}
