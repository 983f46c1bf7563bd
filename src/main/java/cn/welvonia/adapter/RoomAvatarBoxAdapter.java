/*
 * Shows shop avatar-box items as selectable tiles, each with a preview image, a name and a price
 * per number of days. The tile at selectedPosition gets the highlighted backgrounds and white
 * text; the others get the normal look. An item that needs a higher VIP level than the current
 * user holds hides its background image and shows the VIP name with a sale label in place of the
 * price. A tap records the position and, when a listener is set, reports the item to the choose
 * listener.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

public class RoomAvatarBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ShoppingCommodityDomain> commodityList;
    /**
     * -1 means nothing is selected, so no tile is highlighted until a tap.
     */
    private int selectedPosition=-1;
    private IChooseItemListener chooseItemListener;
    /**
     * Fetched once in the constructor and read on every bind for the VIP checks.
     */
    private UserDomain currentUser;

    public RoomAvatarBoxAdapter(Context context, List<ShoppingCommodityDomain> commodityList) {
        this.context = context;
        this.commodityList = commodityList;
        this.currentUser= Sheng.getInstance().getCurrentUser();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_avator_box, parent, false);
        return new AvatarBoxViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AvatarBoxViewHolder boxHolder = (AvatarBoxViewHolder) viewHolder;

        ShoppingCommodityDomain commodity = commodityList.get(position);
        String boxUrl=commodity.getPreviewUrl();
        // Loads an 80 by 80 variant of the preview URL.
        String url=YYSCOSClient.pullSizeImagePath(context,boxUrl,80,80);
        ImageLoader.getInstance().displayImage(context, url, 0,  boxHolder.boxImage);
        boxHolder.boxNameText.setText(commodity.getCommodityName());
        // The price reads as amount slash days, e.g. 30 for 7 days gives "30/7天"; the VIP check
        // below may overwrite this text.
        boxHolder.priceText.setText(commodity.getShellPrice()+"/"+commodity.getDays()+"天");

        if (selectedPosition == position) {
            // Both branches clear the outer background and set the top and bottom backgrounds, so
            // a recycled tile never keeps the other state's look.
            boxHolder.itemLayout.setBackgroundResource(0);
            boxHolder.topLayout.setBackgroundResource(R.drawable.fl_room_avatar_box_top);
            boxHolder.bottomLayout.setBackgroundResource(R.drawable.ll_avatar_box_bottom);
            boxHolder.boxNameText.setTextColor(Color.parseColor("#ffffff"));
            boxHolder.priceText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            boxHolder.itemLayout.setBackgroundResource(0);
            boxHolder.topLayout.setBackgroundResource(R.drawable.fl_room_avatar_box_top_normal);
            boxHolder.bottomLayout.setBackgroundResource(R.drawable.ll_avatar_box_bottom_normal);
            boxHolder.boxNameText.setTextColor(Color.parseColor("#1f1f1f"));
            boxHolder.priceText.setTextColor(Color.parseColor("#1f1f1f"));
        }

        long vipLevel=commodity.getVip();
        long vipIsValid=currentUser.getVipIsValid();
        long userVip=currentUser.getVip();

        // An item is locked when its level is above 1 and the user either has no valid VIP (flag
        // not 1) or a lower level. For example, a level-3 item with a valid level-2 user is
        // locked. Items at level 0 or 1 are never locked.
        if(vipLevel>1&&(vipIsValid!=1||userVip<vipLevel)){
            boxHolder.backgroundImage.setVisibility(View.GONE);
            boxHolder.priceText.setText(commodity.getVipName()+" 开售");
        }else{
            boxHolder.backgroundImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return commodityList == null ? 0 : commodityList.size();
    }

    public void setChooseItemListener(IChooseItemListener chooseItemListener) {
        this.chooseItemListener = chooseItemListener;
    }

    class AvatarBoxViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        FrameLayout topLayout;
        ImageView boxImage;
        LinearLayout bottomLayout;
        TextView boxNameText;
        TextView priceText;
        ImageView backgroundImage;

        public AvatarBoxViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_avatar_box_item_item);
            topLayout = (FrameLayout) itemView.findViewById(R.id.fl_avatar_box_item_top);
            boxImage = (ImageView) itemView.findViewById(R.id.iv_avatar_box_item_box);
            bottomLayout = (LinearLayout) itemView.findViewById(R.id.ll_avatar_box_item_bottom);
            boxNameText = (TextView) itemView.findViewById(R.id.tv_avatar_box_item_box_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_avatar_box_item_diy_price);
            backgroundImage=(ImageView) itemView.findViewById(R.id.iv_bk);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    // Stored before the listener checks, so the position is recorded even with no
                    // listener. This handler makes no notify call, so the highlight is painted
                    // only when the rows are next bound.
                    selectedPosition=position;
                    // Checks the position against the list size before reading the item, so a
                    // position past the end of a shrunk list is not used.
                    if(chooseItemListener != null && commodityList != null && position < commodityList.size()) {
                        chooseItemListener.onItemChosen(commodityList.get(position), position);
                    }
                }
            });
        }
    }

    public interface IChooseItemListener {
        void onItemChosen(ShoppingCommodityDomain domain, int position);
    }
}
