/*
 * Shows a list of coin packages as selectable tiles. The mode given at construction decides how
 * each package is priced: as a plain recharge amount, or as an exchange offer with an optional
 * discount. RecyclerView's create and bind callbacks delegate to the public helpers below. Binding
 * reads the package at the position, fills the price and count text, and paints the tile by
 * comparing the position with selectedPosition. A tap reports the package to the registered
 * listener, moves selectedPosition and rebinds every row so the highlight follows the tap.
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

public class RechargeCoinAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Replaced by the constructor's list, which is used as is; getItemCount calls size on it
     * directly, so it must not be null.
     */
    private List<ChangeCoinDomain> coinList=new ArrayList();
    private int mode;

    /**
     * Compared against mode in bindItemViewHolder; any mode value other than TYPE_RECHARGE takes
     * the exchange branch.
     */
    public static int TYPE_RECHARGE=1;
    public static int TYPE_EXCHANGE=2;
    /**
     * Defaults to 0, so the first tile is drawn as selected until a tap moves the selection.
     */
    private int selectedPosition;

    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public RechargeCoinAdapter(Activity activity, List<ChangeCoinDomain> coinList, int mode) {
        this.activity = activity;
        this.coinList = coinList;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return coinList.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater= LayoutInflater.from(activity);
        View view= layoutInflater.inflate(R.layout.change_coin_item,parent,false);
        ItemViewHolder holder=new ItemViewHolder(view);
        return holder;
    }

    public void bindItemViewHolder(final ItemViewHolder holder, final int position){
        final ChangeCoinDomain coin= coinList.get(position);
        // A null entry returns before any text, colour or listener is set on the holder.
        if(coin==null) return;

        if(mode==TYPE_RECHARGE) {
            // Recharge shows the same amount twice, e.g. rmb 10 gives "10元" over "10K币", and hides
            // the coin count view.
            holder.priceText.setText(coin.getRmb() + "元\n" + coin.getRmb()+"K币");
            holder.coinCountText.setVisibility(View.GONE);
        }else{
            // A ratio below 1 is a discount: with rmb 15 and ratio 0.8 the sale price is 12.0,
            // truncated to 12, and the discount is 80, giving "12元(80折)". A ratio of 1 or more
            // shows the plain amount.
            if(coin.getRatio()<1) {
                int sale=(int)(coin.getRmb()* coin.getRatio());
                int discount=(int)(coin.getRatio()*100);
                holder.priceText.setText(sale + "元(" + discount + "折)");
            }else{
                holder.priceText.setText(coin.getRmb() + "元");
            }
            holder.coinCountText.setVisibility(View.VISIBLE);
            holder.coinCountText.setText(coin.getCoin()+"个");
        }

        if(position==selectedPosition) {
            holder.rootLayout.setBackgroundResource(R.drawable.coin_change_type_select);
            holder.coinCountText.setTextColor(Color.parseColor("#ffffff"));
            holder.priceText.setTextColor(Color.parseColor("#ffffff"));
        }else {
            holder.rootLayout.setBackgroundResource(R.drawable.coin_change_type);
            holder.coinCountText.setTextColor(Color.parseColor("#3a3a3a"));
            holder.priceText.setTextColor(Color.parseColor("#303030"));
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection moves only when a listener is registered. The listener gets the
                // current layout position, while selectedPosition takes the position captured at
                // bind time. notifyDataSetChanged then rebinds every row, so both the old and the
                // new tile are repainted.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(coin, holder.getLayoutPosition());
                    selectedPosition=position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView priceText;
        private TextView coinCountText;
        private View rootLayout;

        public ItemViewHolder(View view) {
            super(view);
            rootLayout=  view.findViewById(R.id.layout_view);
            priceText = (TextView) view.findViewById(R.id.tv_coin);
            coinCountText = (TextView) view.findViewById(R.id.tv_num);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ChangeCoinDomain domain, int position);
    }
}
