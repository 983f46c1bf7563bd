/*
 * Shows each price string as a button and reports the tapped price and its position to an
 * OnPriceClickListener. The click handler is attached once per view holder. When tapped, it looks
 * up the price at the holder's current layout position, so it reports what the row shows at that
 * moment.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.welvonia.R;

import java.util.List;

public class SkillPriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<String> prices;

    private OnPriceClickListener priceClickListener;

    public SkillPriceAdapter(Context context, List<String> prices) {
        this.context = context;
        this.prices = prices;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_skill_price_dialog, parent, false);
        return new PriceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String price = prices.get(position);
        PriceViewHolder priceHolder = (PriceViewHolder) holder;

        // The string is displayed exactly as supplied; any formatting is up to the caller.
        priceHolder.priceButton.setText(price);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return prices == null ? 0 : prices.size();
    }

    class PriceViewHolder extends RecyclerView.ViewHolder{
        private Button priceButton;

        public PriceViewHolder(View itemView) {
            super(itemView);

            priceButton = (Button) itemView.findViewById(R.id.btn_skill_price_item);
            priceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time so a reused holder reports the price it
                    // currently shows.
                    int p = getLayoutPosition();
                    if (priceClickListener != null) {
                        priceClickListener.onPriceClick(prices.get(p), p);
                    }
                }
            });
        }
    }

    public void setOnPriceClickListener(OnPriceClickListener priceClickListener) {
        this.priceClickListener = priceClickListener;
    }

    public interface OnPriceClickListener{
        void onPriceClick(String price, int pos);
    }
}
