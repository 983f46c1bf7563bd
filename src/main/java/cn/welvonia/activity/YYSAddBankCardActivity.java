/*
 * Collects a user's name, ID number, card number and phone, lets them pick a bank on a separate
 * list screen, and submits the card through the account service singleton. Picking a bank goes out
 * through chooseBank and comes back through onActivityResult, which fills bankId and bankName.
 * bindBankCard refuses to submit while bankId is still 0. Sending an SMS code starts a 90-second
 * TimeCount that locks the send button, and onDestroy cancels that timer. Both network calls
 * report back through ICommonListener, and each onSuccess result is cast to Long.
 */
package cn.welvonia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.utils.DialogUtils;

//添加银行卡
public class YYSAddBankCardActivity extends YYSBaseActivity implements View.OnClickListener{

    private EditText codeEdit;
    private EditText phoneEdit;
    private Button sendCodeButton;
    /**
     * Created once in initViews and reused, so each successful send restarts the same 90-second
     * countdown.
     */
    private TimeCount timeCount;
    private Button confirmButton;
    private EditText nameEdit;  //姓名
    private LinearLayout idLayout;/*身份证文本二级联动*/
    private EditText idEdit; /*身份证*/
    private EditText cardNumberEdit;/*银行卡号*/
    private RelativeLayout bankLayout; /*银行名称*/
    private TextView bankNameView;
    private String userName;
    private String idNumber;
    private String cardNumber;
    private String phone;
    private String code;
    /**
     * Stays 0 until a bank is picked, and bindBankCard treats 0 as no bank chosen.
     */
    private long bankId;
    private String bankName;
    private ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bankcard);
        initViews();
    }

    private void initViews() {
        // 90000 ms in total with a tick every 1000 ms, so the send button counts down from about
        // 90 seconds.
        timeCount = new TimeCount(90000, 1000);
        backButton = (ImageView) findView(R.id.iv_back);
        nameEdit = (EditText) findView(R.id.et_name);
        idLayout = (LinearLayout) findView(R.id.ll_IdNum);
        idEdit = (EditText) findView(R.id.tv_Id);
        bankLayout = (RelativeLayout) findView(R.id.rl_add_bank_back_name);
        bankNameView = (TextView) findView(R.id.tv_add_bank_back_name);
        cardNumberEdit = (EditText) findView(R.id.tv_cardNumber);
        phoneEdit = (EditText) findView(R.id.et_phone);
        codeEdit = (EditText) findView(R.id.et_code);
        sendCodeButton = (Button) findView(R.id.bt_send);
        confirmButton = (Button) findView(R.id.bt_confirm);

        // All four clickable views share this activity as their listener, and onClick tells them
        // apart by view id.
        backButton.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results returned with RESULT_OK are read. Request code 1001 must match the one
        // passed in chooseBank.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1001:
                    // -1 is only the fallback when the returned Intent carries no bankId extra.
                    bankId = data.getLongExtra("bankId",-1);
                    bankName = data.getStringExtra("bankName");
                    bankNameView.setText(bankName);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_add_bank_back_name:
                chooseBank();
                break;

            case R.id.bt_send:
                sendVerifyCode();
                break;

            case R.id.bt_confirm:
                bindBankCard();

                break;

        }

    }

    //选择银行卡类型
    private void chooseBank() {
        // onActivityResult checks for request code 1001 before it reads the chosen bank.
        startActivityForResult(new Intent(this, YYSBankNameListActivity.class), 1001);

    }

    //确认绑定
    private void bindBankCard() {

        // Every field is read again and trimmed on each tap, so input made only of spaces counts
        // as empty.
        userName = nameEdit.getText().toString().trim();  //用户名
        idNumber = idEdit.getText().toString().trim();  //证件号
        cardNumber = cardNumberEdit.getText().toString().trim();  //银行卡号
        phone = phoneEdit.getText().toString().trim(); //手机号
        code = codeEdit.getText().toString().trim(); //验证码

        // The checks run in this order and stop at the first failure, showing one toast. For
        // example, if both name and phone are empty, only the name message appears.
        if (TextUtils.isEmpty(userName)) {
            showToast("姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            showToast("身份证不能为空");
            return;
        }
        if (TextUtils.isEmpty(cardNumber)) {
            showToast("银行卡号不能为空");
            return;
        }
        // bankId is only set by onActivityResult, so this blocks submission until a bank has been
        // picked on the list screen.
        if (0 == bankId) {
            showToast("请选择银行卡所属银行");
            return;
        }

        // Both onError and handleBindResult dismiss this progress dialog, so each callback path
        // closes it.
        DialogUtils.showProgress(this, "银行卡信息提交中");
        IAccountServiceImpl.getInstance().saveBankCard(userName, idNumber, cardNumber, phone, bankId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {

                // onSuccess expects the Long status code returned for saveBankCard.
                handleBindResult((Long)object);

            }

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgress();
                showToast("绑定失败");
            }

            public void handleBindResult(Long result) {
                DialogUtils.dismissProgress();
                // Each status code gets its own toast, and only 1 closes the screen. A null result
                // only dismisses the dialog and shows no message.
                if (result != null) {
                    switch (result.intValue()) {
                        case 0: //保存失败
                            showToast("绑定失败");
                            break;
                        case 1: //保存成功
                            showToast("绑定成功");
                            finish();
                            break;
                        case 2: //未认证
                            showToast("绑定失败，身份未认证");
                            break;
                        case 3: //认证信息不匹配
                            showToast("绑定失败，身份证和银行卡信息不匹配");
                            break;
                        case 4: //银行卡号与本人关系未知
                            showToast("绑定失败，银行卡号与本人关系未知");
                            break;
                        case 5://银行卡号与本人关系不匹配
                            showToast("绑定失败，银行卡号与本人不匹配");
                            break;
                        case 6://银行卡号已绑定
                            showToast("绑定失败，银行卡已绑定");
                            break;
                        case 7://认证信息与银行卡信息与不匹配
                            showToast("绑定失败，认证信息与银行卡信息不匹配");
                            break;
                        default:
                            showToast("绑定失败");
                            break;
                    }
                }
            }
        });
    }

    //点击发送验证码，获取后台的验证码
    private void sendVerifyCode() {

        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入正确的手机号");
            return;
        }
        IAccountServiceImpl.getInstance().sendSmsCode(phone, 0, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleSendCodeResult((Long)object);
            }

            @Override
            public void onError(Exception e) {
                showToast("未知错误");
            }

            public void handleSendCodeResult(Long result) {

                // Only 2 is handled as the daily limit. Any other result starts the countdown.
                if (result == 2) {
                    showToast("超过每天验证码请求上限~");
                } else {
                    timeCount.start();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks, so onTick and onFinish no longer touch the button after
        // the activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    //倒计时时间
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) { //计时过程显示
            // The button is made unclickable on every tick, so it stays locked for the whole
            // countdown until onFinish makes it clickable again.
            sendCodeButton.setClickable(false);
            // Integer division drops the remainder, so 45,300 ms left shows as 45.
            sendCodeButton.setText(millisUntilFinished / 1000 + "s后重发");
        }

        @Override
        public void onFinish() {//计时完毕时触发
            sendCodeButton.setText("发送验证码");
            sendCodeButton.setClickable(true);
        }
    }

}
