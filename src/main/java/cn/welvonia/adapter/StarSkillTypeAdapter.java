/*
 * Binds every skill type in the list to a row with an icon, a name, an optional description and
 * one of four backgrounds chosen by position. The holder looks up its views once, and bindItem
 * fills them for the entry at the bound position. Row clicks look up the entry at the holder's
 * current layout position and pass it to the OnItemClickListener, which is read when the click
 * happens.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
 * 技能分类列表适配器
 */
public class StarSkillTypeAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept by reference, and it must be non-null, because getItemCount calls size() on it without
     * a check.
     */
    private List<UserSkillTypeDomain> skillTypes;
    private OnItemClickListener onItemClickListener;

    public StarSkillTypeAdapter(Context context, List<UserSkillTypeDomain> skillTypes) {
        this.context  = context;
        this.skillTypes = skillTypes;
    }

    @Override
    public int getItemCount() {
        // The list is not guarded against null here, unlike a capped or null-checked count.
        return skillTypes.size();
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_star_skill_type_list, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        // A null entry skips every binding step below, so the row keeps whatever its views already
        // show.
        UserSkillTypeDomain skillType = skillTypes.get(position);
        if (skillType != null) {
            ImageLoader.getInstance().loadUrl(
                    context, skillType.getSkillTypeIcoUrl(),
                    R.drawable.default_head_img, holder.icon);
            holder.name.setText(skillType.getSkillTypeName());

            // The description is shown only when it is non-empty. Otherwise it is set to GONE so
            // the row collapses and does not keep the text of a recycled row.
            if (!TextUtils.isEmpty(skillType.getDes())) {//描述不为空时
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(skillType.getDes());
            } else {
                holder.description.setVisibility(View.GONE);
            }
            // 四种背景按位置轮换
            if (position %4==0) {
                // The remainder picks the background, e.g. position 0 or 8 gives bg1, position 5
                // gives bg2, and position 6 gives bg3.
                holder.background.setBackgroundResource(R.drawable.img_found_starcommed_item_bg1);
            } else if(position % 4 == 1) {
                holder.background.setBackgroundResource(R.drawable.img_found_starcommed_item_bg2);

            } else if (position % 4 == 2) {
                holder.background.setBackgroundResource(R.drawable.img_found_starcommed_item_bg3);
            } else if (position % 4 == 3) {
                // Adapter positions are never negative, so exactly one of the four remainders 0 to
                // 3 matches on every bind.
                holder.background.setBackgroundResource(R.drawable.img_found_starcommed_item_bg4);
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView description;
        private LinearLayout background;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            description = (TextView) itemView.findViewById(R.id.tv_des);
            // The ll_bg view in item_star_skill_type_list must be a LinearLayout, or this cast
            // throws ClassCastException when the holder is created.
            background = (LinearLayout)itemView.findViewById(R.id.ll_bg);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position is read at click time. RecyclerView.NO_POSITION, returned
                        // while the holder is not laid out, skips the callback.
                        int position = getLayoutPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            onItemClickListener.onItemClick(skillTypes.get(position), position);
                        }
                    }
                }
            });
        }
    }

    /**
     * The listener can be replaced at any time because each click reads the field afresh.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(UserSkillTypeDomain skillType, int position);
    }
}
