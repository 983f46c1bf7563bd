/*
 * Binds a phone number to the account in two steps. sendCode requests an SMS code for the typed
 * number and, when the server accepts, starts a 90-second TimeCount that locks the send button.
 * bindPhone checks the inputs and submits the number and code. On success it posts a MessageEvent
 * with state 1080 carrying the phone number, then finishes. The timer is created in onCreate and
 * cancelled in onDestroy, so onDestroy relies on initTimer having run.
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
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;

import org.greenrobot.eventbus.EventBus;

public class YYSPhoneBindActivity extends YYSBaseActivity implements
		View.OnClickListener {
	private ImageView backImage;
	private EditText phoneEdit;
	private EditText codeEdit;
	private Button sendButton;
	private Button bindButton;
	private TimeCount timeCount;
	private String phone;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_bind);
		initData();
		initViews();
		initTimer();
	}

	@Override
	protected void onDestroy() {
		timeCount.cancel();
		super.onDestroy();
	}

	private void initData() {
	}

	private void initViews() {
		backImage = (ImageView) findView(R.id.iv_back);
		phoneEdit = (EditText) findView(R.id.et_phone);
		codeEdit = (EditText) findView(R.id.et_code);
		sendButton = (Button) findView(R.id.bt_send);
		bindButton = (Button) findView(R.id.bt_register);
		backImage.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
	}

	private void initTimer() {
		// 90000 ms with 1000 ms ticks gives a countdown of about 90 seconds, updated once per
		// second.
		timeCount = new TimeCount(90000, 1000);
	}

	private void sendCode() {
		phone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入正确的手机号");
			return;
		}
		IAccountServiceImpl.getInstance().sendSmsCode(phone,
				0, new ICommonListener() {
					@Override
					public void onSuccess(Object obj) {
						handleSendResult((Long) obj);
					}

					public void handleSendResult(Long err) {
						// Result 2 shows the daily-limit message and does not start the countdown;
						// any other result starts it.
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

	private void bindPhone() {
		code = codeEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入正确的手机号");
			return;
		}
		// Only emptiness and length are checked locally; for example, "12345" is rejected before
		// any request.
		if (TextUtils.isEmpty(code) || code.length() != 6) {
			showToast("验证码错误");
			return;
		}
		IAccountServiceImpl.getInstance().bindPhone(phone, code,
				new ICommonListener() {
					@Override
					public void onSuccess(Object obj) {
						handleBindResult((Boolean) obj);
					}

					public void handleBindResult(Boolean result) {
						showToast("手机号绑定成功");
						MessageEvent msgEvent = new MessageEvent(
								1080);
						// The number read at tap time is attached to event 1080 before this screen
						// closes.
						msgEvent.setEventStr(phone);
						EventBus.getDefault().post(msgEvent);
						finish();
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
		case R.id.bt_register:
			bindPhone();
			break;
		}
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is cleared on every tick, so the button stays locked for the whole
			// countdown. For example, 89500 ms left shows "89s重新发送".
			sendButton.setClickable(false);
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
