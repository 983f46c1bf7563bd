/*
 * Renders a list of chat rooms and forwards a row tap, with the room and its position, to one
 * listener. Each row shows the room's title, display ID, online count, a 60 by 60 cover image, a
 * lock icon for private rooms and a tag image. onCreateViewHolder inflates the row layout, and
 * bindItem fills every view from a ChatRoomInfoDomain. It sets each view on every bind, so
 * recycled rows carry nothing over. The room list is kept by reference from the constructor.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<ChatRoomInfoDomain> roomList = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ChatRoomListAdapter(Activity activity, List<ChatRoomInfoDomain> list) {
        super();
        this.activity = activity;
        this.roomList = list;
    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.item_chatroom_list, parent, false);
        return new ItemViewHolder(convertView);
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        // A null entry at this position is skipped, leaving the recycled row as it was.
        final ChatRoomInfoDomain domain = roomList.get(position);
        if (domain != null) {
            String roomName = domain.getRoomTitle();
            // An empty title clears the name view.
            if (!TextUtils.isEmpty(roomName)) {
                holder.nameText.setText(roomName);
            } else {
                // TextUtils.isEmpty also returns true for null, so a missing title clears the view
                // too, rather than leaving the previous room's name.
                holder.nameText.setText("");
            }
            holder.roomIdText.setText("ID:" + domain.getShowId());
            holder.onlineText.setText("在线:" + domain.getOnlineNum());
            String roomImage = domain.getRoomImage();
            int targetWidth = 60;
            int targetHeight = 60;
            // The cover is requested from YYSCOSClient at 60 by 60 and loaded with
            // default_head_img passed as the drawable argument.
            String desUrl = YYSCOSClient.pullSizeImagePath(activity, roomImage, targetWidth, targetHeight);
            ImageLoader.getInstance().loadUrl(activity, desUrl, R.drawable.default_head_img, holder.icon);
            // Only isPrivateRoom equal to 1 shows the lock; any other value hides it. Setting GONE
            // explicitly keeps a recycled row from showing a previous room's lock.
            if (domain.getIsPrivateRoom() == 1) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
            // The tag URL is loaded as given, without the resizing applied to the cover, with
            // img_roomtag_kg passed as the drawable argument.
            ImageLoader.getInstance().loadUrl(activity,domain.getRoomTagUrl(),R.drawable.img_roomtag_kg,
                    holder.roomTagIcon);
            // The handler is replaced on each bind and captures the domain, but the position comes
            // from getLayoutPosition at click time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(domain, holder.getLayoutPosition());
                    }
                }
            });
        }
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView roomIdText;
        private TextView onlineText;
        private ImageView lockIcon;
        private ImageView roomTagIcon;

        public ItemViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            roomIdText = (TextView) view.findViewById(R.id.tv_roomId);
            onlineText = (TextView) view.findViewById(R.id.tv_online);
            lockIcon = (ImageView) view.findViewById(R.id.iv_lock);
            roomTagIcon = (ImageView) view.findViewById(R.id.iv_roomTag);
        }
    }

    //注册条目点击事件
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ChatRoomInfoDomain domain, int position);
    }

    /**
     * Passing null removes the listener, after which a tap does nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
