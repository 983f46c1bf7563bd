/*
 * Shows expired avatar purchases in a RecyclerView. Each row has a 60x60 preview, the item name, a
 * fixed "已过期" (expired) label and the formatted purchase date. onCreateViewHolder inflates one row
 * layout, and the holder finds its views and wires the buy button once. onBindViewHolder fills the
 * row for its position and shows the buy button only when the commodity state is 1. A tap on that
 * button looks up the row's item in the shared commodities list at click time and hands it, with
 * its position, to the listener set through setBuyClickListener.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;

import java.util.List;

public class ExpiredMyAvatarBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Read by binding, by getItemCount and by the buy click; a null list gives zero rows.
     */
    private List<ShoppingCommodityDomain> commodities;
    private OnBuyClickListener buyClickListener;

    public ExpiredMyAvatarBoxAdapter(Context context, List<ShoppingCommodityDomain> commodities) {
        this.context = context;
        this.commodities = commodities;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_avatar_box_buy, parent, false);
        return new MyAvatarBoxViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShoppingCommodityDomain sh = commodities.get(position);
        MyAvatarBoxViewHolder mvh = (MyAvatarBoxViewHolder)holder;
        // Holders are reused, so every bind first resets the button to "购买" (buy) and hides it.
        // Without this, a row recycled from a state-1 item would keep its visible button.
        mvh.renewView.setText("购买");
        mvh.renewView.setVisibility(View.INVISIBLE);
        String url = sh.getPreviewUrl();
        // Asks for a 60x60 sized variant of the preview URL before handing it to the image loader.
        String path = YYSCOSClient.pullSizeImagePath(context, url, 60,60);
        ImageLoader.getInstance().loadUrl(context, path, 0, mvh.avatarView);
        mvh.nameView.setText(sh.getCommodityName());
        mvh.timeDayView.setText("已过期");
        mvh.buyTimeView.setText(MyUtils.formatDate(sh.getBuyDate()));

        // 商城状态为1时显示购买按钮
        int state = sh.getCommodityState();
        // Only state 1 reveals the button. Any other value leaves it INVISIBLE, so it still takes
        // up its space in the row.
        if (1==state) {
            mvh.renewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return commodities == null ? 0 : commodities.size();
    }

    /**
     * The click handler reads this field when the tap happens, so the listener can be set before
     * or after rows are bound.
     */
    public void setBuyClickListener(OnBuyClickListener listener) {
        this.buyClickListener = listener;
    }

    public interface OnBuyClickListener {
        void onBuy(int position, ShoppingCommodityDomain domain);
    }

    /**
     * Holds the row's views for one layout, shared by every row.
     */
    class MyAvatarBoxViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView ;
        TextView timeDayView ;
        TextView buyTimeView ;
        TextView renewView;
        TextView wearView ;
        public MyAvatarBoxViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_my_avatar_box_item_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_my_avatar_box_item_name);
            timeDayView = (TextView) itemView.findViewById(R.id.tv_my_avatar_box_item_time_day);
            buyTimeView = (TextView) itemView.findViewById(R.id.tv_my_avatar_box_item_buy_time);
            renewView = (TextView) itemView.findViewById(R.id.tv_my_avatar_box_item_renew);
            wearView = (TextView) itemView.findViewById(R.id.tv_my_avatar_box_item_wear);

            // Attached once per holder rather than per bind. It therefore resolves the item from
            // getLayoutPosition at tap time, and the size check drops taps whose position lies
            // past the end of the list.
            renewView.setOnClickListener(new View.OnClickListener()  {

                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    if (buyClickListener!=null && commodities!=null && position < commodities.size()) {
                        ShoppingCommodityDomain domain = commodities.get(position);
                        buyClickListener.onBuy(position, domain);
                    }
                }
            });
            // Nothing in onBindViewHolder touches the wear action, so it stays hidden on every
            // expired row.
            wearView.setVisibility(View.INVISIBLE);
        }

    }
}
