/*
 * Shows a list of audio posts with the poster's avatar and name, a relative publish time, the
 * theme and a cover image. When setMode is given 1 or higher, each row also shows a visibility
 * icon marking the post as admin-only or public, and long-press handling is enabled. Each bind
 * attaches fresh listeners that pass the post and its layout position to one of four callbacks:
 * row tap, visibility-icon tap, share-icon tap and long press. All four share the
 * OnItemClickListener type.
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
import cn.welvonia.domain.AudioDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomAudioListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Overwritten by the constructor's list, which is used as is; getItemCount calls size on it,
     * so it must not be null.
     */
    private List<AudioDomain> audioList =new ArrayList<>();
    private  int mode;
    /**
     * Read on every bind, so a change reaches only the rows that are bound afterwards.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public RoomAudioListAdapter(Activity activity, List<AudioDomain> audioList) {
        this.activity = activity;
        this.audioList = audioList;
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater= LayoutInflater.from(activity);
        View view= layoutInflater.inflate(R.layout.item_room_audio_list,parent,false);
        return new ItemViewHolder(view);
    }
    /**
     * The admin, share and long-press callbacks reuse OnItemClickListener, so their handlers
     * receive the same post-and-position pair as a plain tap.
     */
    private OnItemClickListener adminClickListener;
    private OnItemClickListener shareClickListener;
    private OnItemClickListener itemLongClickListener;

    public void bindItemViewHolder(final ItemViewHolder holder, final int position){
        final AudioDomain audio= audioList.get(position);
        // A null entry returns early, leaving the holder's views and listeners as they were.
        if(audio==null)return;

        String name=audio.getNickname();
        // A null or empty name sets an empty string, so a recycled row does not keep the previous
        // poster's name.
        if(!TextUtils.isEmpty(name))
            holder.nameText.setText(name);
        else
            holder.nameText.setText("");
        // Requests a 40 by 40 variant of the profile image before display, with the circle head
        // drawable as placeholder.
        String iconUrl= YYSCOSClient.pullSizeImagePath(activity,audio.getProfilePath(),40,40);
        ImageLoader.getInstance().displayImage(activity,iconUrl,R.drawable.circle_head_default,holder.iconView);
        holder.timeText.setText(MyUtils.formatRelativeTime(audio.getAddDate())+" 发布");
        if(!TextUtils.isEmpty(audio.getTheme()))
            holder.descText.setText(audio.getTheme());
        else
            holder.descText.setText("");
        ImageLoader.getInstance().displayImage(activity, audio.getAudioCoverUrl(),R.drawable.default_head_img,  holder.audioCoverImage);
        // A visibility value of 2 selects the admin icon; any other value shows the public icon.
        if(mode>=1) {
            holder.visibilityIcon.setVisibility(View.VISIBLE);
            if(audio.getVisibility()==2)
                holder.visibilityIcon.setImageResource(R.drawable.img_roomaudio_admin);
            else
                holder.visibilityIcon.setImageResource(R.drawable.img_roomaudio_public);
        }else{
            holder.visibilityIcon.setVisibility(View.GONE);
        }

        holder.audioItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(audio, holder.getLayoutPosition());
                }
            }
        });

        // Attached even when mode is below 1, but the icon is GONE in that case and so cannot
        // receive taps.
        holder.visibilityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adminClickListener != null) {
                    adminClickListener.onItemClick(audio, holder.getLayoutPosition());
                }
            }
        });

        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareClickListener != null) {
                    shareClickListener.onItemClick(audio, holder.getLayoutPosition());
                }
            }
        });

        // Long press is wired on both the inner layout and the root item view, so a press anywhere
        // on the row fires the callback. Returning true consumes the long press, so no click
        // follows it.
        if(mode>=1) {
            holder.audioItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemClick(audio, holder.getLayoutPosition());
                    }
                    return true;
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemClick(audio, holder.getLayoutPosition());
                    }
                    return true;
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setAdminClickListener(OnItemClickListener adminClickListener) {
        this.adminClickListener = adminClickListener;
    }

    public void setShareClickListener(OnItemClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    public void setOnItemLongClickListener(OnItemClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout audioItemLayout;
        private ImageView iconView;
        private TextView nameText;
        private TextView timeText;
        private ImageView audioCoverImage;
        private TextView descText;
        private ImageView visibilityIcon;
        private ImageView shareIcon;
        public ItemViewHolder(View view) {
            super(view);
            iconView= (ImageView) view.findViewById(R.id.iv_icon);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            audioItemLayout = (LinearLayout)view.findViewById(R.id.ll_audio_item);
            audioCoverImage =  (ImageView) view.findViewById(R.id.iv_audioImg);
            descText = (TextView) view.findViewById(R.id.tv_desc);
            visibilityIcon= (ImageView) view.findViewById(R.id.iv_visib);
            shareIcon= (ImageView) view.findViewById(R.id.iv_share);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(AudioDomain domain, int position);
    }
}
