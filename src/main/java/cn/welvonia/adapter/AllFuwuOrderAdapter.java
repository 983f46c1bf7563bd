/*
 * RecyclerView adapter that shows UserSkillTypeDomain entries as a radio button and a name. Each
 * row's check state and text color come from the entry's isChecked flag. Row taps go to an
 * optional listener along with the entry and its current layout position. The adapter never
 * changes isChecked itself, so the listener has to update the models and refresh the list.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.UserSkillTypeDomain;

import java.util.ArrayList;
import java.util.List;

public class AllFuwuOrderAdapter extends RecyclerView.Adapter {
	private Activity activity;
	/**
	 * The constructor replaces this initial list with the caller's list, which must not be null
	 * because getItemCount calls size on it.
	 */
	private List<UserSkillTypeDomain> skillTypes = new ArrayList<UserSkillTypeDomain>();
	private OnItemClickListener itemClickListener;
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// This cast holds because onCreateViewHolder only ever creates ItemViewHolder.
		bindItemView((ItemViewHolder) holder, position);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}
	
	public AllFuwuOrderAdapter(Activity activity, List<UserSkillTypeDomain> skillTypes) {
		this.activity = activity;
		this.skillTypes = skillTypes;
	}
	
	@Override
	public int getItemCount() {
		return skillTypes.size();
	}
	
	/** 创建ItemViewHolder. */
	public ItemViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {
		View itemView = LayoutInflater.from(activity).inflate(R.layout.item_fuwu_order, parent, false);
		return new ItemViewHolder(itemView);
	}
	
	/** 绑定ItemViewHolder. */
	public void bindItemView(final ItemViewHolder holder, int position) {
		final UserSkillTypeDomain skillType = skillTypes.get(position);
		// A null entry skips binding altogether.
		if (skillType != null) {
			String typeName = skillType.getSkillTypeName();
			// An empty name clears whatever text the recycled view already held.
			if (!TextUtils.isEmpty(typeName)) {
				holder.nameView.setText(typeName);
			} else {
				holder.nameView.setText("");
			}
			// Checked rows get white text and unchecked rows grey; every branch sets a color, so a
			// recycled row never keeps the other state's color.
			if (skillType.isChecked()) {
				holder.nameView.setTextColor(Color.parseColor("#ffffff"));
			} else {
				holder.nameView.setTextColor(Color.parseColor("#888888"));
			}
			holder.radioButton.setChecked(skillType.isChecked());
			// Each bind attaches a new listener that captures this entry. The position is read
			// when the tap happens, so it matches the row's place at that moment.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener!=null) {
						itemClickListener.onItemClick(skillType,holder.getLayoutPosition());
					}
				}
			});
		}
	}
	
	/** 自定义ViewHolder. */
	public class ItemViewHolder extends RecyclerView.ViewHolder {
		private RadioButton radioButton;
		private TextView nameView;
		
		public ItemViewHolder(View itemView) {
			super(itemView);
			radioButton = (RadioButton) itemView.findViewById(R.id.rb_fuwu);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	/** 自定义点击Item接口. */
	public interface OnItemClickListener {
		void onItemClick(UserSkillTypeDomain modelopera, int position);
	}
}
