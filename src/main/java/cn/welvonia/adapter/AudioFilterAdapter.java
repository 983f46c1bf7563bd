/*
 * RecyclerView adapter that lists audio filters by name. The row whose position equals
 * selectedIndex gets the selected background and white text. selectedIndex starts at 0 and changes
 * only through setSelectedIndex, which does not notify, so callers refresh the rows themselves. A
 * row tap sends the filter and its current position to an optional listener.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.AudioFilterDomain;

import java.util.List;

/**
 *                                  音频滤镜Adapter实例.
 */
public class AudioFilterAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<AudioFilterDomain> filters;
	private OnItemClickListener itemClickListener;
	/**
	 * Defaults to 0, so the first row is highlighted until something else is set; a value outside
	 * the list highlights no row.
	 */
	private int selectedIndex;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		bindItemView((ItemViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Nothing is redrawn here; the caller has to notify both the old and the new index before the
	 * highlight moves.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public AudioFilterAdapter(List<AudioFilterDomain> filters, Context context) {
		this.filters = filters;
		this.context = context;
	}

	//设置数据
	public void setDatas(List<AudioFilterDomain> filters) {
		// Replaces the list and rebinds every row.
		this.filters = filters;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// The list must not be null, because size is called on it directly.
		return filters.size();
	}

	/** 创建ItemViewHolder. */
	public ItemViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.videofilter_item, parent, false);
		return new ItemViewHolder(itemView);
	}

	/** 绑定ItemViewHolder. */
	public void bindItemView(final ItemViewHolder holder, int position) {
		AudioFilterDomain filter = filters.get(position);
		// Both branches set the background and the text color, so a recycled row never keeps the
		// other look. For example, with selectedIndex 2, row 2 gets the selected background and
		// white text, while rows 0, 1 and 3 get the normal background and dark grey text.
		if (position == getSelectedIndex()) {
			holder.itemLayout.setBackgroundResource(R.drawable.audio_item_bg_select);
			holder.nameView.setTextColor(Color.parseColor("#ffffff"));
		}else{
			holder.itemLayout.setBackgroundResource(R.drawable.audio_item_bg_nomal);
			holder.nameView.setTextColor(Color.parseColor("#3b3b3b"));
		}
		holder.nameView.setText(filter.getName());
	}

	/** 自定义ViewHolder. */
	public class ItemViewHolder extends RecyclerView.ViewHolder {
		private View itemLayout;
		private TextView nameView;

		public ItemViewHolder(View itemView) {
			super(itemView);
			itemLayout = itemView.findViewById(R.id.ll_audio_item);
			nameView = (TextView) itemView.findViewById(R.id.filterName);
			// The listener is attached once per holder. Checking for NO_POSITION means a row that
			// is being removed never looks up filters with an index of -1.
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						int position = getLayoutPosition();
						if (position != RecyclerView.NO_POSITION) {
							// filters is read when the tap happens, so after setDatas a tap
							// resolves against the new list.
							itemClickListener.onItemClick(filters.get(position), position);
						}
					}
				}
			});
		}
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListene) {
		this.itemClickListener = itemClickListene;
	}

	/** 自定义点击Item接口. */
	public interface OnItemClickListener {
		void onItemClick(AudioFilterDomain modelopera, int position);
	}
}
