/*
 * Shows rooms from a user search as a RecyclerView list, one row per ChatRoomInfoDomain with
 * image, title, shown id, a lock icon and an open or not-open indicator. The constructor's list
 * reference is used directly and must be non-null for getItemCount. Tapping a row reports the room
 * and its current position through OnItemClickListener.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用户房间列表
 */

public class SearchUserRoomAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private OnItemClickListener itemClickListener;
    /**
     * The initial empty list is always replaced in the constructor.
     */
    private List<ChatRoomInfoDomain> rooms = new ArrayList<>();

    public SearchUserRoomAdapter(Activity activity, List<ChatRoomInfoDomain> rooms) {
        this.activity = activity;
        this.rooms = rooms;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }


    //创建ItemViewHolder
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_userroom_list, parent, false);
        return new ItemViewHolder(view);
    }

    //绑定数据
    public void bindItemViewHolder(final ItemViewHolder holder, int position) {
        // Null entries leave the row as last bound, including its click listener.
        final ChatRoomInfoDomain room = rooms.get(position);
        if (room != null) {
            String name = room.getRoomTitle();
            // An empty title clears the name text.
            if (!TextUtils.isEmpty(name)) {
                holder.nameText.setText(name);
            } else {
                holder.nameText.setText("");
            }
            // The room image path and a 50 by 50 size go through YYSCOSClient.pullSizeImagePath
            // before loading, with fail_default_img as the placeholder.
            String imgUrl = room.getRoomImage();
            imgUrl = YYSCOSClient.pullSizeImagePath(activity, imgUrl, 50, 50);
            ImageLoader.getInstance().loadUrl(activity, imgUrl, R.drawable.fail_default_img, holder.roomIcon);
            // Shows the id after the ID: prefix, so a show id of 1024 displays as ID:1024.
            holder.roomIdText.setText("ID:" + room.getShowId());

            // An isPrivateRoom value of 1 shows the lock icon and any other value hides it, so a
            // recycled row never keeps a stale lock.
            if (room.getIsPrivateRoom() == 1) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }

            // A state of -1 hides the open layout and shows the not-open text; every other state
            // does the reverse, so exactly one of the two is visible.
            if (room.getState() == -1) {
                holder.openLayout.setVisibility(View.GONE);
                holder.noOpenText.setVisibility(View.VISIBLE);
            } else {
                holder.openLayout.setVisibility(View.VISIBLE);
                holder.noOpenText.setVisibility(View.GONE);
            }
            // A new listener per bind captures this row's room; the holder's layout position is
            // read at tap time and is -1 if the row is not laid out.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(room, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    //局部ViewHolder
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView roomIcon;
        private ImageView lockIcon;
        private TextView nameText;
        private TextView roomIdText;
        private LinearLayout openLayout;
        private TextView noOpenText;

        public ItemViewHolder(View view) {
            super(view);
            roomIcon = (ImageView) view.findViewById(R.id.iv_icon);
            lockIcon = (ImageView) view.findViewById(R.id.iv_lock);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            roomIdText = (TextView) view.findViewById(R.id.tv_roomId);
            openLayout = (LinearLayout) view.findViewById(R.id.ll_roomOpen);
            noOpenText = (TextView) view.findViewById(R.id.tv_noOpen);
        }
    }

    //创建interface，用于和外部交互
    public interface OnItemClickListener {
        public void onItemClick(ChatRoomInfoDomain room, int position);
    }

    /**
     * 设置item选项的点击监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
