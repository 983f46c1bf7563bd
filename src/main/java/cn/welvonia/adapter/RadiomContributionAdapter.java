/*
 * Shows up to ten room contributors as round avatars, each with a badge holding that contributor's
 * total spend from ChatRoomExpenseInfoBean. The first two rows get their own badge backgrounds and
 * all later rows share a third. Totals of ten thousand or more are shortened with a W suffix by
 * formatPrice. Tapping any row calls a listener that receives no row data.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ChatRoomExpenseInfoBean;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RadiomContributionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Activity activity;
	private List<ChatRoomExpenseInfoBean> items = new ArrayList<ChatRoomExpenseInfoBean>();
	private ItemClickInterface listener;

	public RadiomContributionAdapter(Activity activity, List<ChatRoomExpenseInfoBean> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(activity).inflate(R.layout.item_radio_contribution, parent, false);
		return new HeadViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		HeadViewHolder holder = (HeadViewHolder) viewHolder;
		ChatRoomExpenseInfoBean model = items.get(position);
		// The badge background depends on position alone and is set before the null check, so even
		// a null entry gets its rank background.
		if (0 == position) {
			holder.numText.setBackgroundResource(R.drawable.tv_radio_contr_first);
		} else if (1 == position) {
			holder.numText.setBackgroundResource(R.drawable.tv_radio_contr_second);
		} else {
			holder.numText.setBackgroundResource(R.drawable.tv_radio_contr_third);
		}

		if (null != model) {
			// Asks for a 30x30 resized avatar path before loading it, with the default head image
			// as placeholder.
			String path = YYSCOSClient.pullSizeImagePath(activity, model.getProfilePath(), 30, 30);
			ImageLoader.getInstance().loadUrl(activity, path, R.drawable.default_head_img, holder.headImage);
			holder.numText.setText(formatPrice(model.getSumPrice()));
		}
	}

	// 后面 W 级别的多余字符串
	private String formatPrice(long price) {

		// Integer division drops the remainder: 123456 gives 12W, 10000 gives 1W and 9999 stays
		// 9999; zero and negative totals also print as the plain number.
		long iw = price / 10000;
		return iw > 0 ? iw + "W" : (price + "");
	}

	@Override
	public int getItemCount() {
		// A null list gives 0 rows, and longer lists are cut to their first 10 entries.
		return items == null ? 0 : ((items.size() > 10) ? 10 : items.size());
	}

	class HeadViewHolder extends RecyclerView.ViewHolder {
		CircleImageView headImage;
		TextView numText;
		FrameLayout container;

		public HeadViewHolder(View itemView) {
			super(itemView);

			container = (FrameLayout) itemView.findViewById(R.id.fl_radio_contribution);
			headImage = (CircleImageView) itemView.findViewById(R.id.iv_radio_contribution_head);
			numText = (TextView) itemView.findViewById(R.id.iv_radio_contribution_num);

			container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The listener is read when the tap happens, so it can be set after the rows
					// already exist.
					if (null != listener) {
						listener.onItemClick();
					}
				}
			});
		}
	}

	public void setItemClickLisenter(ItemClickInterface listener) {
		this.listener = listener;
	}

	public interface ItemClickInterface {
		void onItemClick();
	}
}
