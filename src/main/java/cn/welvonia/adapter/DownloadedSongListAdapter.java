/*
 * Lists songs already stored on the device, reusing the selected_song_item row layout through
 * EasyRecyclerAdapter, which inflates the layout and calls bindItem for each position. bindItem
 * forces each row into its cached state, hiding the download buttons and progress, and stores the
 * song as a view tag on the row and on the select text. When that text is clicked,
 * selectClickListener reads the song back from the tag, copies its local paths and metadata into a
 * new DemandedSongDomain, and hands it to the callback set through setKtvSongCallBack.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.DemandedSongDomain;
import cn.welvonia.domain.KaraokeBean;
import cn.welvonia.imp.SelectedKtvSongCallBack;
import cn.welvonia.utils.StringUtils;

import java.util.List;

/**
 * 已下载到本地的列表
 */
public class DownloadedSongListAdapter extends EasyRecyclerAdapter<KaraokeBean> {

    /**
     * May stay null; select clicks are then ignored.
     */
    private SelectedKtvSongCallBack callBack;

    public DownloadedSongListAdapter(Context context, List<KaraokeBean> songList) {
        super(context, songList);
    }

    public void setKtvSongCallBack(SelectedKtvSongCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.selected_song_item;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, int position, KaraokeBean demandedSong) {
        TextView songName = holder.getTextView(R.id.song_name);
        TextView artistName = holder.getTextView(R.id.artist_name);
        TextView recommInfo = holder.getTextView(R.id.recommInfo);
        ImageView headPhoto = holder.getImageView(R.id.headphoto);
        TextView hideText = holder.getTextView(R.id.hide_text);
        holder.itemView.setTag(demandedSong);
        FrameLayout selectButton = (FrameLayout) holder.getView(R.id.select_button);
        selectButton.setTag(position);
        Button uncachedSelectButton = (Button) selectButton.findViewById(R.id.uncached_select_button);
        Button hideProgressButton = (Button) selectButton.findViewById(R.id.hide_progress_button);
        FrameLayout hideProgressFrame = (FrameLayout) selectButton.findViewById(R.id.hide_progress_frame);
        ProgressBar myProgressBar = (ProgressBar) selectButton.findViewById(R.id.my_progress);
        LinearLayout cachedSelectButton = (LinearLayout) selectButton.findViewById(R.id.cached_select_button);
        // Only the cached select control is shown. The uncached button, progress button, progress
        // frame and bar are hidden on every bind, because rows are recycled and could otherwise
        // keep another state.
        cachedSelectButton.setVisibility(View.VISIBLE);
        uncachedSelectButton.setVisibility(View.GONE);
        hideProgressButton.setVisibility(View.GONE);
        hideProgressFrame.setVisibility(View.GONE);
        myProgressBar.setVisibility(View.GONE);
        TextView selectButtonDu = (TextView) cachedSelectButton.findViewById(R.id.select_button_du);
        // This tag is what selectClickListener reads back on click; setting it on each bind keeps
        // a recycled row pointing at the song it now shows.
        selectButtonDu.setTag(demandedSong);
        selectButtonDu.setOnClickListener(selectClickListener);
        recommInfo.setVisibility(View.GONE);
        hideText.setVisibility(View.VISIBLE);
        String name = demandedSong.getOmName();
        headPhoto.setVisibility(View.GONE);
        // A null or empty name falls back to an empty string, clearing text left by a recycled
        // row; the singer name follows the same rule.
        if (!StringUtils.isEmpty(name)) {
            songName.setText(name);
        } else {
            songName.setText("");
        }
        if (StringUtils.isEmpty(demandedSong.getSingerName())) {
            artistName.setText("");
        } else {
            artistName.setText(demandedSong.getSingerName());
        }
    }

    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KaraokeBean demandedSong = (KaraokeBean) v.getTag();
            // A fresh object is built on each click, so the callback receives an object separate
            // from the bean held by the list.
            DemandedSongDomain demandedSongDomain = new DemandedSongDomain();
            demandedSongDomain.setAddDate(demandedSong.getAddDate());
            demandedSongDomain.setType(demandedSong.getType());
            demandedSongDomain.setIntonationUrlLocalPath(demandedSong.getIntonationUrlLocalPath());
            demandedSongDomain.setLrcLocalPath(demandedSong.getLrcLocalPath());
            demandedSongDomain.setSingerName(demandedSong.getSingerName());
            demandedSongDomain.setOmName(demandedSong.getOmName());
            demandedSongDomain.setOmId(demandedSong.getOmId());
            demandedSongDomain.setKaraokeLocalPath(demandedSong.getKaraokeLocalPath());
            if (callBack != null) {
                callBack.onSongSelected(demandedSongDomain);
            }
        }
    };
}
