/*
 * Lists purchased avatar boxes for the buy screen and passes renew and wear taps to one listener.
 * Each row shows a resized preview, the name, the remaining days or a permanent label, the
 * purchase date and a wear button. Binding derives the row's state from the commodity's flags:
 * perpetualFlag picks between the permanent text and a countdown, commodityState decides whether
 * renew is offered, and wearState styles the wear button. Binding also records the position of a
 * worn row in selectedPosition, which callers read through getSelectedPosition. Both click
 * handlers are attached once per holder and look up the commodity by its layout position at click
 * time.
 */
package cn.welvonia.adapter;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Color;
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

/**
 购买时使用的盒子列表适配器
 */

public class BuyMyAvatarBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ShoppingCommodityDomain> commodityList;
    private Context context;
    //用于返回哪一个被选中了
    private int selectedPosition = -1;

    public BuyMyAvatarBoxAdapter(Context context, List<ShoppingCommodityDomain> list){
        this.context = context;
        this.commodityList = list;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_my_avatar_box_buy,parent,false);
        return new MyAvatarBoxViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShoppingCommodityDomain domain = commodityList.get(position);
        MyAvatarBoxViewHolder amHolder = (MyAvatarBoxViewHolder) holder;
        //设置盒子图标样式
        amHolder.renewButton.setVisibility(View.INVISIBLE);
        int targetWidth = 60;
        int targetHeigth = 60;
        String url = domain.getPreviewUrl();
        // The preview URL is turned into a 60 by 60 variant by YYSCOSClient before it is loaded.
        String desUrl = YYSCOSClient.pullSizeImagePath(context, url, targetWidth, targetHeigth);
        ImageLoader.getInstance().loadUrl(context, desUrl, 0, amHolder.avatar);
        //设置盒子名称
        amHolder.nameText.setText(domain.getCommodityName());
        //设置使用时间的显示
        if(1 == domain.getPerpetualFlag()){//永久
            amHolder.timeDayText.setText("永久");
            amHolder.renewButton.setVisibility(View.INVISIBLE);
        }else if(2 == domain.getPerpetualFlag()){//非永久
            if(1 == domain.getCommodityState()){
                amHolder.renewButton.setVisibility(View.VISIBLE);
            }
            // Remaining time is the expiry timestamp minus now, in milliseconds. Integer division
            // by AlarmManager.INTERVAL_DAY truncates, so 2.5 days left shows 2 and less than a day
            // shows 0. An already expired box takes the else branch and also shows 0.
            long commodityTime = domain.getExpireDate() - System.currentTimeMillis();
            if(0 <= commodityTime){
                int dayCount = (int) (commodityTime / AlarmManager.INTERVAL_DAY);
                amHolder.timeDayText.setText("剩余" + dayCount + "天");
            }else{
                amHolder.timeDayText.setText("剩余0天");
            }
        }
        //购买时间显示
        amHolder.buyTimeText.setText(MyUtils.formatDate(domain.getBuyDate()));
        //使用按钮
        int commodityWearState = domain.getWearState();
        // wearState 1 also updates selectedPosition; values other than 1 and 2 leave the button
        // styled as for the holder's previous row.
        if(1 == commodityWearState){//使用中
            selectedPosition = position;
            amHolder.wearButton.setBackgroundResource(R.drawable.tv_my_avatar_box_buy_wearing);
            amHolder.wearButton.setTextColor(Color.parseColor("#787878"));
            amHolder.wearButton.setText("使用中");
        }else if(2 == commodityWearState){//未使用
            amHolder.wearButton.setBackgroundResource(R.drawable.tv_my_avatar_box_buy_wear);
            amHolder.wearButton.setTextColor(Color.parseColor("#000000"));
            amHolder.wearButton.setText("设为使用");
        }
    }

    @Override
    public int getItemCount() {
        return commodityList == null ? 0: commodityList.size();
    }

    class MyAvatarBoxViewHolder extends RecyclerView.ViewHolder{
        ImageView avatar;//盒子图标
        TextView nameText;//盒子名称
        TextView timeDayText;//盒子使用时间（天）
        TextView buyTimeText;//购买时间
        TextView renewButton;//续费按钮
        TextView wearButton;//使用按钮

        public MyAvatarBoxViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_my_avatar_box_item_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_my_avatar_box_item_name);
            timeDayText = (TextView) itemView.findViewById(R.id.tv_my_avatar_box_item_time_day);
            buyTimeText = (TextView) itemView.findViewById(R.id.tv_my_avatar_box_item_buy_time);
            renewButton = (TextView) itemView.findViewById(R.id.tv_my_avatar_box_item_renew);
            wearButton = (TextView) itemView.findViewById(R.id.tv_my_avatar_box_item_wear);
            renewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getLayoutPosition();
                    // The position is read when the tap happens and checked against the current
                    // list size before the lookup.
                    if(renewClickListener != null && commodityList != null && position < commodityList.size()){
                        ShoppingCommodityDomain domain = commodityList.get(position);
                        renewClickListener.onRenew(position, domain);
                    }
                }
            });
            wearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getLayoutPosition();
                    // Wear taps go through onWear to the same renewClickListener that receives
                    // renew taps.
                    if(renewClickListener != null && commodityList != null && position < commodityList.size()){
                        ShoppingCommodityDomain domain = commodityList.get(position);
                        renewClickListener.onWear(position, domain);
                    }
                }
            });
        }
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    private OnRenewClickListener renewClickListener;

    public void setRenewClickListener(OnRenewClickListener renewClickListener){
        this.renewClickListener = renewClickListener;
    }

    /**
     * One listener carries both row actions: onRenew comes from the renew button and onWear from
     * the wear button, each with the row's position and commodity.
     */
    public interface OnRenewClickListener{
        void onRenew(int position, ShoppingCommodityDomain commodityDomain);
        void onWear(int position, ShoppingCommodityDomain commodityDomain);
    }
}
