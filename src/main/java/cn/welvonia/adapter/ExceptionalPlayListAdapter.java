/*
 * Shows reward records as RecyclerView rows from item_exceptional_list, each with a nickname, gift
 * name, time and an amount whose unit depends on the mode. The ItemViewHolder constructor caches
 * the text views and installs the click handler once, and bindItemView fills in the texts on each
 * bind. A click resolves the reward at the current layout position in the shared rewards list
 * before calling the listener.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.RewardDetailModelDomain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExceptionalPlayListAdapter extends RecyclerView.Adapter{

    /**
     * These are the values meant for setMode, but bindItemView only compares the mode against
     * MODE_CHARM.
     */
    public static int MODE_CHARM = 1;
    public static int MODE_SHELL = 2;

    private Activity activity;

    /**
     * Defaults to 0, which matches neither constant, so amounts get the 贝壳 suffix until setMode is
     * called.
     */
    private int mode;

    /**
     * The list must be non-null, since getItemCount calls size on it directly; it replaces the
     * field's empty default.
     */
    public ExceptionalPlayListAdapter(Activity activity, List<RewardDetailModelDomain> rewards) {
        this.activity = activity;
        this.rewards = rewards;
    }

    /**
     * Only rows bound afterwards see the new mode; rows already on screen keep their unit until
     * they are rebound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    private OnItemClickListener onItemClickListener;

    private List<RewardDetailModelDomain> rewards = new ArrayList<RewardDetailModelDomain>();

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(activity).inflate(R.layout.item_exceptional_list, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItemView(final ItemViewHolder holder, int position){
        final RewardDetailModelDomain reward = rewards.get(position);
        if (reward != null) {
            String nickname = reward.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                holder.nameView.setText(nickname);
            } else {
                holder.nameView.setText("");
            }
            holder.descView.setText("打赏名称：" + reward.getGiftName());
            // The date is read as epoch milliseconds and formatted in the device's default time
            // zone.
            Date date = new Date(reward.getDate());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            holder.timeView.setText(sdf.format(date));
            // Both units show the same charm number. For example, 30 displays as "30 分贝值" in
            // MODE_CHARM, and as "30 贝壳" in MODE_SHELL or any other mode.
            if(mode == MODE_CHARM){
                holder.priceView.setText(reward.getCharmNum()+" 分贝值");
            }else{
                holder.priceView.setText(reward.getCharmNum()+" 贝壳");
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, descView, timeView, priceView;

        public ItemViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            priceView = (TextView) view.findViewById(R.id.tv_price);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    // NO_POSITION is skipped because a click can arrive while the row is being
                    // removed or before layout has given it a place.
                    if(onItemClickListener != null && position != RecyclerView.NO_POSITION){
                        onItemClickListener.onItemClick(rewards.get(position), position);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener{
        void onItemClick(RewardDetailModelDomain reward, int position);
    }
}
