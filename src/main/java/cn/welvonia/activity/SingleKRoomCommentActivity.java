/*
 * Lets the user rate and comment on orders with one singer. The singer and an optional single
 * order come from the intent; without an order, the order states for that singer and the current
 * user are fetched. currentOrderIndex is a 1-based cursor into orderList, advanced by the
 * next-order button. showCurrentOrder renders the order at that cursor. submitComment posts the
 * text, rating, singer ssId and that order's skillId and orderId, and closes the screen only when
 * the server returns 1.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.OrderStateDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IOrderServiceImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.RatingBar;

import java.util.ArrayList;
import java.util.List;

//单独包房的评价页面
public class SingleKRoomCommentActivity extends YYSBaseActivity implements View.OnClickListener {
	
	private ImageView backIcon,avatarImage;
		
	private TextView userNameText,serviceText,timeText;
	
	private RatingBar ratingBar;
	
	private Button confirmButton,nextOrderButton;
	
	private EditText commentEdit;
	
	private UserDomain privateSinger;
	
	private OrderStateDomain orderInfo;
	
	/**
	 * Holds either the single passed order or all fetched orders; it is only appended to, never
	 * cleared.
	 */
	private List<OrderStateDomain> orderList = new ArrayList<OrderStateDomain>();
	
	//默认当前订单是第几个（从1开始，默认为1）
	private int currentOrderIndex = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_kroom_comm);
		
		initViews();
		
		// orderInfo is read from the intent in initViews. A passed order becomes the only
		// list entry and no query is made. Without one, the orders are fetched.
		if(orderInfo != null){
			orderList.add(orderInfo);
			showCurrentOrder();
		}else{
			loadOrders();
		}
	}
	
	private void initViews() {
		// loadOrders and submitComment call getSsId() on this value, so callers are expected to
		// pass the "privat_singer" extra.
		privateSinger = (UserDomain) getIntent().getSerializableExtra("privat_singer");
		orderInfo = (OrderStateDomain) getIntent().getSerializableExtra("oneorderinfo");
		
		backIcon = (ImageView) this.findView(R.id.iv_back);
		avatarImage = (ImageView) this.findView(R.id.civ_user_avatar);
		userNameText = (TextView) this.findView(R.id.tv_user_name);
		
		ratingBar = (RatingBar)this.findView(R.id.rating_comment);
		confirmButton = (Button) this.findView(R.id.bt_ok);
		nextOrderButton = (Button) this.findView(R.id.bt_nextOrder);
		
		serviceText = (TextView) this.findView(R.id.tv_fuwu);
		timeText = (TextView) this.findView(R.id.tv_time);
		
		commentEdit = (EditText) this.findView(R.id.editText);
		
		backIcon.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		nextOrderButton.setOnClickListener(this);
		
		// Without a singer, the avatar and name views keep their layout defaults.
		if(privateSinger != null){
			ImageLoader.getInstance().loadUrl(this, privateSinger.getProfilePath(), R.drawable.circle_head_default, avatarImage);
			userNameText.setText(privateSinger.getNickname());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_ok:
			//确定评论
			submitComment();
			break;
		case R.id.bt_nextOrder:
			//点击下一单
			currentOrderIndex++;
			showCurrentOrder();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//评论
	private void submitComment() {
		// The list is empty when the query failed, returned nothing, or has not answered yet.
		if(orderList.size() ==0){
			DialogUtils.showOneButtonDialog(this, "未找到相应订单~", new DialogUtils.OnClickListener() {
				@Override
				public void onConfirm() {
					finish();
				}
			});
		}else{
			String commentString = commentEdit.getText().toString();
			String rateCount = ratingBar.getRating() + "";
			// Subtracting 1 turns the 1-based cursor into a list position.
			String skillId = orderList.get(currentOrderIndex - 1).getSkillId() + "";
			String orderId = orderList.get(currentOrderIndex - 1).getOrderId() + "";
			
			UserSkillInfoImpl.getInstance().addSkillComment(commentString, rateCount, privateSinger.getSsId() + "", skillId, orderId, new ICommonListener() {
				@Override
				public void onSuccess(Object result) {
					handleCommentResult((Long)result);
				}
				@Override
				public void onError(Exception e) {
					showToast("评论失败");
				}

				protected void handleCommentResult(Long result) {
					// Only a result of exactly 1 counts as success; null or any other number shows
					// the failure toast and keeps the screen open.
					if(result != null && result == 1){
						finish();
					}else {
						showToast("评论失败");
					}
				}
			});
		}
			
	}
	
	
	
	//请求订单
	public void loadOrders() {
		final UserDomain userDomain = Sheng.getInstance().getCurrentUser();
		// The query is keyed by the singer's ssId and the logged-in user's ssId.
		IOrderServiceImpl.getInstance().queryOrderStates(privateSinger.getSsId(), userDomain.getSsId(), new ICommonListener() {
			@Override
			public void onSuccess(Object result) {
				handleOrders((List<OrderStateDomain>) result);
			}
			@Override
			public void onError(Exception e) {
				showToast("获取订单失败");
				
			}
			protected void handleOrders(List<OrderStateDomain> result) {
				// A null or empty result leaves the list empty, so a later submit shows the "order
				// not found" dialog.
				if(result != null && result.size() > 0){
					orderList.addAll(result);
					showCurrentOrder();
				}
			}
		});
	}
	
	//更新页面
	private void showCurrentOrder() {
		// With 2 orders: cursor 1 shows the button labelled "(1/2)", and cursor 2 hides it.
		if(currentOrderIndex >= orderList.size()){
			nextOrderButton.setVisibility(View.GONE);
		}else{
			nextOrderButton.setVisibility(View.VISIBLE);
		}
		
		// An empty list makes get(currentOrderIndex - 1) throw, and the catch then hides the
		// button.
		try {
			serviceText.setText("服务:" + orderList.get(currentOrderIndex - 1).getSkillTypeName());
			timeText.setText("时间:" + MyUtils.formatDateMinute(orderList.get(currentOrderIndex - 1).getServiceStartTime()));
			
			nextOrderButton.setText("下一单  (" + currentOrderIndex + "/" + orderList.size() + ")");
		} catch (Exception e) {
			nextOrderButton.setVisibility(View.GONE);
		}
	}
}
