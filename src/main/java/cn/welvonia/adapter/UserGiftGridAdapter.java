/*
 * Binds GiftDomain entries to RecyclerView rows that show the gift name, the amount with an "x"
 * prefix, and an icon loaded from the gift's URL. onCreateViewHolder and onBindViewHolder pass the
 * work to createItemViewHolder and bindItem. A tap anywhere on a row reports the gift and its
 * current position to the optional listener set by setOnItemClickListener. The gift list is kept
 * by reference from the constructor.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

public class UserGiftGridAdapter extends RecyclerView.Adapter {

    private OnItemClickListener itemClickListener;
    private List<GiftDomain> gifts;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ItemViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public UserGiftGridAdapter(Context context, List<GiftDomain> giftList) {
        this.context = context;
        gifts = giftList;
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list: the constructor stores giftList as given, and size is called
        // on it directly.
        return gifts.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
         View convertView = LayoutInflater.from(context).inflate(R.layout.item_user_gift_list, viewGroup, false);
        return new ItemViewHolder(convertView);
    }

    public void bindItem(final ItemViewHolder itemHolder, int position) {
        final GiftDomain gift = gifts.get(position);
        if (gift!=null){
            String name = gift.getGiftName();
            if (!TextUtils.isEmpty(name)){
                itemHolder.nameText.setText(name);
            } else {
                // The name is cleared because holders are recycled; an empty name would otherwise
                // leave the previous gift's name in place.
                itemHolder.nameText.setText("");
            }
            // The amount is prefixed with "x", so an amount of 3 shows as "x3".
            itemHolder.countText.setText("x"+gift.getAmount());
            ImageLoader.getInstance().loadImage(context, gift.getUrl(), R.drawable.default_head_img, itemHolder.icon);
            // The listener is attached to the whole row view. The listener field is checked when
            // the row is clicked, so it may be set after binding.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(gift, itemHolder.getLayoutPosition());
                    }
                }
            });
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView countText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.icon =  (ImageView) itemView.findViewById(R.id.iv_icon);
            this.nameText =  (TextView) itemView.findViewById(R.id.tv_name);
            this.countText = (TextView) itemView.findViewById(R.id.tv_giftNum);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(GiftDomain gift, int position);
    }
}
