/*
 * Shows a song sheet as numbered rows with song and singer names. The mode fixed at construction
 * decides whether each row shows a checkbox or the edit bar with move and close icons.
 * bindItemView fills a row and sets new listeners each time it runs. Whole-row, move and close
 * clicks each go to their own optional listener, together with the song and the row's current
 * layout position. The adapter reads the caller's list by reference, so changes the caller makes
 * appear once the rows are rebound.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.UserSkillSongSheetDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌单 adapter
 *
 */
public class MusicListAdapter extends RecyclerView.Adapter{

    private Activity activity;
    private List<UserSkillSongSheetDomain> songs=new ArrayList<>();

    private OnItemClickListener itemClickListener;

    private OnItemClickListener moveClickListener;

    private OnItemClickListener closeClickListener;

    // 1、2: 显示勾选框；其他: 显示编辑栏
    private int mode;

    /**
     * Mode has no setter, so changing between checkbox and edit display requires a new adapter.
     */
    public MusicListAdapter(Activity activity, List<UserSkillSongSheetDomain> songs, int mode) {
        super();
        this.activity = activity;
        this.songs = songs;
        this.mode=mode;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        // Every holder comes from this single layout, which is what lets onBindViewHolder cast
        // without checking the view type.
        return createItemViewHolder(
                parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        bindItemView((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        return new ItemViewHolder(LayoutInflater.from(activity).inflate(
                R.layout.item_music_detial_list, parent, false));
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView  rankView;
        private TextView  omNameView;
        private TextView singerNameView;
        private LinearLayout editLayout;
        private ImageView moveView;
        private ImageView closeView;
        private CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rankView = (TextView) itemView.findViewById(R.id.tv_rank);
            omNameView = (TextView) itemView.findViewById(R.id.tv_omName);
            singerNameView = (TextView) itemView.findViewById(R.id.tv_singerName);
            editLayout = (LinearLayout) itemView.findViewById(R.id.ll_edit);
            moveView = (ImageView) itemView.findViewById(R.id.iv_move);
            closeView = (ImageView) itemView.findViewById(R.id.iv_close);
            checkBox=(CheckBox)itemView.findViewById(R.id.cb_music);
        }
    }

    /**
     * Binds one song; each of the three click listeners captures this song, so all are replaced on
     * every bind.
     */
    public void bindItemView(final ItemViewHolder holder,final int position) {
        final UserSkillSongSheetDomain song= songs.get(position);
        // A null entry leaves the holder untouched, so it keeps whatever it showed last.
        if (song!=null){
            // Modes 1 and 2 bind identically here; any other value, 0 for example, hides the
            // checkbox and shows the edit bar.
            if (mode == 1){
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.editLayout.setVisibility(View.GONE);
            }else if (mode==2){
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.editLayout.setVisibility(View.GONE);
            }else {
                holder.checkBox.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.VISIBLE);
            }
            // Rank is one-based and taken from the bind position: position 0 shows "1.", position
            // 9 shows "10.".
            holder.rankView.setText((position + 1) + ".");
            String omName=song.getOmName();
            // Empty names clear the text, so a recycled holder never keeps its previous text.
            if (!TextUtils.isEmpty(omName)){
                holder.omNameView.setText(omName);
            }else {
                holder.omNameView.setText("");
            }
            String singerName=song.getSingerName();
            if (!TextUtils.isEmpty(singerName)){
                holder.singerNameView.setText(singerName);
            }else {
                holder.singerNameView.setText("");
            }
            // The box only mirrors isChecked; nothing in this adapter writes the state back, so a
            // listener must update the item and have the row rebound.
            holder.checkBox.setChecked(song.isChecked());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        // getLayoutPosition is read at click time rather than using the captured
                        // position, so it matches the row's current place.
                        itemClickListener.onItemClick(song,holder.getLayoutPosition());
                    }
                }
            });
            // Move and close icons sit in the edit bar, so in modes 1 and 2 they are hidden and
            // these listeners cannot fire.
            holder.moveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(moveClickListener != null){
                        moveClickListener.onItemClick(song,holder.getLayoutPosition());
                    }
                }
            });
            holder.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(closeClickListener != null){
                        closeClickListener.onItemClick(song,holder.getLayoutPosition());
                    }
                }
            });

         }
        }

    // 点击接口
    public interface OnItemClickListener {
        /**
         * One interface serves row, move and close clicks; which setter registered it decides
         * which click calls it.
         */
        public void onItemClick(UserSkillSongSheetDomain uf,int position);
    }

    public void setOnItemClickListener (OnItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    public void setOnMoveClickListener (OnItemClickListener itemClickListener) {
        this.moveClickListener=itemClickListener;
    }

    public void setOnCloseClickListener (OnItemClickListener itemClickListener) {
        this.closeClickListener=itemClickListener;
    }

}
