/*
 * RecyclerView adapter for shop commodities. Each row shows a preview image, a name and a price
 * line made of the shell price and the days. Two shared states control how a row is drawn:
 * selectedPosition, which row taps set, and the current user, fetched once in the constructor,
 * whose VIP data can lock an item. Commodities with classify 2 also show a play icon that reports
 * to an optional mounts listener. Row taps go to an optional choose listener.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

public class AvatarBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<ShoppingCommodityDomain> commodities;
	/**
	 * -1 means nothing is selected, so no row gets the selected style before the first tap.
	 */
	private int selectedPosition = -1;
	/**
	 * Read once, so VIP changes made after construction are not seen. It must not be null, because
	 * every bind calls getVipIsValid and getVip on it.
	 */
	private UserDomain currentUser;
	private IChooseItemListener chooseItemListener;
	private IMountsPlayListener mountsPlayListener;
	
	public AvatarBoxAdapter(Context context, List<ShoppingCommodityDomain> commodities) {
		this.context = context;
		this.commodities = commodities;
		currentUser = Sheng.getInstance().getCurrentUser();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_avator_box,
				viewGroup, false);
		
		return new AvatarBoxViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		
		final AvatarBoxViewHolder holder = (AvatarBoxViewHolder) viewHolder;
		final ShoppingCommodityDomain commodity = commodities.get(position);
		String previewUrl = commodity.getPreviewUrl();
		// Asks for an 80 by 80 version of the preview image, with placeholder 0.
		String photoUrl = YYSCOSClient.pullSizeImagePath(context, previewUrl, 80, 80);
		ImageLoader.getInstance().loadUrl(context, photoUrl, 0, holder.boxImage);
		String name = commodity.getCommodityName();
		holder.boxNameView.setText(name);
		// For example, a shell price of 30 and 7 days produce "30/7天".
		String price = commodity.getShellPrice() + "/" + commodity.getDays() + "天";
		holder.priceView.setText(price);
		
		
		// The selected row has its item background cleared, drawables on the top and bottom parts,
		// and white text. Every other row gets the item drawable, a grey top, a transparent bottom
		// and dark text.
		if (selectedPosition == position) {
			holder.itemLayout.setBackgroundResource(0);
			holder.topLayout.setBackgroundResource(R.drawable.fl_avatar_box_top);
			holder.bottomLayout.setBackgroundResource(R.drawable.ll_avatar_box_bottom);
			holder.boxNameView.setTextColor(Color.parseColor("#ffffff"));
			holder.priceView.setTextColor(Color.parseColor("#ffffff"));
		}else{
			holder.itemLayout.setBackgroundResource(R.drawable.ll_avatar_box_item_selected);
			holder.topLayout.setBackgroundColor(Color.parseColor("#e8e8e8"));
			holder.bottomLayout.setBackgroundColor(0);
			holder.boxNameView.setTextColor(Color.parseColor("#1f1f1f"));
			holder.priceView.setTextColor(Color.parseColor("#1f1f1f"));
		}
		
		long vip = commodity.getVip();
		long vipIsValid = currentUser.getVipIsValid();
		long userVip = currentUser.getVip();
		
		// An item with vip above 1 is locked when the user's VIP is not valid or the user's level
		// is lower. For example, item vip 3 and a valid user vip 2 give a locked item:
		// backgroundView is hidden and the price becomes the VIP name with a fixed suffix. Items
		// with vip 0 or 1 are never locked.
		if (vip > 1 && (vipIsValid != 1 || userVip < vip)){
			holder.backgroundView.setVisibility(View.GONE);
			holder.priceView.setText(commodity.getVipName()+" 开售");
		}else{
			holder.backgroundView.setVisibility(View.VISIBLE);
		}
		//座骑
		if (1 == commodity.getClassify()){
			holder.mountsPlayView.setVisibility(View.GONE);
		}else if (2 == commodity.getClassify()){
			holder.mountsPlayView.setVisibility(View.VISIBLE);
			// Each bind attaches a new listener that captures this commodity and the position at
			// bind time. Unlike a row tap, this position does not follow later moves.
			holder.mountsPlayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mountsPlayListener != null){
						mountsPlayListener.onMountsPlay(commodity, position);
					}
				}
			});
		}else{
			holder.mountsPlayView.setVisibility(View.GONE);
		}
		
	}
	
	
	@Override
	public int getItemCount() {
		return commodities == null ? 0 : commodities.size();
	}
	
	
	class AvatarBoxViewHolder extends RecyclerView.ViewHolder {
		LinearLayout itemLayout;
		FrameLayout topLayout;
		ImageView boxImage;
		LinearLayout bottomLayout;
		TextView boxNameView;
		TextView priceView;
		ImageView mountsPlayView;
		ImageView backgroundView;
		
		public AvatarBoxViewHolder(View itemView) {
			super(itemView);
			this.itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_avatar_box_item_item);
			this.topLayout = (FrameLayout) itemView.findViewById(R.id.fl_avatar_box_item_top);
			this.boxImage = (ImageView) itemView.findViewById(R.id.iv_avatar_box_item_box);
			this.bottomLayout = (LinearLayout) itemView.findViewById(R.id.ll_avatar_box_item_bottom);
			this.boxNameView = (TextView) itemView.findViewById(R.id.tv_avatar_box_item_box_name);
			this.priceView = (TextView) itemView.findViewById(R.id.tv_avatar_box_item_diy_price);
			this.mountsPlayView = (ImageView) itemView.findViewById(R.id.iv_store_mounts_play);
			this.backgroundView = (ImageView) itemView.findViewById(R.id.iv_bk);
			
			this.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = AvatarBoxViewHolder.this.getLayoutPosition();
					
					// The selection is recorded before the listener is called. This code does not
					// redraw any row, so the highlight follows selectedPosition only at the next
					// bind.
					selectedPosition = position;
					// The bounds check keeps out NO_POSITION and positions that went stale after
					// the list shrank, but selectedPosition still takes that value.
					if (chooseItemListener != null && commodities != null && position >= 0 && position < commodities.size()) {
						chooseItemListener.onItemChoose(commodities.get(position), position);
					}
				}
			});
		}
	}
	
	
	public void setChooseItemListener(IChooseItemListener chooseItemListener) {
		this.chooseItemListener = chooseItemListener;
	}
	
	public void setMountsPlayListener(IMountsPlayListener mountsPlayListener) {
		this.mountsPlayListener = mountsPlayListener;
	}
	
	public interface IChooseItemListener {
		void onItemChoose(ShoppingCommodityDomain commodity, int position);
	}
	public interface IMountsPlayListener {
		void onMountsPlay(ShoppingCommodityDomain commodity, int position);
	}
	
}
