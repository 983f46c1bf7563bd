/*
 * Collects an alipay account, a name, an ID card number and a mobile number and submits them to
 * the account service for binding. Each input has a TextWatcher that sets its own filled flag and
 * calls updateConfirmButton, which enables confirm only when all four flags are true. Tapping
 * confirm reads the four texts and calls bindZhifubaoAccount; a result of 1 shows a success toast
 * and finishes the activity.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;

public class YYSBindAlipayActivity extends YYSBaseActivity {
    //确认
    private Button confirmButton;
    private String aliAccount;
    /**
     * Package-private, unlike the other inputs, so AccountFillListener in the same package can
     * fill this field and nameInput.
     */
    EditText alipayAccountInput;
    EditText nameInput;
    //返回按钮
    private ImageView backButton;
    //手机号
    private EditText mobileInput;
    private EditText idCardInput;

    private String userName;

    /**
     * One flag per input, each written only by that input's watcher; all start false.
     */
    private boolean accountFilled = false;
    private boolean nameFilled = false;
    private boolean idCardFilled = false;
    private boolean mobileFilled = false;

    /**
     * Shared by the back and confirm buttons and dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn_confirm:
                    bindAlipay();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yysbind_alipay);
        initViews();

    }

    private void initViews() {
        Intent intent = getIntent();
        this.aliAccount = intent.getStringExtra("aliAccount");
        this.userName = intent.getStringExtra("name");
        backButton = (ImageView) this.findView(R.id.iv_back);
        alipayAccountInput = (EditText) this.findView(R.id.edt_alipay_account);
        nameInput = (EditText) this.findView(R.id.edt_name);
        idCardInput = (EditText) this.findView(R.id.edt_id_card);
        mobileInput = (EditText) this.findView(R.id.edt_mobile);
        confirmButton = (Button) this.findView(R.id.btn_confirm);
        // Watchers are added before the name is prefilled, so setText fires the name watcher, and
        // a prefilled name of two or more characters already sets nameFilled.
        this.initListeners();
        this.nameInput.setText(this.userName);
    }


    private void initListeners() {
        this.backButton.setOnClickListener(this.clickListener);
        this.alipayAccountInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any non-empty account counts as filled.
                if (charSequence.length() > 0) {
                    accountFilled = true;
                } else {
                    accountFilled = false;
                }
                YYSBindAlipayActivity.this.updateConfirmButton();

            }

            public void afterTextChanged(Editable editable) {

            }
        });
        this.nameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The name needs at least two characters: "A" leaves nameFilled false, while "AB"
                // sets it.
                if (charSequence.length() > 1) {
                    nameFilled = true;
                } else {
                    nameFilled = false;
                }
                updateConfirmButton();
            }

            public void afterTextChanged(Editable editable) {

            }
        });
        this.idCardInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any non-empty ID card number counts; its format is not checked here.
                if (charSequence.length() > 0) {
                    idCardFilled = true;
                } else {
                    idCardFilled = false;
                }
                updateConfirmButton();
            }

            public void afterTextChanged(Editable editable) {

            }
        });
        this.mobileInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The mobile number counts only at exactly 11 characters: 10 or 12 both clear
                // mobileFilled.
                if (charSequence.length() == 11) {
                    mobileFilled = true;
                } else {
                    mobileFilled = false;
                }
                updateConfirmButton();
            }

            public void afterTextChanged(Editable editable) {

            }
        });
        this.confirmButton.setOnClickListener(this.clickListener);
    }

    private void updateConfirmButton() {
        // Enabled, the button gets white text; disabled, it gets light grey, the ARGB value
        // #ffbbbbbb.
        if (this.accountFilled && this.nameFilled && this.idCardFilled && this.mobileFilled) {
            this.confirmButton.setEnabled(true);
            this.confirmButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            this.confirmButton.setEnabled(false);
            this.confirmButton.setTextColor(Color.parseColor("#ffbbbbbb"));
        }
    }

    private void bindAlipay() {
        // The texts are sent exactly as typed, without trimming.
        String account = alipayAccountInput.getText().toString();
        String name = nameInput.getText().toString();
        String idCard = idCardInput.getText().toString();
        String moblie = mobileInput.getText().toString();
        IAccountServiceImpl.getInstance().bindZhifubaoAccount(account, name, idCard, moblie, new ICommonListener() {
            @Override
            public void onSuccess(Object d) {
                handleResult((Long) d);
            }

            public void handleResult(Long result) {
                // Only 1 means success and closes the screen; any other value keeps the screen
                // open and shows the code, so 0 gives "绑定失败 code = 0".
                switch (result.intValue()) {
                    case 1:
                        showToast("绑定成功");
                        finish();
                        break;
                    default:
                        showToast("绑定失败 code = " + result.intValue());
                        break;
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed request shows a toast without a code and keeps the entered values.
                showToast("绑定失败");
            }
        });
    }

}
