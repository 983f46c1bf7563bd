/*
 * Binds order-progress cards from item_chat_order through EasyRecyclerAdapter, whose holder
 * provides setText, setBackgroundRes, setOnClick and view lookups. Each card shows a quantity with
 * a unit picked by price type, the add time and an avatar. It also shows a four-step track built
 * from two parallel comma-separated strings, one holding a flag per step and the other a label per
 * step. A step whose flag is "1" gets an orange dot and line, and any other flag gets gray. The
 * last step's label turns into an action button wired to ActionListener only when the order's ssId
 * matches the current user's and the third flag is "1".
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.OrderStateDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;

import java.util.List;

public class OrderStateAdapter extends EasyRecyclerAdapter<OrderStateDomain> {

	private ActionListener actionListener;
	private UserDomain currentUser;

	public OrderStateAdapter(Context context, List<OrderStateDomain> data) {
		super(context,data);
		// The user fetched here is used for every later bind; if Sheng later returns a different
		// user, this adapter keeps comparing against this one.
		currentUser = Sheng.getInstance().getCurrentUser();
	}

	@Override
	public int getLayoutResId(int viewType) {
		return R.layout.item_chat_order;
	}

	@Override
	public void bindItem(RecyclerViewHolder holder, int position, final OrderStateDomain item) {
		StringBuilder nameSb = new StringBuilder();
		long priceTypeNum = item.getPriceTypeNum();
		// Price type 0 appends "首" (songs), 1 appends "次" (times) and 2 appends "分钟" (minutes), so
		// type 2 with count 30 gives "30分钟". Any other type leaves the name empty.
		if(item.getPriceType() == 0) {
			nameSb.append(priceTypeNum + "首");
		} else if(item.getPriceType() == 1) {
			nameSb.append(priceTypeNum + "次");
		} else if(item.getPriceType() == 2) {
			nameSb.append(priceTypeNum + "分钟");
		}

		String orderState = item.getOrderState();
		String orderStateDes = item.getOrderStateDes();
		// Both strings must be non-null because split is called on them directly. split drops
		// trailing empty parts, so "1,0,," yields only two parts and fails the length check below.
		String[] orderStateArray = orderState.split(",");//以逗号拆分
		String[] orderStateLabelArray = orderStateDes.split(",");//以逗号拆分
		// Both arrays must have exactly four parts. Otherwise no step view is touched and a
		// recycled card keeps the track it last showed. Example: flags "1,1,0,0" make steps 1
		// orange and steps 2 and 3 gray.
		if(orderStateArray != null &&orderStateArray.length == 4 && orderStateLabelArray != null && orderStateLabelArray.length == 4) {
			for(int i=0; i<4; i++) {
				String flag = orderStateArray[i];
				String label = orderStateLabelArray[i];
				// Step 0 only gets its label; its flag is never read and it has no dot or line
				// here.
				switch(i) {
					case 0:
						holder.setText(R.id.tv_state_0, label);
						break;
					case 1:
						holder.setText(R.id.tv_state_1,label);
						if("1".equals(flag)) {
							holder.setBackgroundRes(R.id.dot_order_1, R.drawable.bg_dot_orange);
							holder.setBackgroundRes(R.id.line_order_1, R.color.order_orange);
						} else {
							holder.setBackgroundRes(R.id.dot_order_1, R.drawable.bg_dot_gray);
							holder.setBackgroundRes(R.id.line_order_1, R.color.order_gray);
						}
						break;
					case 2:
						holder.setText(R.id.tv_state_2,label);
						if("1".equals(flag)) {
							holder.setBackgroundRes(R.id.dot_order_2,R.drawable.bg_dot_orange);
							holder.setBackgroundRes(R.id.line_order_2, R.color.order_orange);
						} else {
							holder.setBackgroundRes(R.id.dot_order_2, R.drawable.bg_dot_gray);
							holder.setBackgroundRes(R.id.line_order_2, R.color.order_gray);
						}
						break;
					case 3:
						holder.setText(R.id.tv_state_3,label);
						if("1".equals(flag)) {
							holder.setBackgroundRes(R.id.dot_order_3, R.drawable.bg_dot_orange);
							holder.setBackgroundRes(R.id.line_order_3,R.color.order_orange);
						} else {
							holder.setBackgroundRes(R.id.dot_order_3, R.drawable.bg_dot_gray);
							holder.setBackgroundRes(R.id.line_order_3, R.color.order_gray);
						}
						final TextView button = holder.getTextView(R.id.tv_state_3);

						// The button state depends on the third step's flag (index 2), not on the
						// last step's own flag.
						if(item.getSsId() == currentUser.getSsId() && "1".equals(orderStateArray[2])) {
							holder.setOnClick(R.id.tv_state_3, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(actionListener != null) {
										actionListener.onActionClick(item);
									}
								}
							});
							button.setBackgroundResource(R.drawable.btn_filter_bg);
							button.setTextColor(Color.parseColor("#ffffff"));

						} else {
							// Clearing the listener and restyling the label as plain text matters
							// for a recycled card that was showing the active button.
							holder.setOnClick(R.id.tv_state_3, (View.OnClickListener) null);
							button.setBackgroundColor(Color.parseColor("#00000000"));
							button.setTextColor(Color.parseColor("#676779"));
						}
						break;
				}
			}
		}

		holder.setText(R.id.tv_order_name, nameSb.toString());
		// The pattern has two spaces between date and time, for example "2020-01-05  14:30".
		holder.setText(R.id.tv_order_time, MyUtils.formatDateWithPattern(item.getAddDate(),"yyyy-MM-dd  HH:mm"));
		ImageLoader.getInstance().loadUrl(context, item.getProfilePath(),R.drawable.circle_head_default,holder.getImageView(R.id.iv_avatar));
	}

	//设置触发事件的接口
	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}
	//触发事件的接口
	public interface ActionListener {
		void onActionClick(OrderStateDomain item);
	}

}
