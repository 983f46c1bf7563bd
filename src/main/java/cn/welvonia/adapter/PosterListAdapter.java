/*
 * Lists poster activities as cards from item_poster_list. Each card has a banner (URL from
 * YYSCOSClient with 710 and 280 as size arguments), the title, the formatted start time, and a
 * reserve button. The button's label and tap behaviour depend on the current time compared with
 * the start and end dates, and on whether the activity is booked. Card taps and button taps both
 * go to one ItemClickListener with three callbacks, each given the poster and the position
 * captured at bind time. The time checks run only when a card is bound, so a card does not switch
 * state on screen until it is bound again.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.PosterActivityDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.DensityUtil;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.EveryRoundImageView;

import java.util.List;

public class PosterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private ItemClickListener listener;
	private List<PosterActivityDomain> posters;

	public PosterListAdapter(Context context, List<PosterActivityDomain> data) {
		this.context = context;
		posters = data;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_poster_list, parent, false);
		return new PosterViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		PosterViewHolder posterHolder = (PosterViewHolder) holder;
		final PosterActivityDomain poster = posters.get(position);
		posterHolder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onItemClick(poster,position);
				}
			}
		});
		String pullSizeImagePath = YYSCOSClient.pullSizeImagePath(context,poster.getPosterBannerUrl(),710, 280);
		ImageLoader.getInstance().loadUrl(context, pullSizeImagePath,R.drawable.img_bg_default,posterHolder.image);
		String activityTitle = poster.getActivityTitle();
		posterHolder.title.setText(activityTitle);
		String startTime = MyUtils.formatDateMinute(poster.getStartDate());
		posterHolder.time.setText("活动时间：" + startTime);
		// The end date is checked first. If the end is at or before now, the card shows ended.
		// Otherwise, if the start is strictly before now, it shows in progress. Otherwise it is
		// upcoming, and getIsAppoint decides the label: 0 gives reserve, and any other value gives
		// reserved. Example: start one hour ahead, end three hours ahead and getIsAppoint 0 give
		// "预约", and a tap calls onReserveClick.
		if(0L >= poster.getEndDate() - System.currentTimeMillis()) {
			posterHolder.reserveButton.setText("已结束");
			// The empty listener replaces a reserve callback left from the card's previous use;
			// without it, tapping an ended card could still call onReserveClick.
			posterHolder.reserveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else if (0L > (poster.getStartDate() - System.currentTimeMillis())){
			posterHolder.reserveButton.setText("正在进行");
			posterHolder.reserveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			//判断是否预约
			if(poster.getIsAppoint() == 0) {
				posterHolder.reserveButton.setText("预约");
				posterHolder.reserveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null) {
							listener.onReserveClick(poster,position);
						}
					}
				});
			} else {
				posterHolder.reserveButton.setText("已预约");
				posterHolder.reserveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null) {
							listener.onReservedClick(poster,position);
						}
					}
				});
			}
		}
	}

	@Override
	public int getItemCount() {
		return posters == null ? 0 : posters.size();
	}

	class PosterViewHolder extends RecyclerView.ViewHolder{
		LinearLayout layout;
		EveryRoundImageView image;
		TextView title;
		TextView time;
		TextView reserveButton;
		public PosterViewHolder(View itemView) {
			super(itemView);
			layout = (LinearLayout) itemView.findViewById(R.id.ll_poster_list_item);
			image = (EveryRoundImageView) itemView.findViewById(R.id.iv_poster_list_item_image);
			title = (TextView) itemView.findViewById(R.id.tv_poster_list_item_name);
			time = (TextView) itemView.findViewById(R.id.tv_poster_list_item_time);
			reserveButton = (TextView) itemView.findViewById(R.id.tv_poster_list_item_reserve);
			// The 6dp value is converted to pixels once per holder. The first two radius arguments
			// get that value and the last two get 0.
			float round = DensityUtil.dipToPx(context,6f);
			image.setRadius(round,round,0f,0f);
		}
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public interface ItemClickListener {
		void onItemClick(PosterActivityDomain domain, int position);
		void onReserveClick(PosterActivityDomain domain, int position);
		/**
		 * Fired from the button of an upcoming activity whose getIsAppoint is non-zero.
		 */
		void onReservedClick(PosterActivityDomain domain, int position);
	}
}
