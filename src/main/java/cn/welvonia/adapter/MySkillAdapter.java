/*
 * Shows skill types as rows of icon plus name. Each icon is styled by the skill's state code:
 * dimmed to half opacity, covered by an overlay image, made non-clickable, or a mix of these.
 * onBindViewHolder first resets opacity, the overlay and any pending image load, so a recycled
 * holder drops the previous skill's styling, and then applies the case for the current state. Icon
 * taps go through one listener installed in SkillViewHolder. It looks up the skill by the holder's
 * adapter position at tap time and forwards it if an OnMySkillItemClickListener is set.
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
import cn.welvonia.domain.UserSkillTypeDomain;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;

import com.bumptech.glide.Glide;

import java.util.List;

public class MySkillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
		private OnMySkillItemClickListener listener;
	private List<UserSkillTypeDomain> skills;

	public MySkillAdapter(Context context, List<UserSkillTypeDomain> data) {
		this.context = context;
		this.skills = data;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_my_skill, parent, false);
		return new SkillViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		UserSkillTypeDomain userSkillTypeDomain = skills.get(position);
		SkillViewHolder skillViewHolder = (SkillViewHolder) holder;
		// These resets are needed because only some cases below set alpha or show the overlay;
		// without them, a tile recycled from a dimmed skill would stay at 0.5.
		skillViewHolder.icon.setAlpha(1.0f);
		skillViewHolder.iconBlack.setVisibility(View.GONE);
		int skillState = userSkillTypeDomain.getSkillState();
		// Clearing Glide's request cancels a load still running for the holder's previous skill,
		// so a late image cannot land on this tile.
		Glide.with(context).clear(skillViewHolder.icon);
		// Codes -1, 0 and 3 dim the icon to half opacity. Codes 2 and 4 show the
		// iv_my_skill_check_new overlay and turn clicks off. Code 3 shows iv_my_skill_disable but
		// keeps the icon clickable, and code 1 shows the plain icon. Any other code loads no icon,
		// so the tile stays blank after the clear above.
		switch(skillState) {
			case -1:
				skillViewHolder.icon.setClickable(true);
				ImageLoader.getInstance().loadUrl(context,userSkillTypeDomain.getSkillTypeIcoUrl(),R.drawable.circle_head_default,skillViewHolder.icon);
				skillViewHolder.icon.setAlpha(0.5f);
				Log.debug("url = " +userSkillTypeDomain.getSkillTypeIcoUrl());
				break;
			case 0:
				skillViewHolder.icon.setClickable(true);
				ImageLoader.getInstance().loadUrl(context,userSkillTypeDomain.getSkillTypeIcoUrl(),R.drawable.circle_head_default,skillViewHolder.icon);
				skillViewHolder.icon.setAlpha(0.5f);
				break;
			case 1:
				skillViewHolder.icon.setClickable(true);
				ImageLoader.getInstance().loadUrl(context,userSkillTypeDomain.getSkillTypeIcoUrl(),R.drawable.circle_head_default,skillViewHolder.icon);
				break;
			case 2:
				skillViewHolder.icon.setClickable(false);
				ImageLoader.getInstance().loadUrl(context,userSkillTypeDomain.getSkillTypeIcoUrl(),R.drawable.circle_head_default,skillViewHolder.icon);
				skillViewHolder.iconBlack.setImageResource(R.drawable.iv_my_skill_check_new);
				skillViewHolder.iconBlack.setVisibility(View.VISIBLE);
				break;
			case 3:
				skillViewHolder.icon.setClickable(true);
				ImageLoader.getInstance().loadUrl(context,userSkillTypeDomain.getSkillTypeIcoUrl(),R.drawable.circle_head_default,skillViewHolder.icon);
				skillViewHolder.icon.setAlpha(0.5f);
				skillViewHolder.iconBlack.setImageResource(R.drawable.iv_my_skill_disable);
				skillViewHolder.iconBlack.setVisibility(View.VISIBLE);
				break;
			case 4:
				skillViewHolder.icon.setClickable(false);
				ImageLoader.getInstance().loadUrl(context,userSkillTypeDomain.getSkillTypeIcoUrl(),R.drawable.circle_head_default,skillViewHolder.icon);
				skillViewHolder.iconBlack.setImageResource(R.drawable.iv_my_skill_check_new);
				skillViewHolder.iconBlack.setVisibility(View.VISIBLE);
				break;
		}
		skillViewHolder.name.setText(userSkillTypeDomain.getSkillTypeName());
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows, so the adapter can be created before data arrives
		// without onBindViewHolder ever indexing into it.
		return skills == null ? 0 : skills.size();
	}

	class SkillViewHolder extends RecyclerView.ViewHolder{
		private ImageView icon;
		private ImageView iconBlack;
		private TextView name;
		public SkillViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.iv_my_skill_item_icon);
			iconBlack = (ImageView) itemView.findViewById(R.id.iv_my_skill_item_icon_black);
			name = (TextView) itemView.findViewById(R.id.tv_my_skill_item_name);
			// Installed once per holder rather than on every bind. setClickable(false) in states 2
			// and 4 is what stops it from firing for those skills.
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getAdapterPosition();
					// getAdapterPosition returns NO_POSITION while the item is being removed or an
					// update is pending; skipping that case avoids calling skills.get(-1).
					if(listener != null && position != RecyclerView.NO_POSITION) {
						listener.onItemClick(skills.get(position),position);
					}
				}
			});
		}
	}

	public void setOnMySkillItemClickListener(OnMySkillItemClickListener listener) {
		this.listener = listener;
	}
	public static interface OnMySkillItemClickListener {
		void onItemClick(UserSkillTypeDomain skill, int position);
	}

}
