/*
 * Lists grab-able orders in a RecyclerView, each row showing the poster's avatar and nickname,
 * skill and quantity, start time, an optional description and a state badge. onCreateViewHolder
 * and onBindViewHolder only delegate to createItemViewHolder and bindItemViewHolder. The order's
 * state number picks the badge text and background. A tap on a row reports the RapidOrderDomain
 * and its position to OnItemClickListener, and acting on the order is left to that listener.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.RapidOrderDomain;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.YYMusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢单适配器
 */
public class GrabOrderListAdapter extends RecyclerView.Adapter {

    private OnItemClickListener itemClickListener;
    /**
     * The empty list is replaced by the constructor's argument, so a null passed there makes
     * getItemCount throw.
     */
    private List<RapidOrderDomain> orderList = new ArrayList<>();
    private Activity activity;

    public GrabOrderListAdapter(Activity activity, List<RapidOrderDomain> orderList) {
        this.activity = activity;
        this.orderList = orderList;
    }

    @Override
    public int getItemCount() {
        return orderList.size();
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

        private ImageView coverView;
        private TextView nameView;
        private TextView numberView;
        private TextView timeView;
        private TextView amountView;
        private TextView descView;
        private TextView stateView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            amountView = (TextView) itemView.findViewById(R.id.tv_amount);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }

    /**
     * The second argument is the view type from onCreateViewHolder, unused since every row has the
     * same layout.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.grab_order_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void bindItemViewHolder(final ItemViewHolder holder, int position) {

        final RapidOrderDomain order = orderList.get(position);
        // Hidden on every bind and not shown anywhere else in this class, so the amount field
        // never appears in this list.
        holder.amountView.setVisibility(View.GONE);

        // For a null order only amountView is reset; the rest of the row keeps its previous
        // content and listener.
        if (order != null){
            String name = order.getNickname();
            if (!TextUtils.isEmpty(name)){
                holder.nameView.setText(name);
            }else{
                holder.nameView.setText("");
            }
            // The avatar address comes from YYMusicUtils.getImageUrl with 2 as its second
            // argument, and it is loaded rounded with 6 as the rounding argument and the default
            // chat avatar as placeholder.
            ImageLoader.getInstance().loadRoundUrl(activity, YYMusicUtils.getImageUrl(order.getProfilePath(), 2), R.drawable.chat_avatar_defalut, 6, holder.coverView);
            // A skill type name of "唱歌" with serviceNum 2 produces "唱歌 数量:2".
            holder.numberView.setText(order.getSkillTypeName() + " 数量:" + order.getServiceNum());
            // The service start time is shown through MyUtils.formatDateMinute.
            holder.timeView.setText(MyUtils.formatDateMinute(order.getServiceStartTime()));
            // An empty or null description removes the view with GONE, so the row shrinks instead
            // of showing a blank line.
            if (!TextUtils.isEmpty(order.getOrderDesc())){
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(order.getOrderDesc());
            }else{
                holder.descView.setVisibility(View.GONE);
            }

            // States 1 to 5 each set both label and background, with 4 and 5 sharing
            // img_order_state04 and differing only in text; any other value sets neither, so a
            // recycled row keeps the badge of the order it showed before.
            switch (order.getState()){
                case 1:
                    holder.stateView.setText("我要抢");
                    holder.stateView.setBackgroundResource(R.drawable.img_order_state01);
                    break;
                case 2:
                    holder.stateView.setText("已被抢");
                    holder.stateView.setBackgroundResource(R.drawable.img_order_state02);
                    break;
                case 3:
                    holder.stateView.setText("已结束");
                    holder.stateView.setBackgroundResource(R.drawable.img_order_state03);
                    break;
                case 4:
                    holder.stateView.setText("我已抢");
                    holder.stateView.setBackgroundResource(R.drawable.img_order_state04);
                    break;
                case 5:
                    holder.stateView.setText("已翻牌");
                    holder.stateView.setBackgroundResource(R.drawable.img_order_state04);
                    break;
            }

            // Set on each bind so the click carries the order now in this row; the position is
            // read when tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(order, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(RapidOrderDomain item, int position);
    }
}
