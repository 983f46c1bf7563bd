/*
 * Shows order revenue records as RecyclerView rows from item_exceptional_list, each with a
 * nickname, order type, time and income. onCreateViewHolder delegates to createItemViewHolder,
 * whose ItemViewHolder constructor caches the four text views and installs the row click handler
 * once. onBindViewHolder delegates to bindItemView, which only fills in the texts. A click looks
 * up the order at the holder's current layout position in the shared orders list and passes it to
 * the listener set through setOnItemClickListener.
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
import cn.welvonia.domain.OrderRevenueDetailModelDomain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExceptionalListAdapter extends RecyclerView.Adapter {

    private Activity activity;

    /**
     * The list must be non-null, since getItemCount calls size on it directly; it replaces the
     * field's empty default.
     */
    public ExceptionalListAdapter(Activity activity, List<OrderRevenueDetailModelDomain> orders) {
        this.activity = activity;
        this.orders = orders;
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

    private List<OrderRevenueDetailModelDomain> orders = new ArrayList<OrderRevenueDetailModelDomain>();

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(activity).inflate(R.layout.item_exceptional_list, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItemView(final ItemViewHolder holder, int position){
        final OrderRevenueDetailModelDomain order = orders.get(position);
        if (order != null) {
            String nickname = order.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                holder.nameView.setText(nickname);
            } else {
                holder.nameView.setText("");
            }
            holder.descView.setText("订单类型：" + order.getSkillTypeName());
            // The date value is taken as milliseconds since the epoch and formatted in the
            // device's default time zone. For example, 0 becomes 1970-01-01 08:00:00 on a UTC+8
            // device.
            Date date = new Date(order.getDate());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            holder.timeView.setText(sdf.format(date));
            // The income is shown as a float with the currency suffix; for example, an income of
            // 12.50 displays as "12.5元".
            holder.priceView.setText(order.getIncome().floatValue() + "元");
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(OrderRevenueDetailModelDomain order, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, descView, timeView, priceView;

        public ItemViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            priceView = (TextView) view.findViewById(R.id.tv_price);

            // The handler is installed once per holder rather than on every bind, and it finds its
            // order from the position at click time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    // NO_POSITION is skipped because a click can arrive while the row is being
                    // removed or before layout has given it a place.
                    if(onItemClickListener != null && position != RecyclerView.NO_POSITION){
                        onItemClickListener.onItemClick(orders.get(position), position);
                    }
                }
            });
        }
    }
}
