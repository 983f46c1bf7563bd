/*
 * Shows a grid of users' skill cards in a RecyclerView. Each card has a 165x165 profile image, the
 * nickname, and the skill name followed by a price suffix. The image view takes the layout params
 * passed to setColHeight at the start of every bind, so setColHeight needs to be called before
 * rows are bound. Taps on the whole row and on the image both reach the listener from
 * setOnItemClickListener, with the bound skill and the holder's layout position. formatPrice is a
 * static helper that builds the price suffix and works without an adapter instance.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

/**
 * 发现列表
 */
public class FindSwanGridAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener itemClickListener;
    private LinearLayout.LayoutParams itemLayoutParams;
    private List<ChatUserSkillModelDomain> skills;


    public FindSwanGridAdapter(Context context, List<ChatUserSkillModelDomain> skills) {
        this.context = context;
        this.skills = skills;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, as size() is called without a check.
        return skills.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    /**
     * item条目
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_find_swanlist, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * 数据绑定
     */
    public void bindItem(ItemViewHolder holder, int position) {
        // Runs before the null check, so even a row whose entry is null still gets the column
        // size.
        holder.iconView.setLayoutParams(itemLayoutParams);

        final ChatUserSkillModelDomain domain = skills.get(position);
        if (domain != null) {
            //名称
            String nickname = domain.getNickname();
            // An empty nickname clears the name view.
            if (!TextUtils.isEmpty(nickname)) {
                holder.nameView.setText(nickname);
            } else {
                holder.nameView.setText("");
            }
            //技能 + 价格
            String name = domain.getSkillTypeName();
            // With no skill name the price is not shown either, and the view is cleared.
            if(!TextUtils.isEmpty(name)){
                // The suffix is appended only when a skill name exists. For example, a skill
                // "Song" priced 30 with priceType 2 and priceTypeNum 15 reads "Song · 30K币/15分钟".
                name += formatPrice(domain.getPrice(), domain.getPriceType(), domain.getPriceTypeNum());
                holder.skillView.setText(name);
            } else {
                holder.skillView.setText("");
            }

            //图像
            String imageUrl = domain.getProfilePath();
            // Asks for a 165x165 sized variant of the profile path before loading it.
            String path = YYSCOSClient.pullSizeImagePath(context, imageUrl, 165, 165);

            ImageLoader.getInstance().loadUrl(context, path, R.drawable.round_head_default, holder.iconView);


            //点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(domain, holder.getLayoutPosition());
                    }
                }
            });

            // The image has its own click listener, which takes its taps away from the row. Giving
            // it the same callback means a tap on the picture still reports the item.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(domain, holder.getLayoutPosition());
                    }
                }
            });

        }

    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView skillView;

        public ItemViewHolder(View v) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.iv_icon);
            nameView = (TextView) v.findViewById(R.id.tv_name);
            skillView = (TextView) v.findViewById(R.id.tv_skill);
        }
    }

    public void setColHeight(LinearLayout.LayoutParams params) {
        this.itemLayoutParams = params;
    }

    public interface OnItemClickListener {
        void onItemClick(ChatUserSkillModelDomain data, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 价格后缀：0 按首，1 按次，2 按分钟数
     */
    public static String formatPrice(long price, int priceType, long priceTypeNum){
        // Builds " · {price}K币/" and then adds the unit. Type 0 adds "首", type 1 adds "次", and
        // type 2 adds priceTypeNum plus "分钟". priceTypeNum is used only for type 2.
        String ret = " · " + price + "K币/";
        switch (priceType){
            case 0:
                ret = ret + "首";
                break;
            case 1:
                ret = ret + "次";
                break;
            case 2:
                ret = ret + priceTypeNum + "分钟";
                break;
        }
        // Any other priceType returns the text ending at the slash; for example, price 30 with
        // type 5 gives " · 30K币/".
        return ret;
    }

}
