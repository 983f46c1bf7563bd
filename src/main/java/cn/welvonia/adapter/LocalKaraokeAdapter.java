/*
 * Shows locally stored karaoke records as rows, built through EasyRecyclerAdapter's getLayoutResId
 * and bindItem hooks. Each row's choose label is tagged with a ViewClickBean holding its record
 * and position. One shared click listener reads that tag, turns the record into a
 * DemandedSongDomain, and picks its type from the file extension. If the file is found on disk the
 * domain goes to the selected-song callback; otherwise the record and position go to the
 * missing-file listener. Both listeners are set through setters and stay optional, so with neither
 * set a click does nothing.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.DemandedSongDomain;
import cn.welvonia.domain.LocalKaraokeDomain;
import cn.welvonia.imp.SelectedKtvSongCallBack;
import cn.welvonia.widget.RoundImageView;

import java.io.File;
import java.util.List;

public class LocalKaraokeAdapter extends EasyRecyclerAdapter<LocalKaraokeDomain> {

    /**
     * Gets the built DemandedSongDomain, but only when the karaoke file exists on disk; while
     * null, those clicks are dropped.
     */
    private SelectedKtvSongCallBack callBack;
    /**
     * Gets the original record and its bound position when the path is null or no file is there.
     */
    private OnLocalFileNotExist fileNotExistListener;

    public LocalKaraokeAdapter(Context context,
                              List<LocalKaraokeDomain> items) {
        super(context, items);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getLayoutResId(int type) {
        return R.layout.item_local_karao;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, int position,
                         LocalKaraokeDomain data) {

        LocalKaraokeDomain karao = data;
        TextView karaoke_name = holder.getTextView(R.id.song_name);//歌名
        TextView artist_name = holder.getTextView(R.id.artist_name);
        holder.getTextView(R.id.recommInfo);
        RoundImageView mHeadPhoto = (RoundImageView) holder.getView(R.id.headphoto);
        FrameLayout layout_selected = (FrameLayout) holder.getView(R.id.select_button);

        // The row itself carries the record, separately from the position tag on the select frame.
        holder.itemView.setTag(karao);

        layout_selected.setTag(position);

        LinearLayout select_button=(LinearLayout)layout_selected.findViewById(R.id.cached_select_button);
        TextView du= (TextView) select_button.findViewById(R.id.select_button_du);
        // Bundles record and position so the one shared listener knows which row was clicked; the
        // tag is replaced on every bind, so a recycled view always points at its current record.
        ViewClickBean vcb = new ViewClickBean();
        vcb.song = karao;
        vcb.position = position;
        du.setTag(vcb);
        du.setOnClickListener(selectClickListener);

        String karaokeTitle = karao.getSongName();
        // An empty title still sets "", so a recycled row never keeps the previous song's name.
        if (!TextUtils.isEmpty(karaokeTitle)) {
            karaoke_name.setText(karaokeTitle);
        } else {
            karaoke_name.setText("");
        }

        String singerName = karao.getArtistName();
        if (TextUtils.isEmpty(singerName)) {
            artist_name.setText("");
        }else {
            artist_name.setText(singerName);
        }
    }

    /**
     * A single instance is shared by every row; all per-row data comes from the clicked view's
     * tag.
     */
    View.OnClickListener selectClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ViewClickBean vcb= (ViewClickBean) v.getTag();
            // A view without a bean tag, or a bean without a record, ends the click with no
            // callback.
            if (vcb==null){
                return;
            }
            LocalKaraokeDomain song = vcb.song;
            if (song==null){
                return;
            }
            DemandedSongDomain domain=new DemandedSongDomain();
            domain.setAddDate(song.getAddTime());
            // Lyric and intonation paths start empty; only the karaoke file path is filled from
            // the record.
            domain.setLrcLocalPath("");
            domain.setIntonationUrlLocalPath("");
            domain.setOmName(song.getSongName());
            String karaokeLocalFilePath = song.getKaraokeLocalFilePath();
            // Only the exact endings ".mp3" and ".MP3" give type 1: "a.MP3" gives 1, while
            // "a.Mp3", "a.mp4" or a null path give 0.
            if (karaokeLocalFilePath !=null && (karaokeLocalFilePath.endsWith(".mp3") || karaokeLocalFilePath.endsWith(".MP3"))){
                domain.setType(1);//0:表示视频资源,1:mp3资源
            }else {
                domain.setType(0);
            }


            domain.setSingerName(song.getArtistName());
            domain.setKaraokeLocalPath(song.getKaraokeLocalFilePath());
            // A null path counts as missing, so it reaches the missing-file listener instead of
            // the callback.
            boolean exists = domain.getKaraokeLocalPath() != null && new File(domain.getKaraokeLocalPath()).exists();
            if (exists) {
                if (callBack!=null) {
                    callBack.onSongSelected(domain);
                }
            }else {
                if (fileNotExistListener!=null){
                    // The position is the one captured at bind time, not re-read at click time.
                    fileNotExistListener.onFileNotExist(song,vcb.position);
                }
            }
        }
    };

    public void setKtvSongCallBack(SelectedKtvSongCallBack callBack){
        this.callBack = callBack;
    }

    public void setLocalFileNotExist(OnLocalFileNotExist listener){
        this.fileNotExistListener = listener;
    }


    /**
     * Click tag pairing a record with the adapter position it was bound at.
     */
    class ViewClickBean {
        LocalKaraokeDomain song;
        int position;
    }

    public interface OnLocalFileNotExist{
        void onFileNotExist(LocalKaraokeDomain song,int position);
    }

}
