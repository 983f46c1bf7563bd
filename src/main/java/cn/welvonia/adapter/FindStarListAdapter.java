/*
 * Lists entries in a RecyclerView. Each row shows two text lines from getDes and getDes1, an icon,
 * a "new" badge and, for type-1 entries only, a live chat count. The count is a single value for
 * the whole adapter: setOnlineCount stores it and redraws every row. Type-1 rows show it when it
 * is zero or more and hide it when it is negative. Row taps go to the listener from
 * setOnItemClickListener, with the bound entry and the holder's position at tap time.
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
import cn.welvonia.domain.SSResSwitchInfoDomain;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

public class FindStarListAdapter extends RecyclerView.Adapter{


    private Context context;
    private OnItemClickListener itemClickListener;
    private List<SSResSwitchInfoDomain> stars;
    /**
     * Starts at 0, so type-1 rows read "0人正在聊天" until setOnlineCount is called.
     */
    private long onlineCount;

    public FindStarListAdapter(Context context, List<SSResSwitchInfoDomain> stars){
        this.context = context;
        this.stars = stars;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here, since size() is called on it directly.
        return stars.size();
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
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_find_star_list, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void bindItem(ItemViewHolder holder, int position){

        final SSResSwitchInfoDomain domain = stars.get(position);
        if(domain != null){
            //名称
            holder.nameView.setText(domain.getDes());
            holder.descView.setText(domain.getDes1());
            //图标
            ImageLoader.getInstance().loadUrl(context, domain.getImageUrl(), R.drawable.round_head_default, holder.iconView);
            //   New图标 1 代表显示
            if (domain.getNewShow() == 1) {
                holder.newView.setVisibility(View.VISIBLE);
            } else {
                holder.newView.setVisibility(View.GONE);
            }
            //正在聊天人数
            if (domain.getType() == 1) {
                if (onlineCount >= 0) {
                    holder.chatNumView.setVisibility(View.VISIBLE);
                    holder.chatNumView.setText(onlineCount + "人正在聊天");
                } else {
                    holder.chatNumView.setVisibility(View.GONE);
                }
            } else {
                holder.chatNumView.setVisibility(View.GONE);
            }

            //点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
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
        private TextView descView;
        private TextView chatNumView;
        private ImageView newView;

        public ItemViewHolder(View v) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.iv_icon);
            nameView = (TextView) v.findViewById(R.id.tv_name);
            descView = (TextView) v.findViewById(R.id.tv_des);
            chatNumView = (TextView) v.findViewById(R.id.tv_chatNum);
            newView = (ImageView) v.findViewById(R.id.iv_new);

        }
    }

    public void setOnlineCount(long onlineCount){
        this.onlineCount = onlineCount;
        // Rebinds all rows, because any visible type-1 row may be showing the old count.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(SSResSwitchInfoDomain data, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
