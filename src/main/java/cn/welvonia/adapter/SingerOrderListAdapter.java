/*
 * Renders OrderDomain orders as rows. Each row shows the order's avatar and nickname, skill type
 * with quantity, start time, total price and an optional description, plus receive and refund
 * buttons. Each bind wires both buttons to the single OnItemClickListener. A button passes the
 * order bound to that row and the holder's layout position read at tap time. The RecyclerView
 * callbacks only delegate to the public createItemViewHolder and bindItemViewHolder.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.YYMusicUtils;

import java.util.ArrayList;
import java.util.List;

public class SingerOrderListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * The constructor replaces this empty list with its argument. getItemCount reads size()
     * without a null check, so the list passed in must not be null.
     */
    private List<OrderDomain> orders = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public SingerOrderListAdapter(Activity activity,List<OrderDomain> orders){
        this.activity = activity;
        this.orders = orders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast holds for any holder this
        // adapter receives.
        bindItemViewHolder((ItemViewHolder) holder,position);
    }

    @Override
    public int getItemCount(){
        return orders.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(activity).inflate(R.layout.singer_order_list_item,parent,false);
        return new ItemViewHolder(view);
    }

    public void bindItemViewHolder(final ItemViewHolder holder,int position){
        final OrderDomain order = orders.get(position);
        // A null order leaves the row as it was, including any views and button listeners from a
        // previous bind of the same holder.
        if(order != null){
            String nickname = order.getNickname();
            if (!TextUtils.isEmpty(nickname)){
                holder.nameView.setText(nickname);
            }else{
                // An empty or null nickname is set to an empty string, so a reused row drops the
                // previous name.
                holder.nameView.setText("");
            }
            // Loads the avatar through YYMusicUtils.getImageUrl with argument 2. The image is
            // drawn with rounding argument 6, and the default chat avatar is the placeholder.
            ImageLoader.getInstance().loadRoundUrl(activity,YYMusicUtils.getImageUrl(order.getProfilePath(),2),R.drawable.chat_avatar_defalut,6,holder.coverView);
            // For example, skill type name Singing and serviceNum 3 shows "Singing 数量:3".
            holder.numberView.setText(order.getSkillTypeName() + " " + "数量:" + order.getServiceNum());
            holder.timeView.setText(MyUtils.formatDateMinute(order.getServiceStartTime()));
            // The total is unit price times quantity, so price 20 with serviceNum 3 shows "60K币".
            // The exact digits depend on the numeric types the getters return.
            holder.amountView.setText(order.getPrice() * order.getServiceNum() + "K币");
            // The description view is collapsed when empty so it takes no space, and shown again
            // when a reused row gets an order with text.
            if(!TextUtils.isEmpty(order.getOrderDesc())){
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(order.getOrderDesc());
            }else{
                holder.descView.setVisibility(View.GONE);
            }
            // Both listeners are replaced on each bind so they capture this row's order, while the
            // position is read from the holder when tapped.
            holder.receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onReceiveClick(order,holder.getLayoutPosition());
                    }
                }
            });
            holder.refundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onRefundClick(order,holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener{
        void onReceiveClick(OrderDomain order,int position);
        void onRefundClick(OrderDomain order,int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        private ImageView coverView;
        private TextView nameView;
        private TextView numberView;
        private TextView timeView;
        private TextView amountView;
        private TextView descView;
        private Button receiveButton;
        private Button refundButton;

        public ItemViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.iv_cover);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            numberView = (TextView) view.findViewById(R.id.tv_number);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            amountView = (TextView) view.findViewById(R.id.tv_amount);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            receiveButton = (Button) view.findViewById(R.id.bt_receive_order);
            refundButton = (Button) view.findViewById(R.id.bt_refund_order);
        }
    }
}
