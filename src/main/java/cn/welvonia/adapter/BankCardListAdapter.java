/*
 * Lists bank cards in a RecyclerView, one row per entry of items, and marks one row as chosen.
 * selectedPosition records the chosen row and starts at 0, so the first card is marked before any
 * tap. A tap updates it, reports the card to the listener and rebinds every row so the mark moves.
 * onCreateViewHolder and onBindViewHolder delegate to createItemViewHolder and bindItemViewHolder.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.UserBankCardInfoModelDomain;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the raw Adapter type, so onBindViewHolder casts each holder to ItemViewHolder; every holder
 * comes from createItemViewHolder.
 */
public class BankCardListAdapter extends RecyclerView.Adapter {
    private List<UserBankCardInfoModelDomain> items = new ArrayList<>();
    private Activity activity;
    private OnItemClickListener itemClickListener;
    /**
     * Index of the marked row; Java's int default of 0 marks the first card until a tap changes
     * it.
     */
    private int selectedPosition;


    public BankCardListAdapter(Activity activity, List<UserBankCardInfoModelDomain> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_bankcard_list, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItemViewHolder(final ItemViewHolder holder, final int position) {
        final UserBankCardInfoModelDomain card = items.get(position);

        if (card != null) {
            String bankName = card.getBankName();
            // The bank icon loads with fail_default_img as the placeholder argument.
            ImageLoader.getInstance().loadUrl(activity, card.getUrl(), R.drawable.fail_default_img, holder.avatar);
            if (!TextUtils.isEmpty(bankName)) {
                holder.bankName.setText(bankName);
            } else {
                holder.bankName.setText("");
            }
            // Shows a fixed label followed by the getBankCard value as given.
            holder.description.setText("尾号" + card.getBankCard());
            // Both branches set the state so a recycled row does not keep an old mark.
            if (selectedPosition == position) {
                holder.selectBox.setSelected(true);
            } else {
                holder.selectBox.setSelected(false);
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection changes only while a listener is set; without one, a tap does
                    // nothing. The mark uses the position captured at bind time, the callback gets
                    // the current layout position, and notifyDataSetChanged rebinds every row so
                    // the old mark clears.
                    if (itemClickListener != null) {
                        selectedPosition = position;
                        itemClickListener.onItemClick(card, holder.getLayoutPosition());
                        notifyDataSetChanged();
                    }
                }


            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder)holder, position);
    }

    /**
     * 单个item数据
     */

    public class ItemViewHolder extends RecyclerView.ViewHolder  {
        /**
         * Shows the chosen state through setSelected in bindItemViewHolder.
         */
        private CheckBox selectBox;
        private TextView bankName;
        private TextView description;
        private ImageView avatar;

        public ItemViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.iv_icon);
            bankName = (TextView) view.findViewById(R.id.tv_bankName);
            description = (TextView) view.findViewById(R.id.tv_desc);
            selectBox = (CheckBox) view.findViewById(R.id.cb_card);
        }
    }

    /**
     * Receives the tapped card and the holder's layout position.
     */
    public interface OnItemClickListener{
        void onItemClick(UserBankCardInfoModelDomain card, int position);
    }

    /**
     * Until this is called, row taps do nothing and the selection stays where it is.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
