/*
 * Lists chat room background options as resized cover thumbnails and reports taps to one listener.
 * The row whose domain id equals selectedId is highlighted. Selection is tracked by id rather than
 * by position, so it stays with the item if the list order changes. A tap only notifies the
 * listener; the highlight moves only when setSelectedId is called, which redraws every row.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.domain.ChatRoomBgDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomBgAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<ChatRoomBgDomain> bgList = new ArrayList<>();

    /**
     * -1 highlights no row unless some background has the id -1.
     */
    private int selectedId = -1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ChatRoomBgAdapter(Activity activity, List<ChatRoomBgDomain> list) {
        super();
        this.activity = activity;
        this.bgList = list;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        // The whole list is rebound because the position of the previously highlighted row is not
        // tracked.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return bgList.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.item_chatroom_bg_list, parent, false);
        return new ItemViewHolder(convertView);
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        final ChatRoomBgDomain domain = bgList.get(position);
        // A null entry skips binding entirely, leaving the holder's views and click handler from
        // its previous row.
        if (domain != null) {
            String iconUrl = domain.getAndroidCover();
            int targetWidth = 80;
            int targetHeight = 80;
            // The cover is requested from YYSCOSClient at 80 by 80 before it is loaded.
            String desUrl = YYSCOSClient.pullSizeImagePath(activity,iconUrl,targetWidth,targetHeight);
            ImageLoader.getInstance().loadUrl(activity, desUrl, 0, holder.image);
            // Both branches set the frame background, so a recycled holder drops an old highlight.
            if (domain.getId() == selectedId) {
                holder.background.setBackgroundResource(R.drawable.room_item_bg_select);
            } else {
                holder.background.setBackgroundResource(R.drawable.trancolor);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The position is read at click time, so it reflects the row's current
                        // place rather than its place at bind time.
                        itemClickListener.onItemClick(domain, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout background;
        private ImageView image;

        public ItemViewHolder(View view) {
            super(view);
            background = (FrameLayout) view.findViewById(R.id.fl_bg_small);
            image = (ImageView) view.findViewById(R.id.riv_small_img);
        }
    }


    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ChatRoomBgDomain domain, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
