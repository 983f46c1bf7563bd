/*
 * Fills a grid of chat rooms in a RecyclerView. Each cell shows a rounded 165x165 room image, the
 * title, the online count, a lock icon for private rooms, a resting overlay for state -1 and a tag
 * image chosen by show type. The image container takes the layout params passed to setColHeight on
 * every bind, so setColHeight needs to be called before rows are bound. Only the image view
 * responds to taps; its listener is set once per holder and looks the room up at tap time for the
 * listener from setOnItemClickListener.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

/**
 * 发现列表
 */
public class FindRoomGridAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * One shared params object set by setColHeight gives every cell's image area the same size.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private List<ChatRoomInfoDomain> rooms;

    public FindRoomGridAdapter(Context context, List<ChatRoomInfoDomain> rooms) {
        this.context = context;
        this.rooms = rooms;
    }

    @Override
    public int getItemCount() {
        return rooms == null ? 0 : rooms.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return   createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    /**
     * item条目
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_find_roomlist,   parent, false);
        return new ItemViewHolder(itemView);
    }

    public void bindItem(ItemViewHolder holder, int position) {

        final ChatRoomInfoDomain domain = rooms.get(position);
        if (domain != null) {

            // Applied on each bind because a reused holder may have been laid out before the
            // params were set or changed.
            holder.roomImageLayout.setLayoutParams(itemLayoutParams);

            //房间图片
            String imageUrl = domain.getRoomImage();
            // Requests a 165x165 variant of the room image, which is then loaded through the
            // rounded loader.
            String path = YYSCOSClient.pullSizeImagePath(context, imageUrl, 165, 165);

            ImageLoader.getInstance().loadRoundUrl(context, path, R.drawable.default_head_img, 6, holder.iconView);

            //房间名称
            holder.nameView.setText(domain.getRoomTitle());

            //房间在线人数
            holder.onlineNumView.setText("在线：" + domain.getOnlineNum());

            //房间加锁
            if (domain.getIsPrivateRoom() == 1) {
                holder.lockView.setVisibility(View.VISIBLE);
            } else {
                holder.lockView.setVisibility(View.GONE);
            }

            //休息中图标
            if(domain.getState() == -1){
                holder.restLayout.setVisibility(View.VISIBLE);
            }else {
                holder.restLayout.setVisibility(View.GONE);
            }

            //房间标签
            if ("pk_pattern".equals(domain.getShowType())) {
                String extTagUrl = domain.getExtTagUrl();
                // PK rooms load the extended tag URL as given, unsized, with the PK tag drawable
                // passed alongside. Other rooms load their room tag with a different drawable.
                ImageLoader.getInstance().loadUrl(context, extTagUrl, R.drawable.img_pk_exttag_icon, holder.roomTagView);
            } else {

                String tagUrl = domain.getRoomTagUrl();
                ImageLoader.getInstance().loadUrl(context, tagUrl, R.drawable.img_roomtag_kg, holder.roomTagView);
            }

        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout roomLayout;
        private ImageView iconView;
        private TextView nameView;
        private TextView onlineNumView;
        private ImageView lockView;
        private ImageView roomTagView;
        private RelativeLayout roomImageLayout;
        private RelativeLayout restLayout;

        public ItemViewHolder(View v) {
            super(v);
            roomLayout = (LinearLayout) v.findViewById(R.id.ll_find_recommend);
            iconView = (ImageView) v.findViewById(R.id.iv_icon);
            nameView = (TextView) v.findViewById(R.id.tv_name);
            onlineNumView = (TextView) v.findViewById(R.id.tv_onlineNum);
            lockView = (ImageView) v.findViewById(R.id.iv_lock);
            roomTagView = (ImageView) v.findViewById(R.id.iv_roomTag);
            roomImageLayout = (RelativeLayout) v.findViewById(R.id.rl_roomImge);
            restLayout = (RelativeLayout) v.findViewById(R.id.rl_rest);
            // Taps register on the room image only, not the whole cell. The position check skips
            // NO_POSITION and positions beyond the current list size, for example after the list
            // shrank.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position = getLayoutPosition();
                    if (itemClickListener!=null && position != RecyclerView.NO_POSITION && position < rooms.size()) {
                        ChatRoomInfoDomain room = rooms.get(position);
                        itemClickListener.onItemClick(room, position);
                    }
                }
            });
        }

    }

    public void setColHeight(LinearLayout.LayoutParams params){
        this.itemLayoutParams = params;
    }

    public interface OnItemClickListener {
        void onItemClick(ChatRoomInfoDomain data, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
