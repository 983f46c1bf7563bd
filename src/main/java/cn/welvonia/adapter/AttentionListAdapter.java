/*
 * RecyclerView adapter for followed users. Each row shows a resized avatar, the nickname, an
 * optional VIP icon, a sex icon, the age and a follow-state icon. Avatar taps and follow-icon taps
 * are wired once in each holder's constructor and reported by layout position to an optional
 * OnAttentionClickListener. The listener is looked up when the tap happens, so it can be set after
 * rows already exist. Avatar and VIP images load through the ImageLoader singleton.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.UserFollowDomain;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

public class AttentionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private List<UserFollowDomain> userFollows;
	private OnAttentionClickListener attentionClickListener;
	private Context context;
	
	public AttentionListAdapter(Context context, List<UserFollowDomain> userFollows) {
		this.context = context;
		// The list is kept by reference; later changes show up only after the caller notifies the
		// adapter.
		this.userFollows = userFollows;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_attention_list,
				viewGroup, false);
		
		return new AttentionViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		UserFollowDomain userFollowDomain = userFollows.get(position);
		AttentionViewHolder holder = (AttentionViewHolder) viewHolder;
		//关注头像
		String photoUrl = YYSCOSClient.pullSizeImagePath(context, userFollowDomain.getProfilePath(), 40, 40);
		// Loads a 40 by 40 version of the profile path from YYSCOSClient, with the default chat
		// avatar as the placeholder.
		ImageLoader.getInstance().loadUrl(context, photoUrl, R.drawable.chat_avatar_defalut,
				holder.headView);
		//设置昵称
		holder.nicknameView.setText(userFollowDomain.getNickname());
		//vip显示
		if (userFollowDomain.getVipIsValid() == 1){
			// The VIP icon is visible only when vipIsValid equals 1; any other value hides it with
			// GONE, so it takes no space in the row.
			holder.vipView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadUrl(context, userFollowDomain.getVipIcoUrl2(), 0,
					holder.vipView);
		}else{
			holder.vipView.setVisibility(View.GONE);
		}
		//性别和年龄
		UserDomainUtil.letSexShow(userFollowDomain.getSex(), holder.sexView);
		// Appending an empty string turns the numeric age into text, because setText with a bare
		// int would be read as a string resource id.
		holder.ageView.setText(userFollowDomain.getAge()+"");
		//设置关注是否
		if (userFollowDomain.getRelation() == 1){
			// A relation of 1 shows the "on" icon, and any other value shows the plain follow
			// icon.
			holder.attentionView.setImageResource(R.drawable.follow_attention_on);
		}else{
			holder.attentionView.setImageResource(R.drawable.follow_attention);
		}
		
	}
	
	
	@Override
	public int getItemCount() {
		// A null list reports zero rows instead of failing.
		return userFollows == null ? 0 : userFollows.size();
	}
	
	
	class AttentionViewHolder extends RecyclerView.ViewHolder {
		ImageView headView;
		TextView nicknameView;
		ImageView vipView;
		ImageView redDotView;
		ImageView sexView;
		TextView ageView;
		ImageView attentionView;
		
		public AttentionViewHolder(View itemView) {
			super(itemView);
			this.headView = (ImageView) itemView.findViewById(R.id.iv_attention_item_head);
			this.nicknameView = (TextView) itemView.findViewById(R.id.tv_attention_item_nickname);
			this.vipView = (ImageView) itemView.findViewById(R.id.iv_attention_item_vip);
			this.redDotView = (ImageView) itemView.findViewById(R.id.tv_attention_item_red);
			this.sexView = (ImageView) itemView.findViewById(R.id.tv_attention_item_sex);
			this.ageView = (TextView) itemView.findViewById(R.id.tv_attention_item_age);
			this.attentionView = (ImageView) itemView.findViewById(R.id.iv_attention_item_attention);
			
			this.headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read when the tap happens, so it matches the row's current
					// place. It can be RecyclerView.NO_POSITION, and the listener receives that
					// value unchanged.
					int position = AttentionViewHolder.this.getLayoutPosition();
					if (attentionClickListener != null) {
						// Head taps are delivered through onHeadClick(position).
						attentionClickListener.onHeadClick(position);
					}
				}
			});
			
			this.attentionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = AttentionViewHolder.this.getLayoutPosition();
					if (attentionClickListener != null) {
						// The icon view itself is passed along, so the listener can change its
						// image directly.
						attentionClickListener.onAttentionClick(attentionView, position);
					}
				}
			});
		}
	}
	
	public void setAttentionClickListener(OnAttentionClickListener attentionClickListener) {
		this.attentionClickListener = attentionClickListener;
	}
	
	public interface OnAttentionClickListener {
		
		void onHeadClick(int position);
		
		void onAttentionClick(ImageView imageView, int position);
	}
}
