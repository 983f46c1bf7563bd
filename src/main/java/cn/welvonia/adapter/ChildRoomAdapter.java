/*
 * Binds a list of chat-room records into RecyclerView rows inflated from item_childroom_list.
 * onCreateViewHolder delegates to createItemViewHolder, which inflates a row and caches its child
 * views in an ItemViewHolder. onBindViewHolder casts the holder and delegates to bindItemView,
 * which fills in the title, icon, id, online count, lock icon and open state. A listener
 * registered through setOnItemClickListener receives the clicked room and its current layout
 * position.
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

public class ChildRoomAdapter extends RecyclerView.Adapter{

    private Activity activity;

    /**
     * The list passed here replaces the field's empty-list default, because field initializers run
     * before the constructor body. Passing null leaves the field null, and getItemCount then
     * reports zero rows.
     */
    public ChildRoomAdapter(Activity activity, List<ChatRoomInfoDomain> roomList) {
        this.activity = activity;
        this.roomList = roomList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ItemViewHolder instances.
        bindItemView((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    private OnItemClickListener onItemClickListener;

    private List<ChatRoomInfoDomain> roomList = new ArrayList<ChatRoomInfoDomain>();

    @Override
    public int getItemCount() {
        return roomList == null ? 0 : roomList.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(activity).inflate(R.layout.item_childroom_list, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Each branch sets both states of every text and visibility, so a recycled holder never keeps
     * values from the room it showed before.
     */
    public void bindItemView(final ItemViewHolder holder, int position){
        final ChatRoomInfoDomain room = roomList.get(position);
        if (room != null) {
            String roomTitle = room.getRoomTitle();
            if (!TextUtils.isEmpty(roomTitle)) {
                holder.nameView.setText(roomTitle);
            } else {
                holder.nameView.setText("");
            }
            // The image path is built from the room's image with size arguments 50 and 50, and the
            // failure drawable stands in when loading fails.
            String path = YYSCOSClient.pullSizeImagePath(activity,
                    room.getRoomImage(), 50, 50);
            ImageLoader.getInstance().loadUrl(activity, path, R.drawable.fail_default_img, holder.iconView);
            // For example, a show id of 1024 displays as "ID:1024".
            holder.roomIdView.setText("ID:"+room.getShowId());
            holder.onlineNumView.setText("在线:"+room.getOnlineNum());
            // Only the value 1 marks a private room; any other value hides the lock icon.
            if(room.getIsPrivateRoom() == 1){
                holder.lockView.setVisibility(View.VISIBLE);
            }else{
                holder.lockView.setVisibility(View.GONE);
            }
            // A state of -1 swaps the open-room layout for the not-open label; every other state
            // shows the open layout.
            if(room.getState() == -1){
                holder.openLayout.setVisibility(View.GONE);
                holder.noOpenView.setVisibility(View.VISIBLE);
            }else{
                holder.openLayout.setVisibility(View.VISIBLE);
                holder.noOpenView.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The room is captured at bind time while the position is read at click time,
                    // so the reported position follows later moves in the layout.
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(room, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(ChatRoomInfoDomain roomInfo, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView, lockView;
        private TextView nameView, roomIdView, onlineNumView, noOpenView;
        private LinearLayout openLayout;

        public ItemViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            lockView = (ImageView) view.findViewById(R.id.iv_lock);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            roomIdView = (TextView) view.findViewById(R.id.tv_roomId);
            onlineNumView = (TextView) view.findViewById(R.id.tv_onlineNum);
            openLayout = (LinearLayout) view.findViewById(R.id.ll_roomOpen);
            noOpenView = (TextView) view.findViewById(R.id.tv_noOpen);
        }
    }
}
