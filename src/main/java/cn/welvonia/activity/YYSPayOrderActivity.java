/*
 * Shows an order passed in the intent under "tag_my_order", lets the user pick Alipay, WeChat or
 * account balance through a radio group, and starts the matching payment when the pay button is
 * tapped. payMethod is the shared state: onCheckedChanged writes it and postUnreadCount reads it
 * to choose payByAlipay, payByWeixin or cancelCountdown. showOrderInfo starts two async lookups
 * that fill toUser and balance. balance later decides whether balance payment is allowed, and
 * toUser decides whether onPaymentSuccess opens the private-message screen. The Alipay callback,
 * the balance-order query and an incoming 1004 event each end in onPaymentSuccess followed by
 * finish.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.paymethod.AlipayCallBack;
import cn.welvonia.paymethod.AlipayMethodUtils;
import cn.welvonia.paymethod.WeixinPayUtils;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IOrderServiceImpl;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.YYMusicUtils;

import com.config.app.core.ConfigManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付订单界面
 *
 */
public class YYSPayOrderActivity extends YYSBaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * payMethod defaults to 0 to match aliRadio, which is checked in initViews.
	 */
	private ImageView backImage;
	private ImageView headImage;
	private RadioGroup payGroup;
	private RadioButton aliRadio;
	private RadioButton weixinRadio;
	private RadioButton yueRadio;
	private Button payButton;
	private TextView nameText;
	private TextView serviceText;
	private TextView numText;
	private TextView costText;
	private TextView balanceText;
	/**
	 * Whole-unit cost of the order. It is computed once in initViews and used for the display, the
	 * balance check and both payment requests.
	 */
	private int totalCost;
	private long serviceNum = 1;
	private long toSsId;
	/**
	 * Stays 0 until getMoneyInfo succeeds, so until then balance payment is refused for any
	 * positive totalCost.
	 */
	private double balance;
	private OrderDomain order;
	/**
	 * Filled asynchronously by getUserInfo; while it is null, onPaymentSuccess skips the
	 * private-message screen.
	 */
	private UserDomain toUser;
	private int payMethod = 0;// 0支付宝，1微信，2余额
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		// The WeChat API is registered with the configured app id before any view exists that
		// could trigger payByWeixin.
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp(ConfigManager.getConfiguration().getString(
				"weixin.appId"));
		initViews();
		showOrderInfo();
	}

	private void initViews() {
		order = (OrderDomain) getIntent().getSerializableExtra("tag_my_order");
		toSsId = order.getToSsId();
		if (order != null) {
			serviceNum = order.getServiceNum();
		}
		// For example, serviceNum 2 and price 15 give totalCost 30, which is shown as 30K币.
		totalCost = (int) (serviceNum * order.getPrice());
		backImage = (ImageView) findView(R.id.iv_back);
		headImage = (ImageView) findView(R.id.iv_head);
		nameText = (TextView) findView(R.id.tv_name);
		serviceText = (TextView) findView(R.id.tv_fuwu);
		numText = (TextView) findView(R.id.tv_num);
		costText = (TextView) findView(R.id.tv_cost);
		payGroup = (RadioGroup) findView(R.id.rg_pay);
		aliRadio = (RadioButton) findView(R.id.rb_ali);
		weixinRadio = (RadioButton) findView(R.id.rb_weixin);
		yueRadio = (RadioButton) findView(R.id.rb_yue);
		balanceText = (TextView) findView(R.id.tv_yue);
		payButton = (Button) findView(R.id.bt_pay);

		backImage.setOnClickListener(this);
		payButton.setOnClickListener(this);
		payGroup.setOnCheckedChangeListener(this);
		// The listener is attached before aliRadio is checked, so this check fires
		// onCheckedChanged and sets payMethod to 0 through the normal path.
		aliRadio.setChecked(true);
	}

	private void showOrderInfo() {
		if (order.getToNickname() != null)
			nameText.setText(order.getToNickname());
		ImageLoader.getInstance().loadImage(YYSPayOrderActivity.this,
				YYMusicUtils.getImageUrl(order.getToProfilePath(), 2),
				R.drawable.circle_head_default, headImage);
		serviceText.setText("服务：" + order.getSkillTypeName());
		// pay_num is a format string; the count is injected wrapped in red HTML, so only the
		// number is coloured.
		numText.setText(Html.fromHtml(String.format(getResources().getString(
				R.string.pay_num),
				"<font color='#ff0000'>" + serviceNum + "</font>")));
		costText.setText(Html.fromHtml(String.format(getResources().getString(
				R.string.pay_cost),
				"<font color='#ff0000'>" + totalCost + "K币</font>")));

		// Both lookups run in the background and their errors are ignored, leaving toUser null and
		// balance 0 if they fail.
		IAccountServiceImpl.getInstance().getUserInfo(
				Long.valueOf(toSsId), new ICommonListener() {
					@Override
					public void onSuccess(Object obj) {
						UserDomain user = (UserDomain) obj;
						setUser(user);
					}

					public void setUser(UserDomain user) {
						if (user != null) {
							toUser = user;
						}
					}

					@Override
					public void onError(Exception e) {

					}
				});
		IAccountServiceImpl.getInstance().getMoneyInfo(new ICommonListener() {
			@Override
			public void onSuccess(Object obj) {
				MoneyDomain money = (MoneyDomain) obj;
				setBalance(money);
			}

			public void setBalance(MoneyDomain money) {
				if (money != null) {
					balance = money.getAccountBalance();
					balanceText.setText(balance + "K币");
				}
			}

			@Override
			public void onError(Exception e) {

			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group,
			@IdRes int checkedId) {
		// Ids outside the three radio buttons leave payMethod unchanged.
		switch (checkedId) {
		case R.id.rb_ali:
			payMethod = 0;
			break;
		case R.id.rb_weixin:
			payMethod = 1;
			break;
		case R.id.rb_yue:
			payMethod = 2;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_pay:
			postUnreadCount();
			break;
		}
	}

	@Override
	public void handleMessageEvent(MessageEvent event) {
		// State 1004 runs the same success handling as the Alipay and balance callbacks, then
		// closes the screen; other states are ignored here.
		if (event.getState() == 1004) {
			onPaymentSuccess();
			finish();
		}
	}

	private void postUnreadCount() {
		// Balance payment is checked locally first: with totalCost 30 and balance 25.5 the toast
		// appears and no request is sent.
		if (payMethod == 2) {// 余额支付
			if (totalCost > balance) {
				showToast("余额不足，请使用其他支付方式！");
				return;
			}
			cancelCountdown();
		} else if (payMethod == 1) {
			payByWeixin(order.getOrderId(), totalCost, "3");
		} else {
			payByAlipay(order.getOrderId(), totalCost);
		}
	}

	private void payByAlipay(long orderId, long totalCost) {
		// Returns silently when nobody is logged in, so the tap has no visible effect.
		if (!Sheng.getInstance().isLogin()) {
			return;
		}
		String uid = Sheng.getInstance().getCurrentUser().getSsId() + "";
		// The request string is built by filling HttpURL.rsaTradeUrl with the order id, user id,
		// the constant 3 and the cost, in that order.
		String orderInfo = String.format(HttpURL.rsaTradeUrl,
				Long.valueOf(orderId), uid, Integer.valueOf(3),
				Long.valueOf(totalCost));
		AlipayMethodUtils.getAlipayInstance().pay2(orderInfo,
				YYSPayOrderActivity.this, new AlipayCallBack() {
					@Override
					public void onResult(int status) {
						showToast(AlipayMethodUtils.getResultMessage(status));
						// Only status 9000 leads to success handling; any other status just shows
						// the message from getResultMessage.
						if (9000 == status) {
							onPaymentSuccess();
							finish();
						}
					}

					@Override
					public void onFailure() {
						showToast("支付失败请稍后重试~~");
					}
				});
	}

	private void payByWeixin(long orderId, long totalCost, String orderName) {
		if (!Sheng.getInstance().isLogin()) {
			return;
		}
		String sid = Sheng.getInstance().getCurrentUser().getSsId() + "";
		// Unlike the Alipay path, the amount is multiplied by 100, so totalCost 30 is sent as
		// "3000". No result handler is attached here.
		WeixinPayUtils.getInstance(this).pay(HttpURL.weixinUnifiedOrderUrl, sid,
				"3", orderId + "",
				String.valueOf(totalCost * 100), orderName);
	}

	private void cancelCountdown() {
		// Queries the order by id and maps the Long result to a message; only result 1 runs the
		// success handling and closes the screen.
		IOrderServiceImpl.getInstance().queryOrderById(
				Long.valueOf(order.getOrderId()),
				new ICommonListener() {
					@Override
					public void onSuccess(Object obj) {
						Long result = (Long) obj;
						handlePayResult(result);
					}

					public void handlePayResult(Long result) {
						if (result.longValue() == 1L) {// 返回状态：1已支付，2用户未登录，3余额不足
							showToast("支付成功");
							onPaymentSuccess();
							finish();
						} else if (result.longValue() == 2L) {
							showToast("登录失效");
						} else if (result.longValue() == 3L) {
							showToast("余额不足，请使用其他支付方式！");
						} else {
							showToast("支付失败");
						}
					}

					@Override
					public void onError(Exception e) {
						showToast("支付失败");
					}
				});
	}

	private void onPaymentSuccess() {
		if (toUser != null) {
			Intent intent = new Intent(hostActivity,
					YYSSendPrivateMsgActivity.class);
			intent.putExtra("private_msg_ssid",
					toUser.getSsId());
			intent.putExtra("private_msg_accid",
					toUser.getAccId());
			intent.putExtra("private_msg_userbean", toUser);
			// The order is set to state 2 before being put in the intent, so the next screen
			// receives the updated copy.
			order.setState(2);
			intent.putExtra("private_msg_order", order);
			intent.putExtra("private_order_over", "orderok");
			startActivity(intent);
			MessageEvent msgEvent2 = new MessageEvent(2);
			EventBus.getDefault().post(msgEvent2);
		}
		// Event 1060 is posted whether or not toUser was loaded; event 2 is posted only when the
		// private-message screen is started.
		MessageEvent msgEvent = new MessageEvent(1060);
		EventBus.getDefault().post(msgEvent);
	}
}
