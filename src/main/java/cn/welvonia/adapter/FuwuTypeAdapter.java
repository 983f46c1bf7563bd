/*
 * Shows ChatUserSkillModelDomain entries as rows of a radio button plus a skill-type name,
 * inflated from item_fuwu_type. Each entry's isChecked flag sets the radio state and picks white
 * or grey text. The RecyclerView callbacks only delegate to createItemViewHolder and
 * bindItemViewHolder. A row tap reports the entry and its position to OnItemClickListener.
 * Choosing is left to the caller, which must update isChecked and refresh the list, since nothing
 * here changes it.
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
import cn.welvonia.domain.ChatUserSkillModelDomain;

import java.util.List;

public class FuwuTypeAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private OnItemClickListener itemClickListener;
    /**
     * No default value: the constructor's list must be non-null because getItemCount calls size on
     * it directly.
     */
    private List<ChatUserSkillModelDomain> skillList;

    public FuwuTypeAdapter(Activity activity, List<ChatUserSkillModelDomain> skillList) {
        this.activity = activity;
        this.skillList = skillList;
    }

    @Override
    public int getItemCount() {
        return skillList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only ever returns ItemViewHolder.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private RadioButton radioButton;
        private TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            radioButton = (RadioButton) itemView.findViewById(R.id.rb_fuwu);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * The second argument is the view type passed by onCreateViewHolder, unused here because all
     * rows share one layout.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_fuwu_type, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void bindItemViewHolder(final ItemViewHolder holder, int position) {

        final ChatUserSkillModelDomain skill = skillList.get(position);
        // A null entry leaves the holder exactly as its previous binding set it, including its
        // click listener.
        if (skill != null) {
            String name = skill.getSkillTypeName();
            if (!TextUtils.isEmpty(name)) {
                holder.nameView.setText(name);
            } else {
                holder.nameView.setText("");
            }
            // Both branches set a colour, white when checked and #888888 otherwise, so recycled
            // rows show the current state.
            if (skill.isChecked()){
                holder.nameView.setTextColor(Color.parseColor("#ffffff"));
            }else{
                holder.nameView.setTextColor(Color.parseColor("#888888"));
            }
            holder.radioButton.setChecked(skill.isChecked());

            // Rebound each time so the captured entry matches the row, while the position is taken
            // at tap time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(skill, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ChatUserSkillModelDomain item, int position);
    }
}
