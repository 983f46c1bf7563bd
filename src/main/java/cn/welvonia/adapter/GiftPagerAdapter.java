/*
 * Fills an AdapterView with gifts, each showing icon, name and price, and highlights one chosen
 * gift. getView uses the classic convertView-and-tag pattern: a recycled view returns its stored
 * ItemViewHolder, otherwise item_gift_list is inflated and a new holder is attached as its tag.
 * The selection lives only in choseGiftId. setChoseGift changes it and redraws every row so the
 * highlight moves.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

/**
 * @Description 礼物适配器
 */
public class GiftPagerAdapter extends ArrayAdapter<GiftDomain> {

    private Context context;

    /**
     * Null means no gift is highlighted; it is compared with each gift's id through equals, so
     * boxed Long values match by value.
     */
    private Long choseGiftId;

    /**
     * 礼物列表
     *
     * @param context
     * @param textViewResourceId
     * @param objects
     */
    public GiftPagerAdapter(Context context, int textViewResourceId, List<GiftDomain> objects) {
        // The resource id only reaches ArrayAdapter; getView inflates item_gift_list itself and
        // never uses it.
        super(context, textViewResourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView != null) {
            holder = (ItemViewHolder) convertView.getTag();
            // Cleared before the new image loads so a recycled row does not briefly show the
            // previous gift's icon.
            holder.iconView.setImageResource(R.color.transparent);
        } else {
            convertView = View.inflate(getContext(), R.layout.item_gift_list, null);
            holder = new ItemViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_itemView);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_giftIcon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_giftName);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_giftPrice);
            convertView.setTag(holder);
        }

        GiftDomain data = getItem(position);
        if (data != null) {
            // Settle type 0 appends the " 贝壳" unit, so a price of 10 shows "10 贝壳"; any other type
            // shows the bare number.
            if (data.getSettleType() == 0) {
                holder.priceView.setText(data.getPrice() + " 贝壳");
            } else {
                holder.priceView.setText(data.getPrice() + "");
            }
            holder.priceView.setTextColor(Color.parseColor("#acabcb"));
            holder.nameView.setTextColor(Color.parseColor("#ffffff"));
            holder.nameView.setText(data.getGiftName());
            ImageLoader.getInstance().loadUrl(context, data.getUrl(), R.drawable.trancolor, holder.iconView);
        }
        // With choseGiftId 12, only the row whose gift id is 12 gets the selector background;
        // every other row has its background reset to 0, which recycled rows need.
        if (choseGiftId != null && choseGiftId.equals(data.getGiftId())) {
            holder.layout.setBackgroundResource(R.drawable.kg_gift_selecter);
        } else {
            holder.layout.setBackgroundResource(0);
        }

        return convertView;
    }

    public void setChoseGift(Long giftId) {
        this.choseGiftId = giftId;
        // Redraws all rows because neither the old nor the new highlighted row is tracked.
        notifyDataSetChanged();
    }

    public class ItemViewHolder {
        public LinearLayout layout;
        public ImageView iconView;
        public TextView nameView;
        public TextView priceView;

    }
}
