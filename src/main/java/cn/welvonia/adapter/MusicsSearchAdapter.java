/*
 * Lists song search results with title and singer name, each row holding an add icon. bindItemView
 * fills the texts and sets an add-icon listener on every bind. A click hands the song and its
 * current layout position to the single optional listener. The caller's list is held by reference
 * and counted directly for the row total.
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
import cn.welvonia.domain.KaraokeDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲搜索列表 adapter
 *
 */
public class MusicsSearchAdapter extends RecyclerView.Adapter{

    private Activity activity;
    private List<KaraokeDomain> songs=new ArrayList<>();


    private OnItemClickListener itemClickListener;

    public MusicsSearchAdapter(Activity activity,List<KaraokeDomain> songs) {
        super();
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        return createItemViewHolder(
                parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        bindItemView((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Rows all come from one layout, so onBindViewHolder's cast to ItemViewHolder always
        // holds.
        return new ItemViewHolder(LayoutInflater.from(activity).inflate(
                R.layout.item_music_search_list, parent, false));
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView omNameView;
        private TextView singerNameView;
        private ImageView selectedView;
        private ImageView addView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            omNameView = (TextView) itemView.findViewById(R.id.tv_omName);
            singerNameView = (TextView) itemView.findViewById(R.id.tv_singerName);
            selectedView = (ImageView) itemView.findViewById(R.id.iv_selected);
            addView = (ImageView) itemView.findViewById(R.id.iv_add);
        }
    }

    /**
     * Binds one search result; a null entry is skipped and leaves the holder as it was.
     */
    public void bindItemView(final ItemViewHolder holder,final int position) {
        final KaraokeDomain song= songs.get(position);
        if (song!=null){

            String omName=song.getOmName();
            // An empty song name clears the title, so a recycled row keeps no previous title.
            if (!TextUtils.isEmpty(omName)){
                holder.omNameView.setText(omName);
            }else {
                holder.omNameView.setText("");
            }
            // A missing singer shows the fixed label "匿名" ("anonymous"), unlike the title, which
            // falls back to blank.
            if (!TextUtils.isEmpty(song.getSingerName())){
                holder.singerNameView.setText(song.getSingerName());
            }else {
                holder.singerNameView.setText("匿名");
            }
            // The add icon is the only click target; the row itself gets no listener.
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        // The position is read from the holder at click time, so it reflects the
                        // row's current layout slot.
                        itemClickListener.onItemClick(song,holder.getLayoutPosition());
                    }
                }
            });

         }
        }

    // 点击接口
    public interface OnItemClickListener {
        public void onItemClick(KaraokeDomain uf,int position);
    }

    public void setOnItemClickListener (OnItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

}
