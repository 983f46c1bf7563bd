/*
 * Changes the account's bound phone number. sendCode requests an SMS code for the new number and,
 * when the server accepts, starts a 90-second TimeCount. changePhone validates the password, old
 * number, new number and code, then calls changeBoundPhone and maps the Long result to a message.
 * The old-number field is prefilled from the current user and locked when AppConfig reports a view
 * mobile. The timer is created in initViews and cancelled in onDestroy.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.utils.AppConfig;

public class YYSPhoneBindResetActivity extends YYSBaseActivity implements
		View.OnClickListener {
	private ImageView backImage;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private EditText newPhoneEdit;
	private EditText codeEdit;
	private Button sendButton;
	private Button bindButton;
	private TimeCount timeCount;
	private String oldPhone;
	private String newPhone;
	private String password;
	private String code;

	private UserDomain user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_bind_reset);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Guards the cancel in case timeCount was never created.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	private void initViews() {
		// The current user supplies the number that prefills the old-phone field below.
		user = Sheng.getInstance().getCurrentUser();
		timeCount = new TimeCount(90000, 1000);
		backImage = (ImageView) findView(R.id.iv_back);
		phoneEdit = (EditText) findView(R.id.et_phone);
		passwordEdit = (EditText) findView(R.id.et_password);
		newPhoneEdit = (EditText) findView(R.id.et_newPhone);
		codeEdit = (EditText) findView(R.id.et_code);
		sendButton = (Button) findView(R.id.bt_send);
		bindButton = (Button) findView(R.id.bt_bind);
		backImage.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);

		// When AppConfig has a view mobile, the old number comes from the current user and the
		// field is locked; otherwise the user types it.
		if (!TextUtils.isEmpty(AppConfig.getViewMobile())) {
			phoneEdit.setText(user.getMobile());
			phoneEdit.setEnabled(false);
		}
	}

	private void sendCode() {
		// The code is sent to the new number, not the old one.
		newPhone = newPhoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(newPhone)) {
			showToast("请输入正确的新手机号");
			return;
		}
		IAccountServiceImpl.getInstance().sendSmsCode(
				newPhone, 0, new ICommonListener() {
					@Override
					public void onSuccess(Object obj) {
						handleSendResult((Long) obj);
					}

					public void handleSendResult(Long err) {
						// Result 2 shows the daily-limit message and leaves the send button
						// usable; any other result starts the countdown.
						if (err == 2L) {
							showToast("超过每天验证码请求上限~");
							return;
						}
						timeCount.start();
					}

					@Override
					public void onError(Exception e) {
						showToast("未知错误");
					}
				});
	}

	private void changePhone() {
		code = codeEdit.getText().toString().trim();
		oldPhone = phoneEdit.getText().toString().trim();
		newPhone = newPhoneEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		// Checks run in this order and stop at the first failure: a password of at least 6
		// characters, the old number, the new number, then a code of exactly 6 characters.
		if (TextUtils.isEmpty(password) || password.length() < 6) {
			showToast("请输入正确的密码");
			return;
		}
		if (TextUtils.isEmpty(oldPhone)) {
			showToast("请输入正确的手机号");
			return;
		}
		if (TextUtils.isEmpty(newPhone)) {
			showToast("请输入正确的新手机号");
			return;
		}
		if (TextUtils.isEmpty(code) || code.length() != 6) {
			showToast("验证码错误");
			return;
		}
		// The old number sent is AppConfig.getViewMobile(), not the typed oldPhone, which is only
		// checked for being non-empty above.
		IAccountServiceImpl.getInstance().changeBoundPhone(
				AppConfig.getViewMobile(), password, newPhone, code,
				new ICommonListener() {
					@Override
					public void onSuccess(Object obj) {
						handleBindResult((Long) obj);
					}

					public void handleBindResult(Long result) {
						// Results 1, 4, 5 and 6 each have their own message; null or any other
						// value falls through to the generic failure text.
						if (result != null && result == 1L) {
							showToast("手机号绑定成功");
							finish();
						} else if (result != null && result == 4L) {
							showToast("密码错误");
						} else if (result != null && result == 5L) {
							showToast("新手机号已被使用");
						} else if (result != null && result == 6L) {
							showToast("验证码错误");
						} else {
							showToast("手机号绑定失败");
						}
					}

					@Override
					public void onError(Exception e) {
						showToast("手机号绑定失败");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_send:
			sendCode();
			break;
		case R.id.bt_bind:
			changePhone();
			break;
		}
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendButton.setClickable(false);
			// For example, 45200 ms left shows "45s重新发送"; the button stays unclickable until
			// onFinish.
			sendButton.setText(millisUntilFinished / 1000 + "s重新发送");
		}

		@Override
		public void onFinish() {
			// Restores the label and unlocks the button so another code can be requested.
			sendButton.setText("发送验证码");
			sendButton.setClickable(true);
		}
	}
}
