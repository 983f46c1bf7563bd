/*
 * Withdrawal screen: the user picks Alipay or a bank card as the payout target, types an amount,
 * and after confirming, the amount is sent to the account service. Each onResume fetches the bound
 * Alipay account and the account balance again. The balance callback computes maxExtract from that
 * balance and the MoneyDomain passed in the launching Intent. A bank card is chosen on a separate
 * screen, and the choice comes back through onActivityResult with request code 1001. submitExtract
 * checks the typed amount, maps extractType and payWay to the service's accountType and channel
 * codes, and shows a toast for the result code the service returns.
 */
package cn.welvonia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.domain.UserZhifubaoInfoModelDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;

import java.util.List;

/**
 * 提现页面
 */
public class YYSExtractCashActivity extends YYSBaseActivity {

    //返回
    private ImageView backIcon;
    //记录
    private TextView recordText;
    //支付宝布局
    private RelativeLayout alipayLayout;
    //支付宝选中标志
    private ImageView alipayCheck;
    //支付宝编辑条目
    private RelativeLayout alipayEditLayout;
    //支付宝图标
    private ImageView alipayIcon;
    //支付宝标签
    private TextView alipayLabel;
    //支付宝账号
    private TextView alipayAccountText;
    //未绑定标签
    private TextView unbindAlipayText;
    //银行卡布局
    private RelativeLayout bankLayout;
    //银行卡选中标志
    private ImageView bankCheck;
    //银行卡编辑条目
    private RelativeLayout bankEditLayout;
    //银行卡图标
    private ImageView bankIcon;
    //银行卡名称
    private TextView bankNameText;
    //银行卡账号
    private TextView bankAccountText;
    //未绑定标签
    private TextView unbindBankText;
    //提现金额编辑框
    private EditText amountEdit;
    //剩余金额标签
    private TextView surplusText;
    //确认按钮
    private Button confirmButton;

    //支付的方式 ：0为支付宝，1位银行卡
    private int payWay = 0;
    //提现类型 1:为收益，2:为分赚
    private int extractType;
    //收益分赚页面上获取的收益分赚对象
    private MoneyDomain money;
    //绑定的支付宝账户信息
    private UserZhifubaoInfoModelDomain alipayInfo;
    //选择的银行卡ID
    private long bankCardId;
    //账号 支付宝或者银行卡id
    private long accountId;
    //标志是否成功绑定支付宝
    private boolean alipayBound;
    //标志是否成功绑定银行卡
    private boolean bankBound;
    //当前余额
    private long balance;
    //最大提现额度
    private long maxExtract;
    //提现金额
    private long extractAmount;
    //提现类型：0为收益，1为分贝
    private int accountType;
    //支付渠道，1为支付宝，0为银行卡
    private int channel;

    /*********************************************************************************************************************************************************************************/

    /**
     * 界面控件的点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Routes the clicks of every control in this screen; initListeners attaches it to the back
        // icon, the record text, both choose rows, both edit rows and the confirm button.
        @Override
        public void onClick(View view) {
            // Any view id without a matching case is ignored.
            switch (view.getId()) {
                //点击返回
                case R.id.iv_back:
                    finish();
                    break;
                //提交
                case R.id.btn_confirm:
                    submitExtract();
                    break;
                case R.id.tv_record://点击交易记录
                    Intent intent = new Intent(YYSExtractCashActivity.this, YYSProfitRecordActivity.class);
                    //传递类型
                    if (1 == extractType) {
                        // Only types 1 and 2 are passed on as profitType; any other extractType
                        // opens the record screen without that extra.
                        intent.putExtra("profitType", 1);
                    } else if (2 == extractType) {
                        intent.putExtra("profitType", 2);
                    }
                    startActivity(intent);
                    break;
                case R.id.rlay_chose_alipay:
                    // Selecting a row only changes payWay and the two check icons. Whether that
                    // method has an account bound is checked later, in submitExtract.
                    payWay = 0;
                    alipayCheck.setImageResource(R.drawable.pay_way_chosed);
                    bankCheck.setImageResource(R.drawable.pay_way_unchose);
                    break;
                // Editing the Alipay row also selects Alipay as the payout method before the bind
                // screen opens.
                case R.id.rlay_edit_alipay:///编辑支付宝账号
                    payWay = 0;
                    alipayCheck.setImageResource(R.drawable.pay_way_chosed);
                    bankCheck.setImageResource(R.drawable.pay_way_unchose);
                    // No result is awaited here. A newly bound account is picked up by
                    // loadAlipayAccount when onResume runs again after the user returns.
                    Intent bindALipay = new Intent(hostActivity, YYSBindAlipayActivity.class);
                    // When nothing is bound yet, the bind screen opens without the account and
                    // name extras.
                    if (null != alipayInfo) {
                        bindALipay.putExtra("aliAccount", alipayInfo.getZhifubao());
                        bindALipay.putExtra("name", alipayInfo.getName());
                    }
                    startActivity(bindALipay);
                    break;
                case R.id.rlay_chose_bank:
                    payWay = 1;
                    bankCheck.setImageResource(R.drawable.pay_way_chosed);
                    alipayCheck.setImageResource(R.drawable.pay_way_unchose);
                    break;
                case R.id.rlay_edit_bank:
                    //银行卡编辑信息，进入银行卡选择页面
                    startActivityForResult(new Intent(hostActivity,
                            YYSChooseBankCardActivity.class), 1001);
                    // payWay switches to bank card as soon as the chooser opens, even if the user
                    // backs out without picking a card. In that case submitExtract stops with a
                    // prompt while bankCardId is still 0.
                    payWay = 1;
                    bankCheck.setImageResource(R.drawable.pay_way_chosed);
                    alipayCheck.setImageResource(R.drawable.pay_way_unchose);
                    break;
            }
        }
    };

    /*********************************************************************************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs after setContentView so that the layout's controls exist when they are
        // looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yysextract_cash);
        initViews();
    }

    /**
     * 初始化资源
     */
    private void initViews() {
        // extractType defaults to 1 (revenue) when the extra is missing. money stays null when no
        // MoneyDomain was passed; loadBalance then leaves maxExtract at its previous value, which
        // is 0 on the first load.
        Intent intent = getIntent();
        //获取收益分赚的类型
        extractType = intent.getIntExtra("type", 1);
        //获取收益分赚记录
        money = (MoneyDomain) intent.getSerializableExtra("money");

        backIcon = (ImageView) findView(R.id.iv_back);
        recordText = (TextView) findView(R.id.tv_record);
        alipayLayout = (RelativeLayout) findView(R.id.rlay_chose_alipay);
        alipayCheck = (ImageView) findView(R.id.iv_chose_alipay);
        alipayEditLayout = (RelativeLayout) findView(R.id.rlay_edit_alipay);
        alipayIcon = (ImageView) findView(R.id.iv_alipay_icon);
        alipayLabel = (TextView) findView(R.id.tv_alipay);
        alipayAccountText = (TextView) findView(R.id.tv_alipay_account);
        unbindAlipayText = (TextView) findView(R.id.tv_unbind_alipay);

        bankLayout = (RelativeLayout) findView(R.id.rlay_chose_bank);
        bankCheck = (ImageView) findView(R.id.iv_chose_bank);
        bankEditLayout = (RelativeLayout) findView(R.id.rlay_edit_bank);
        bankIcon = (ImageView) findView(R.id.iv_bank_icon);
        bankNameText = (TextView) findView(R.id.tv_bank_name);
        bankAccountText = (TextView) findView(R.id.tv_bank_account);
        unbindBankText = (TextView) findView(R.id.tv_unbind_bank);
        amountEdit = (EditText) findView(R.id.edt_amount);
        surplusText = (TextView) findView(R.id.tv_extract_cash_surplus);
        confirmButton = (Button) findView(R.id.btn_confirm);

        // Listeners are attached only after every view field has been assigned, because
        // initListeners dereferences them.
        initListeners();
    }

    /**
     * 设置控件的点击监听
     */
    private void initListeners() {
        backIcon.setOnClickListener(clickListener);
        recordText.setOnClickListener(clickListener);
        alipayLayout.setOnClickListener(clickListener);
        alipayEditLayout.setOnClickListener(clickListener);
        bankLayout.setOnClickListener(clickListener);
        bankEditLayout.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    /**
     * 获取绑定的支付宝
     */
    private void loadAlipayAccount() {
        // The result is cast unchecked from Object to a list, and only its first entry is used as
        // the bound account.
        IAccountServiceImpl.getInstance().getAlipayAccounts(new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                handleAlipayInfo((List<UserZhifubaoInfoModelDomain>) data);
            }

            /**
             * 处理返回的支付宝绑定信息
             * @param userAlis 绑定的支付宝账号列表
             */
            public void handleAlipayInfo(List<UserZhifubaoInfoModelDomain> userAlis) {
                // An empty list means no Alipay binding, so the account row is hidden and the
                // unbound label is shown. This branch does not clear alipayBound or alipayInfo, so
                // they keep any earlier value.
                if (userAlis.size() > 0) {
                    UserZhifubaoInfoModelDomain userAli = userAlis.get(0);
                    alipayBound = true;
                    alipayInfo = userAli;
                    // The displayed account is the stored account string followed by four
                    // asterisks.
                    String account = alipayInfo.getZhifubao() + "****";
                    alipayAccountText.setText(account);
                    alipayIcon.setVisibility(View.VISIBLE);
                    alipayLabel.setVisibility(View.VISIBLE);
                    alipayAccountText.setVisibility(View.VISIBLE);
                    unbindAlipayText.setVisibility(View.INVISIBLE);
                } else {
                    alipayIcon.setVisibility(View.INVISIBLE);
                    alipayLabel.setVisibility(View.INVISIBLE);
                    alipayAccountText.setVisibility(View.INVISIBLE);
                    unbindAlipayText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed request shows the same unbound state as an empty list and leaves
                // alipayInfo untouched.
                alipayIcon.setVisibility(View.INVISIBLE);
                alipayLabel.setVisibility(View.INVISIBLE);
                alipayAccountText.setVisibility(View.INVISIBLE);
                unbindAlipayText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 获取帐户余额
     */
    private void loadBalance() {
        // The balance arrives as an Object, is cast to Long and unboxed into balance. The
        // maxExtract computed here is the limit that submitExtract later compares the amount
        // against.
        IAccountServiceImpl.getInstance().getAccountBalance(new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                handleBalance((Long) data);
            }

            /**
             * 处理返回的帐户余额
             * @param accountBalance 帐户余额
             */
            public void handleBalance(Long accountBalance) {
                balance = accountBalance;

                // maxExtract is the smaller of the balance and the figure for the type: order
                // revenue for type 1, or the charm count divided by charmRate for type 2. For
                // example, a balance of 500 with orderRevenue 300 gives 300, and a balance of 80
                // with revenue 300 gives 80.
                if (null != money) {
                    //上个月收入
                    if (1 == extractType) {
                        //大于总收益
                        if (balance > money.getOrderRevenue()) {
                            maxExtract = (long) money.getOrderRevenue();
                        } else
                            maxExtract = balance;
                    } else if (2 == extractType) {
                        long charmPrice = 0L;
                        try {
                            // Example: charmNum 1000 with charmRate 10 gives a charmPrice of 100.
                            // If the division throws ArithmeticException, the message is logged
                            // and charmPrice stays 0.
                            charmPrice = money.getCharmNum() / YYSMyProfitActivity.charmRate;
                        } catch (ArithmeticException e) {
                            Log.debug("ArithmeticException" + e.getMessage().toString());
                        }
                        // If charmPrice stayed 0, any positive balance sets maxExtract to 0, which
                        // fails the 100 minimum both in the hint below and in submitExtract.
                        if (balance > charmPrice) {
                            maxExtract = charmPrice;
                        } else
                            maxExtract = balance;
                    }

                }

                // The hint always states the 100 minimum. It adds the not-eligible note when
                // maxExtract is below 100, for example when maxExtract is 80.
                String content = "单次最小提现金额为100元";
                if (100L > maxExtract) {
                    content = content + "，当前未满足提现条件。";
                }
                surplusText.setText(content);
            }

            @Override
            public void onError(Exception e) {
                // On failure only a toast is shown, and balance and maxExtract keep their earlier
                // values.
                showToast("获取余额失败");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lookups run on every resume, so coming back from the Alipay bind screen refreshes
        // both the binding and the withdrawal limit.
        loadAlipayAccount();
        loadBalance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, which leaves the current bank selection unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                //选择银行卡
                case 1001:
                    // Missing extras fall back to 0, so a result without a bankCardId is treated
                    // as invalid below.
                    long pickedCardId = data.getLongExtra("bankCardId", 0L);
                    String bankCardName = data.getStringExtra("bankCardName");
                    long bankCardNumber = data.getLongExtra("bankCardNumber", 0L);
                    String bankIconUrl = data.getStringExtra("bankIcon");
                    if (0L == pickedCardId) {
                        showToast("银行卡信息错误");
                        break;
                    }
                    // Storing a nonzero bankCardId is what lets submitExtract continue on the bank
                    // channel.
                    bankCardId = pickedCardId;
                    bankBound = true;
                    bankNameText.setText(bankCardName);
                    // The card number extra is shown as returned, after the tail-number prefix;
                    // for example, 1234 appears with the prefix followed by 1234.
                    String accountNumber = "尾号" + bankCardNumber;
                    bankAccountText.setText(accountNumber);
                    ImageLoader.getInstance().loadImage(this, bankIconUrl, R.drawable.fail_default_img, bankIcon);
                    unbindBankText.setVisibility(View.INVISIBLE);
                    bankNameText.setVisibility(View.VISIBLE);
                    bankAccountText.setVisibility(View.VISIBLE);
                    bankIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // The superclass is called for every request and result code, including the ones handled
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提交提现请求，进行提现动作
     * 提现类型：0为收益，1为分贝
     * 支付渠道：1为支付宝，0为银行卡
     * 账号ID，支付宝id/银行卡id
     */
    private void submitExtract() {
        // If the text is empty or not a whole number, Long.valueOf throws. The multiple-of-10
        // toast is then shown and nothing is sent.
        String amountString = amountEdit.getText().toString();
        extractAmount = 0L;
        try {
            extractAmount = Long.valueOf(amountString);
        } catch (Exception e) {
            showToast("您提现的金额需要为10的倍数哦~");
            return;
        }
        //低于单次最小提现金额
        if (100L > extractAmount) {
            // The checks run in this order: the minimum of 100, then the multiple of 10, then
            // maxExtract. For example, 95 fails the minimum, 155 fails the multiple-of-10 rule,
            // and 150 with a maxExtract of 120 fails the limit.
            showToast("最小可提现金额为100元哦~");
        } else if (0L != extractAmount % 10L) {
            showToast("您提现的金额需要为10的倍数哦~");
        } else if (maxExtract < extractAmount) {
            //余额大于提现的金额
            if (balance > extractAmount) {
                //收益
                if (1 == extractType) {
                    // An amount above the limit but below the balance means the type's own figure
                    // (revenue or charm value) set maxExtract, so the message names that figure.
                    showToast("您当前的收益金额不够哦~");
                } else if (2 == extractType) {
                    showToast("您当前的分贝值不够哦~");
                }
            } else {
                // Otherwise the balance is the value that limits the withdrawal.
                showToast("您当前最大提现额度不够哦~");
            }
        } else {
            // For type 2 the entered amount is converted into charm units before it is sent. For
            // example, 150 with a charmRate of 10 sends 1500; with a charmRate of 0 the amount is
            // sent unchanged.
            if (2 == extractType && 0L != YYSMyProfitActivity.charmRate) {
                extractAmount = extractAmount * YYSMyProfitActivity.charmRate;
            }
            // The service uses its own codes. accountType is 0 for revenue and 1 for any other
            // type. channel is 1 for Alipay (payWay 0) and 0 for a bank card (payWay 1).
            accountType = extractType == 1 ? 0 : 1;
            channel = 1 == payWay ? 0 : 1;
            // accountId is reset on each submission before the chosen method sets it.
            accountId = 0L;
            if (payWay == 0) {
                //支付宝
                if (null == alipayInfo) {
                    // alipayInfo is set only after loadAlipayAccount has received at least one
                    // binding.
                    showToast("请先绑定支付宝账号");
                    return;
                }
                accountId = alipayInfo.getId();
            } else if (1 == payWay) {
                // bankCardId is set only by a valid result from the bank chooser, so 0 means no
                // card has been picked on this screen.
                if (0L == bankCardId) {
                    showToast("请先绑定银行卡");
                    return;
                }
                accountId = bankCardId;
            }
            // Nothing is sent until the user confirms. The values computed above are kept in
            // fields and read by the dialog callback.
            DialogUtils.showTwoButtonDialog(this, "提现",
                    "确认提现？", "取消", "确定", new DialogUtils.ClickListener() {
                        @Override
                        public void onConfirm() {
                            // The progress dialog is dismissed in both handleSubmitResult and
                            // onError, so both paths clear it.
                            DialogUtils.showProgress(hostActivity,
                                    getString(R.string.waitting_text));
                            //请求提现
                            IAccountServiceImpl.getInstance().sumAccountAmount(accountType, channel, accountId, extractAmount, new ICommonListener() {
                                @Override
                                public void onSuccess(Object data) {
                                    // The result arrives as an Object, is cast to Long, and its
                                    // code selects the toast.
                                    handleSubmitResult((Long) data);
                                }

                                /**
                                 * 处理提现的结果
                                 * @param code，返回的提现结果
                                 */
                                public void handleSubmitResult(Long code) {
                                    DialogUtils.dismissProgress();
                                    // Only code 1 closes the screen; every other code keeps the
                                    // user here to change the amount or the account. For example,
                                    // -2 reports a missing Alipay binding, and 2 reports that
                                    // requests are accepted only on Mondays.
                                    switch (code.intValue()) {
                                        case 1:
                                            showToast("提现成功");
                                            finish();
                                            break;
                                        case 0:
                                            showToast("提现失败");
                                            break;
                                        case -1:
                                            showToast("银行卡未绑定");
                                            break;
                                        case -2:
                                            showToast("支付宝未绑定");
                                            break;
                                        case -3:
                                            showToast("您当前的收益金额不够哦~");
                                            break;
                                        case -4:
                                            showToast("您当前的分贝值不够哦~");
                                            break;
                                        case -5:
                                            showToast("未知参数错误");
                                            break;
                                        case -6:
                                            showToast("身份校验失败");
                                            break;
                                        case 2:
                                            showToast("仅限每周一可以申请提现");
                                            break;
                                        default:
                                            showToast("提现失败");
                                            break;
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    // A request error is reported as a generic failure, and the
                                    // user stays on the screen.
                                    DialogUtils.dismissProgress();
                                    showToast("提现失败");
                                }
                            });
                        }

                        // Cancelling sends nothing and leaves the screen and all fields as they
                        // are.
                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }
}
