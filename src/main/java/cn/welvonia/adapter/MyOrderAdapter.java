/*
 * Binds a list of orders into RecyclerView rows inflated from item_order_manager. Each row shows
 * the recipient's nickname and avatar, the skill type with a quantity, a relative add time, a
 * total price, an optional description and a coloured state badge. onCreateViewHolder and
 * onBindViewHolder hand off to createItemViewHolder and bindOrder, which cast to ItemViewHolder,
 * so the adapter only works with holders it created. The constructor stores the caller's list
 * reference, so callers that change that list must notify the adapter. Tapping a row sends the
 * order and its current layout position to the listener from setOnItemClickListener, which is read
 * when the tap happens.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.YYMusicUtils;
import cn.welvonia.widget.MyFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter {

	private Activity activity;
	/**
	 * The constructor replaces this empty list with its argument, and getItemCount calls size() on
	 * whatever is stored, so the argument must be non-null.
	 */
	private List<OrderDomain> orders = new ArrayList<>();
	private OnItemClickListener listener;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindOrder((ItemViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public MyOrderAdapter(Activity activity, List<OrderDomain> orders) {
		this.activity = activity;
		this.orders = orders;
	}

	@Override
	public int getItemCount() {
		return orders.size();
	}

	public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.item_order_manager, parent, false);
		return new ItemViewHolder(view);
	}

	public void bindOrder(final ItemViewHolder holder, final int position) {
		// A null entry skips every view update below, so the recycled row keeps what it showed for
		// its previous order.
		final OrderDomain order = orders.get(position);
		if (order != null) {

			String name = order.getToNickname();
			// The empty-string branch matters because holders are recycled; leaving the text
			// untouched would show the previous order's nickname.
			if (!TextUtils.isEmpty(name)) {
				holder.name.setText(name);
			} else {
				holder.name.setText("");
			}
			ImageLoader.getInstance().loadUrl(activity,YYMusicUtils.getImageUrl(order.getToProfilePath(),2),R.drawable.round_head_default,holder.cover);

			holder.number.setText(order.getSkillTypeName() + " 数量:" + order.getServiceNum());
			holder.time.setText(MyUtils.formatRelativeTime(order.getAddDate()));
			// The multiplication happens before string concatenation, so price 30 with 2 services
			// shows "60K币".
			holder.amount.setText(order.getPrice() * order.getServiceNum() + "K币");
			// GONE rather than INVISIBLE so an order without a description takes no vertical space
			// in the row.
			if (!TextUtils.isEmpty(order.getOrderDesc())) {
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText(order.getOrderDesc());
			} else {
				holder.desc.setVisibility(View.GONE);
			}
			if("线上歌手".equals(order.getSkillTypeName())){
				holder.flowLayout.setVisibility(View.GONE);
			} else {
				holder.flowLayout.setVisibility(View.GONE);
			}
			// Several codes share a label: 5 and 6 show in-progress, and 7 to 9 show completed.
			// Any code outside 1 to 12, including 0 or a negative value, falls through to the
			// closed label with the same img_order_state03 badge that code 3 uses.
			int state = order.getState();
			if (state == 1) {
				holder.state.setText("待支付");
				holder.state.setBackgroundResource(R.drawable.img_order_state02);
			} else if (state == 2) {
				holder.state.setText("待接单");
				holder.state.setBackgroundResource(R.drawable.img_order_state01);
			} else if (state == 3) {
				holder.state.setText("已拒绝");
				holder.state.setBackgroundResource(R.drawable.img_order_state03);
			} else if (state == 4) {
				holder.state.setText("已接单");
				holder.state.setBackgroundResource(R.drawable.img_order_state04);
			} else if (state == 5 || state == 6) {
				holder.state.setText("进行中");
				holder.state.setBackgroundResource(R.drawable.img_order_state04);
			} else if (state == 7 || state == 8 || state == 9) {
				holder.state.setText("已完成");
				holder.state.setBackgroundResource(R.drawable.img_order_state05);
			} else if (state == 10) {
				holder.state.setText("已评分");
				holder.state.setBackgroundResource(R.drawable.img_order_state05);
			} else if (state == 11) {
				holder.state.setText("投诉中");
				holder.state.setBackgroundResource(R.drawable.img_order_state06);
			} else if (state == 12) {
				holder.state.setText("已退款");
				holder.state.setBackgroundResource(R.drawable.img_order_state05);
			} else {
				holder.state.setText("已关闭");
				holder.state.setBackgroundResource(R.drawable.img_order_state03);
			}
			// A new listener is attached on every bind and replaces the one from the row's
			// previous use. The captured order is the one bound here, while getLayoutPosition is
			// read only when the row is tapped.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(order, holder.getLayoutPosition());
					}
				}
			});
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Callback for row taps; it receives the bound order and the row's layout position at tap
	 * time.
	 */
	public static interface OnItemClickListener {
		void onItemClick(OrderDomain order, int position);
	}

	/**
	 * Looks up its child views once at creation, so bindOrder can set them directly without
	 * repeating findViewById.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder {

		private ImageView cover;
		private TextView name;
		private TextView number;
		private TextView time;
		private TextView desc;
		private TextView amount;
		private TextView state;
		private MyFlowLayout flowLayout;

		public ItemViewHolder(View itemView) {
			super(itemView);
			cover = (ImageView) itemView.findViewById(R.id.iv_cover);
			name = (TextView) itemView.findViewById(R.id.tv_name);
			number = (TextView) itemView.findViewById(R.id.tv_number);
			time = (TextView) itemView.findViewById(R.id.tv_time);
			amount = (TextView) itemView.findViewById(R.id.tv_amount);
			flowLayout = (MyFlowLayout) itemView.findViewById(R.id.mFlowLayout);
			desc = (TextView) itemView.findViewById(R.id.tv_desc);
			state = (TextView) itemView.findViewById(R.id.tv_state);
		}
	}

}
