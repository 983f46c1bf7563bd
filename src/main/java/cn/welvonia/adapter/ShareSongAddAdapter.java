/*
 * Lists MusicModelDomain songs the user can add. Each row shows a circular cover, the name, and a
 * button reading 已添加 for songs already added or 添加 otherwise. setRVData swaps the whole list and
 * redraws every row. The button listener is set again on each bind and captures that bind's song
 * and position. Tapping the button of a song not yet added calls the AddSongButtonClickListener
 * with the song, the position and the button.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

public class ShareSongAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<MusicModelDomain> songs;
    private AddSongButtonClickListener addListener;

    public ShareSongAddAdapter(Context context, List<MusicModelDomain> songs) {
        this.context = context;
        this.songs = songs;
    }

    /**
     * Replaces the list reference and redraws everything; null is accepted and shows no rows.
     */
    public void setRVData(List<MusicModelDomain> songs){
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_song_add, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MusicModelDomain musicDomain = songs.get(position);

        // A null entry clears the row's text and click listener.
        if (musicDomain != null) {
            final SongViewHolder songHolder = (SongViewHolder) holder;
            // Clickability is reset on every bind, so a holder reused from another row starts
            // clickable whatever was done to its button before.
            songHolder.addButton.setClickable(true);
            ImageLoader.getInstance().loadCircleUrl(context, musicDomain.getProfilePath(), R.drawable.item_share_song_header, songHolder.coverView);
            songHolder.nameView.setText(musicDomain.getMusicName());
            if (musicDomain.isAdded()){
                songHolder.addButton.setText("已添加");
            } else {
                songHolder.addButton.setText("添加");
            }

            songHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on an already-added song are ignored. The position passed on is the one
                    // captured when this row was bound, not re-read at tap time.
                    if (addListener != null && !musicDomain.isAdded()){
                        addListener.onAddClick(musicDomain, position, songHolder.addButton);
                    }
                }
            });
        } else {
            SongViewHolder songHolder = (SongViewHolder) holder;
            songHolder.nameView.setText("");
            songHolder.addButton.setText("");
            // Clearing the listener stops a recycled row from acting on the song it showed before.
            songHolder.addButton.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }

    public void setAddListener(AddSongButtonClickListener addListener) {
        this.addListener = addListener;
    }

    class SongViewHolder extends RecyclerView.ViewHolder{
        ImageView coverView;
        TextView nameView;
        Button addButton;

        public SongViewHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.iv_header_share_song_add_item);
            nameView = (TextView) itemView.findViewById(R.id.tv_name_share_song_add_item);
            addButton = (Button) itemView.findViewById(R.id.btn_add_share_song_add_item);
        }
    }

    /**
     * Called only for songs whose isAdded() is false at tap time.
     */
    public interface AddSongButtonClickListener{
        void onAddClick(MusicModelDomain domain, int pos, Button addBtn);
    }
}
