/*
 * Shows UserSkillTypeDomain entries as grid cells. Each cell has an icon loaded from a URL and the
 * skill type name. A tap on a cell reports its skill type and position to one OnItemClickListener.
 * onCreateViewHolder and onBindViewHolder only delegate to the public create and bind helpers.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.UserSkillTypeDomain;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

public class SkillClassGridAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept by reference. getItemCount reads its size without a null check, so it must be non-null.
     */
    private List<UserSkillTypeDomain> skillTypes;
    private OnItemClickListener itemClickListener;

    public SkillClassGridAdapter(Context context,List<UserSkillTypeDomain> skillTypes){
        this.context = context;
        this.skillTypes = skillTypes;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder,position);
    }

    @Override
    public int getItemCount(){
        return skillTypes.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.item_skill_class_list,parent,false);
        return new ItemViewHolder(view);
    }

    public void bindItemViewHolder(final ItemViewHolder holder,int position){
        final UserSkillTypeDomain skillType = skillTypes.get(position);
        // Null entries are skipped, which leaves a reused cell's previous name, icon and click
        // handler in place.
        if(skillType != null){
            String skillTypeName = skillType.getSkillTypeName();
            // An empty or null name becomes an empty string so a reused cell drops its old label.
            if(!TextUtils.isEmpty(skillTypeName)){
                holder.nameView.setText(skillTypeName);
            }else{
                holder.nameView.setText("");
            }
            // Plain, uncropped icon load, with default_head_img as the placeholder.
            ImageLoader.getInstance().loadUrl(context,skillType.getSkillTypeIcoUrl(),R.drawable.default_head_img,holder.iconView);
            // The handler is set on the whole cell on each bind and captures this skill type; the
            // position is read from the holder when tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(skillType,holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(UserSkillTypeDomain skillType,int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private TextView nameView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
