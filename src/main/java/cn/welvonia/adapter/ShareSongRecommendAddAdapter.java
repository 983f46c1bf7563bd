/*
 * Shows the same add-song rows as ShareSongAddAdapter but over MusicModelForServiceDomain items,
 * and null entries are allowed. Binding only fills in the row. The add-button handler is set once
 * per view holder and reads the item at the current layout position when tapped. A null item shows
 * the default cover, an empty name and 添加. Tapping it still reaches the listener with a null
 * domain, so the listener has to accept null.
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
import cn.welvonia.domain.MusicModelForServiceDomain;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

public class ShareSongRecommendAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<MusicModelForServiceDomain> songs;
    private AddSongButtonClickListener addListener;

    public ShareSongRecommendAddAdapter(Context context, List<MusicModelForServiceDomain> songs) {
        this.context = context;
        this.songs = songs;
    }

    /**
     * Swaps the list and redraws. Because the click handler reads songs at tap time, it sees the
     * new list at once.
     */
    public void setRVData(List<MusicModelForServiceDomain> songs){
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_song_add, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MusicModelForServiceDomain model = songs.get(position);
        final SongViewHolder songHolder = (SongViewHolder) holder;
        // Reset for every row, null ones included, since holders are reused across positions.
        songHolder.addButton.setClickable(true);
        // A null entry resets all three views and returns before any image load or isAdded check.
        if (model == null) {
            songHolder.coverView.setImageResource(R.drawable.item_share_song_header);
            songHolder.nameView.setText("");
            songHolder.addButton.setText("添加");
            return;
        }
        // Circular cover load, with the header drawable as the placeholder while loading or on
        // failure.
        ImageLoader.getInstance().loadCircleUrl(context, model.getProfilePath(), R.drawable.item_share_song_header, songHolder.coverView);
        songHolder.nameView.setText(model.getMusicName());
        if (model.isAdded()){
            songHolder.addButton.setText("已添加");
        } else {
            songHolder.addButton.setText("添加");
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

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addListener != null) {
                        // The position comes from the holder at tap time rather than from the last
                        // bind.
                        int p = getLayoutPosition();
                        MusicModelForServiceDomain domain = songs.get(p);
                        // An entry whose isAdded() is true is ignored. A null entry, or one not
                        // yet added, fires the listener.
                        if (domain == null || !domain.isAdded()) {
                            addListener.onAddClick(songs.get(p), p, addButton);
                        }
                    }
                }
            });
        }
    }

    /**
     * domain is null when the tapped row holds a null entry.
     */
    public interface AddSongButtonClickListener{
        void onAddClick(MusicModelForServiceDomain domain, int pos, Button addBtn);
    }
}
