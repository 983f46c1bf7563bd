/*
 * Lists order-income withdrawal records in a RecyclerView, one row per AccountWithdrawModelDomain
 * from a list that the caller passes in. onCreateViewHolder inflates item_profit_record_order, and
 * its holder caches four text views and installs a click handler. onBindViewHolder fills a fixed
 * title, the destination account, the formatted time and the negated amount from the record at
 * that position. A listener set through setOnItemClickListener receives the tapped record together
 * with its position.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.AccountWithdrawModelDomain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProfitRecordOrderAdapter extends RecyclerView.Adapter<ProfitRecordOrderAdapter.ItemViewHolder> {

	private Activity activity;
	private List<AccountWithdrawModelDomain> items = new ArrayList<AccountWithdrawModelDomain>();
	private OnItemClickListener listener;

	public ProfitRecordOrderAdapter(Activity activity, List<AccountWithdrawModelDomain> items) {
		this.activity = activity;
		// The caller's list is kept by reference and replaces the empty default, so any later
		// change to it needs a matching notify call before the RecyclerView shows it.
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(activity).inflate(R.layout.item_profit_record_order, parent, false);
		return new ItemViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		final AccountWithdrawModelDomain model = items.get(position);
		if (null == model) {
			return;
		}
		if (!TextUtils.isEmpty("订单收入提现")) {
			holder.nameText.setText("订单收入提现");
		}
		
		// Stays empty for any toType other than 0 or 1, and setting it empty also clears
		// description text left in a recycled row.
		String desc = "";

		int toType = model.getToType();
		if (toType == 0) {
			desc = "银行卡：" + model.getBankName() + "(" + model.getWithdrawCard() + ")";
		} else if (1 == toType) {
			desc = "支付宝：" + model.getWithdrawCard() + "****";
		}
		holder.descText.setText(desc);

		// 时间
		Date date = new Date(model.getDate());
		// getDate() goes to Date(long) as milliseconds since the epoch and is printed in the
		// device's default time zone, so 0 prints as 1970-01-01 00:00:00 on a device set to UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(date);
		holder.timeText.setText(time);		
		
		//金额
		holder.priceText.setText("-" + model.getWithdrawNum() + "元");
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder {
		private TextView nameText, descText, timeText, priceText;

		public ItemViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.tv_name);
			descText = (TextView) itemView.findViewById(R.id.tv_desc);
			timeText = (TextView) itemView.findViewById(R.id.tv_time);
			priceText = (TextView) itemView.findViewById(R.id.tv_price);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The position is read at click time so it matches the row as it is
						// currently laid out; NO_POSITION is returned while the row is being
						// removed or a layout is pending, and the click is then ignored.
						int position = getLayoutPosition();
						if (position != RecyclerView.NO_POSITION) {
							AccountWithdrawModelDomain model = items.get(position);
							listener.onItemClick(model, position);
						}
					}
				}
			});
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(AccountWithdrawModelDomain model, int position);
	}
}
