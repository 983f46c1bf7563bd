/*
 * Shows at most eight skill-type cells from the given list in a RecyclerView. When the list has
 * eight or more entries, the eighth cell is a fixed "更多" cell with a local drawable instead of
 * list data. onCreateViewHolder and onBindViewHolder hand off to createItemViewHolder and
 * bindItem. Each holder's click handler looks up the list entry at its current layout position and
 * passes it to the OnItemClickListener set by the caller.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.UserSkillTypeDomain;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

/**
 * 技能类型网格适配器，最多显示8项，第8项为“更多”
 */
public class StarSkillGridAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept by reference, so edits to the caller's list reach this adapter and become visible after
     * a notify call.
     */
    private List<UserSkillTypeDomain> skillTypes;
    private LinearLayout.LayoutParams colHeight;
    private OnItemClickListener onItemClickListener;

    public StarSkillGridAdapter(Context context, List<UserSkillTypeDomain> skillTypes) {
        this.context  = context;
        this.skillTypes = skillTypes;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells, so bindItem and the click handler never index into it.
        if (skillTypes == null) return 0;
        // The count is the list size capped at eight: 12 entries give 8 cells, 5 entries give 5,
        // and exactly 8 entries give 8.
        return (skillTypes.size() > 7)? 8 : skillTypes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_star_skill, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        // Position 7 only exists when the list has at least eight entries; that cell ignores the
        // data and shows the more drawable and text.
        if (position == 7) {
            holder.icon.setBackgroundResource(R.drawable.star_skill_more);
            holder.name.setText("更多");
        } else {
            // Positions 0 to 6 map one-to-one onto list entries, e.g. 12 entries show entries 0 to
            // 6 and then the more cell.
            UserSkillTypeDomain skillType = skillTypes.get(position);
            ImageLoader.getInstance().loadUrl(context, skillType.getSkillTypeIcoUrl(), R.drawable.default_head_img, holder.icon);
            holder.name.setText(skillType.getSkillTypeName());
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getLayoutPosition reads the position at click time, so the handler stays
                        // correct after items move.
                        int position = getLayoutPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // The callback gets the list entry at the clicked position, which for
                            // position 7 is the eighth list entry.
                            onItemClickListener.onItemClick(skillTypes.get(position), position);
                        }
                    }
                }
            });
        }
    }

    public void setColHeight(LinearLayout.LayoutParams colHeight) {
        this.colHeight = colHeight;
    }

    /**
     * The field is read on each click, so the listener can be set before or after holders are
     * created.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(UserSkillTypeDomain skillType, int position);
    }
}
