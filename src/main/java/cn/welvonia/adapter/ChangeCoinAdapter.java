/*
 * Shows coin packages with one entry highlighted as selected; tapping another row moves the
 * highlight and notifies a listener. The type given to the constructor picks how the price is
 * rendered. TYPE_COIN shows the RMB amount and hides the coin text, while any other value shows a
 * price, possibly discounted, plus the coin count. selectedIndex is the only selection state: each
 * click writes it and refreshes the whole list so every row redraws its colours.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ChangeCoinDomain;

import java.util.ArrayList;
import java.util.List;

public class ChangeCoinAdapter extends RecyclerView.Adapter {
    private List<ChangeCoinDomain> dataList = new ArrayList<>();
    private Activity activity;
    /**
     * Defaults to 0, so the first row is highlighted before any tap.
     */
    private int selectedIndex = 0;
    public static int TYPE_COIN = 1;
    public static int TYPE_EXCHANGE = 2;
    private int type;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ChangeCoinAdapter(Activity activity, List<ChangeCoinDomain> list, int type) {
        super();
        this.activity = activity;
        this.dataList = list;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.change_coin_item,
                parent, false);
        return new ItemViewHolder(convertView);
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        final ChangeCoinDomain domain = dataList.get(position);
        if (domain != null) {
            // Any type other than TYPE_COIN falls into the else branch, whatever its value.
            if (type == TYPE_COIN) {
                holder.priceText.setText(domain.getRmb() + "元\n"+ domain.getRmb() + "K币");
                holder.coinText.setVisibility(View.GONE);
            } else {
                // A ratio below 1 is treated as a discount. With rmb 30 and ratio 0.5, the price
                // is 15 and the label is 50, giving 15元(50折). Both casts to int truncate rather
                // than round.
                if (domain.getRatio() < 1) {
                    int price = (int) (domain.getRmb() * domain.getRatio());//折扣后价格
                    int zhe = (int) (domain.getRatio() * 100);//折
                    holder.priceText.setText(price + "元" + "(" + zhe + "折" + ")");
                } else {
                    holder.priceText.setText(domain.getRmb() + "元");
                }
                holder.coinText.setVisibility(View.VISIBLE);
                holder.coinText.setText(domain.getCoin() + "个");
            }
            // Both branches set the background and both text colours, so a recycled holder never
            // keeps the look of another row.
            if (selectedIndex == position) {
                holder.layout.setBackgroundResource(R.drawable.coin_change_type_select);
                holder.coinText.setTextColor(Color.parseColor("#ffffff"));
                holder.priceText.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.layout.setBackgroundResource(R.drawable.coin_change_type);
                holder.coinText.setTextColor(Color.parseColor("#3a3a3a"));
                holder.priceText.setTextColor(Color.parseColor("#303030"));
            }
            // A new handler is attached on every bind and captures that bind's domain and
            // position.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection moves only when a listener is registered; without one, a tap
                    // neither notifies nor changes the highlight. The listener receives the
                    // current layout position, while selectedIndex takes the position captured at
                    // bind time. notifyDataSetChanged then rebinds every row so the old highlight
                    // is cleared.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(domain, holder.getLayoutPosition());
                        selectedIndex = position;
                        ChangeCoinAdapter.this.notifyDataSetChanged();
                    }
                }
            });

        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private TextView priceText;
        private TextView coinText;

        public ItemViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout_view);
            priceText = (TextView) view.findViewById(R.id.tv_coin);
            coinText = (TextView) view.findViewById(R.id.tv_num);
        }
    }
    //    注册条目点击事件
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ChangeCoinDomain domain, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
