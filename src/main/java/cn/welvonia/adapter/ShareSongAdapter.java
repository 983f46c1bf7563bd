/*
 * Shows a list of MusicModelDomain songs. Each row has a circular profile image, the song name, a
 * playing marker and a top button, and the adapter reports row clicks, long clicks and top-button
 * taps to listeners the caller sets. The list is kept by reference as passed in, so the caller
 * changes it and notifies the adapter itself. The three click handlers are attached once per view
 * holder. Each one looks the song up by layout position when clicked, not at bind time, so it acts
 * on the song the row shows at that moment.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

public class ShareSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<MusicModelDomain> songs;

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    /**
     * Set through setTopSongListener and null until then; while it is null, taps on the top button
     * do nothing.
     */
    private TopSongShareSongListener topSongListener;

    public ShareSongAdapter(Context context, List<MusicModelDomain> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row view to the parent
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_song, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MusicModelDomain model = songs.get(position);
        final SongViewHolder songHolder = (SongViewHolder) holder;
        // The playing marker is hidden first and shown again below only for a playing song,
        // because a recycled holder may still show it from an earlier row.
        songHolder.playingIcon.setVisibility(View.GONE);

        // The first row gets no top button. Every other row must set it visible again explicitly,
        // because a reused holder may come from position 0 with the button gone.
        if (position == 0) {
            songHolder.topButton.setVisibility(View.GONE);
        } else {
            songHolder.topButton.setVisibility(View.VISIBLE);
        }

        // Loads the profile image cropped to a circle, with the header drawable as the
        // placeholder.
        ImageLoader.getInstance().loadCircleUrl(context, model.getProfilePath(),R.drawable.item_share_song_header,songHolder.headerView);
        songHolder.nameView.setText(model.getMusicName());
        if (model.isPlaying()) {
            songHolder.playingIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any songs are supplied.
        return songs == null ? 0 : songs.size();
    }

    /**
     * 置顶按钮的点击事件
     * @param topSongListener
     */
    public void setTopSongListener(TopSongShareSongListener topSongListener) {
        this.topSongListener = topSongListener;
    }

    /**
     * 整个item的普通点击事件
     * @param itemClickListener
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 整个item的长点击事件
     * @param itemLongClickListener
     */
    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Finds the row's views once and wires all three click handlers here, so onBindViewHolder only
     * has to set content.
     */
    class SongViewHolder extends RecyclerView.ViewHolder{
        LinearLayout itemLayout;
        ImageView headerView;
        TextView nameView;
        ImageView playingIcon;
        ImageView topButton;

        public SongViewHolder(View itemView) {
            super(itemView);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_share_song_item);
            headerView = (ImageView) itemView.findViewById(R.id.iv_header_share_song_item);
            nameView = (TextView) itemView.findViewById(R.id.tv_name_share_song_item);
            playingIcon = (ImageView) itemView.findViewById(R.id.iv_playing_share_song_item);
            topButton = (ImageView) itemView.findViewById(R.id.btn_top_share_song_item);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null){
                        // The position is read when the click happens. NO_POSITION means the row
                        // has no current place in the data, and the click is then dropped.
                        int position = getLayoutPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            itemClickListener.onItemClick(songs.get(position),position);
                        }
                    }
                }
            });
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        int position = getLayoutPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            itemLongClickListener.onItemLongClick(songs.get(position), position);
                        }
                    }
                    // Returning true consumes the long press even when no listener is set, so the
                    // ordinary click handler does not also fire on release.
                    return true;
                }
            });
            topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topSongListener != null) {
                        int position = getLayoutPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            topSongListener.onTopButtonClick(songs.get(position), position, topButton);
                        }
                    }
                }
            });
        }
    }

    /**
     * item的普通点击事件
     */
    public interface ItemClickListener{
        void onItemClick(MusicModelDomain domain, int pos);
    }

    /**
     * item的长点击事件
     */
    public interface ItemLongClickListener{
        void onItemLongClick(MusicModelDomain domain, int pos);
    }

    /**
     * item的置顶按钮事件
     */
    public interface TopSongShareSongListener{
        void onTopButtonClick(MusicModelDomain model, int position, ImageView iv);
    }
}
