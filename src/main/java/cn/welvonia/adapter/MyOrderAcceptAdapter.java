/*
 * Lists orders as rows showing avatar, nickname, skill type with quantity, relative creation time,
 * total price, optional description and a state badge. bindItemView derives the badge text and
 * background from the numeric order state in one if-else chain ending in a catch-all. Every branch
 * sets both text and background, so a recycled row never keeps the previous order's badge. A row
 * tap passes the order and its current layout position to the optional listener. The list is the
 * caller's reference, counted directly for the row total.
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
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.YYMusicUtils;
import cn.welvonia.widget.MyFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我是接单人 我的订单
 */
public class MyOrderAcceptAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<OrderDomain> orders=new ArrayList<>();

    private OnItemClickListener itemClickListener;

    public MyOrderAcceptAdapter(Activity activity, List<OrderDomain> orders) {
        super();
        this.activity = activity;
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        return createItemViewHolder(
                parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        bindItemView((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Single layout for every row, so onBindViewHolder's cast to ItemViewHolder always holds.
        return new ItemViewHolder(LayoutInflater.from(activity).inflate(
                R.layout.item_order_manager, parent, false));
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView nameView;
        private TextView numberView;
        private TextView timeView;
        private TextView amountView;
        private MyFlowLayout flowLayout;
        private TextView descView;
        private TextView stateView;

        private TextView state1View;
        private TextView state2View;
        private TextView state3View;


        public ItemViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            amountView= (TextView) itemView.findViewById(R.id.tv_amount);
            flowLayout = (MyFlowLayout) itemView.findViewById(R.id.mFlowLayout);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            stateView= (TextView) itemView.findViewById(R.id.tv_state);

            state1View = (TextView) itemView.findViewById(R.id.tv_state1);
            state2View = (TextView) itemView.findViewById(R.id.tv_state2);
            state3View = (TextView) itemView.findViewById(R.id.tv_state3);

        }
    }

    /**
     * Binds one order; a null entry is skipped and the holder keeps its previous contents.
     */
    public void bindItemView(final ItemViewHolder holder, final int position) {
        final OrderDomain order = orders.get(position);
        if (order != null) {
            String name = order.getNickname();
            if (!TextUtils.isEmpty(name)) {
                holder.nameView.setText(name);
            } else {
                holder.nameView.setText("");
            }
            // Avatar URL comes from YYMusicUtils.getImageUrl with argument 2, with
            // round_head_default as placeholder.
            ImageLoader.getInstance().loadUrl(activity, YYMusicUtils.getImageUrl(order.getProfilePath(), 2), R.drawable.round_head_default, holder.coverView);

            // Shows the skill type name followed by the "数量:" (quantity) label and the service
            // count.
            holder.numberView.setText(order.getSkillTypeName()+" 数量:"+order.getServiceNum());
            // The add date is shown through MyUtils.formatRelativeTime rather than as a raw
            // timestamp.
            holder.timeView.setText(MyUtils.formatRelativeTime(order.getAddDate()));//time
            // The total is unit price times quantity with "K币" appended: price 20 and quantity 3
            // show 60 followed by K币.
            holder.amountView.setText(order.getPrice()*order.getServiceNum()+"K币");

            // An empty or null description hides the view with GONE, so it takes no space, and a
            // recycled row cannot show the previous order's text.
            if (!TextUtils.isEmpty(order.getOrderDesc())) {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(order.getOrderDesc());
            } else {
                holder.descView.setVisibility(View.GONE);
            }

            if ("线上歌手".equals(order.getSkillTypeName())) {
                holder.flowLayout.setVisibility(View.GONE);
            } else {
                holder.flowLayout.setVisibility(View.GONE);
            }

            int state = order.getState();

            // State 1 shows "待支付" (awaiting payment) with background state02; state 2 shows "待接单"
            // (awaiting acceptance) with state01.
            if (state==1){//待支付
                holder.stateView.setText("待支付");
                holder.stateView.setBackgroundResource(R.drawable.img_order_state02);

            }else if (state==2){
                holder.stateView.setText("待接单");
                holder.stateView.setBackgroundResource(R.drawable.img_order_state01);
            }else if (state==3){
                holder.stateView.setText("已拒绝");
                holder.stateView.setBackgroundResource(R.drawable.img_order_state03);
            }else if (state==4){
                holder.stateView.setText("已接单");
                holder.stateView.setBackgroundResource(R.drawable.img_order_state04);
            }else if (state==5 || state==6){
                holder.stateView.setText("进行中");
                holder.stateView.setBackgroundResource(R.drawable.img_order_state04);
            }
            else if(state==7 || state==8 || state==9){
                holder.stateView.setText("已完成");
                holder.stateView.setBackgroundResource(R.drawable.img_order_state05);
            }else if(state==10){
                holder.stateView.setText("已评分");
                holder.stateView.setBackgroundResource(R.drawable.img_order_state05);
            }else if(state==11){
                holder.stateView.setText("投诉中");
                holder.stateView.setBackgroundResource(R.drawable.img_order_state06);
            }else if(state==12){
                holder.stateView.setText("已退款");
                holder.stateView.setBackgroundResource(R.drawable.img_order_state05);
            }
            else{
                holder.stateView.setText("已关闭");
                holder.stateView.setBackgroundResource(R.drawable.img_order_state03);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The order was captured at bind time, while the position is read when the
                        // tap happens.
                        itemClickListener.onItemClick(order, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    // 点击接口
    public interface OnItemClickListener {
        /**
         * Receives the tapped order and the row's layout position at tap time.
         */
        public void onItemClick(OrderDomain uf, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
