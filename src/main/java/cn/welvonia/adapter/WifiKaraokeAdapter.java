/*
 * Shows karaoke songs on top of EasyRecyclerAdapter; each row shows the song name and a select
 * button. Binding attaches a ViewClickBean to the button that carries the item and its bound
 * position. One shared click listener reads the bean back and turns the WifiKaraokeDomain into a
 * DemandedSongDomain. It then reports the song to the SelectedKtvSongCallBack if the local file
 * exists, and otherwise to the OnWifiFileNotExist listener; both callbacks are optional.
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
import cn.welvonia.domain.WifiKaraokeDomain;
import cn.welvonia.imp.SelectedKtvSongCallBack;
import cn.welvonia.widget.RoundImageView;

import java.io.File;
import java.util.List;

public class WifiKaraokeAdapter extends EasyRecyclerAdapter<WifiKaraokeDomain> {

    private SelectedKtvSongCallBack ktvSongCallBack;
    private OnWifiFileNotExist wifiFileNotExistListener;

    public WifiKaraokeAdapter(Context context, List<WifiKaraokeDomain> data) {
        super(context, data);


    }

    @Override
    public int getItemCount() {
        // items comes from the base adapter; a null list counts as zero rows.
        return  items == null ? 0:items.size();
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_local_karao;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, int position, WifiKaraokeDomain item) {
        TextView songName = holder.getTextView(R.id.song_name);
        TextView artistName = holder.getTextView(R.id.artist_name);
        // The artist view is hidden on each bind; nothing in this adapter shows it.
        artistName.setVisibility(View.GONE);
        TextView recomInfo = holder.getTextView(R.id.recommInfo);
        RoundImageView headphoto = (RoundImageView) holder.getView(R.id.headphoto);
        FrameLayout selectButtonFrameLayout = (FrameLayout) holder.getView(R.id.select_button);

        holder.itemView.setTag(item);
        selectButtonFrameLayout.setTag(position);

        LinearLayout lastLayout = (LinearLayout) selectButtonFrameLayout.findViewById(R.id.cached_select_button);
        TextView selectButton = (TextView) lastLayout.findViewById(R.id.select_button_du);
        // Each bind creates a new bean holding the row's item and position, so the shared listener
        // can tell which row was tapped. The position is the one from bind time and is not updated
        // if rows move without being rebound.
        ViewClickBean viewClickBean = new ViewClickBean();
        viewClickBean.item = item;
        viewClickBean.position = position;
        selectButton.setTag(viewClickBean);
        selectButton.setOnClickListener(selectClickListener);
        String songNameStr = item.getSongName();
        if(!TextUtils.isEmpty(songNameStr)){
            songName.setText(songNameStr);
        }else{
            songName.setText("");
        }

    }

    /**
     * One listener instance serves every row and depends only on the view tag; it does nothing if
     * the tag or its item is null.
     */
    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewClickBean bean = (ViewClickBean) v.getTag();
            if(bean != null){
                WifiKaraokeDomain domain = bean.item;
                if(domain != null){
                    DemandedSongDomain item = new DemandedSongDomain();
                    item.setAddDate(domain.getAddTime());
                    // The lyric and intonation local paths are set to empty strings rather than
                    // left unset.
                    item.setLrcLocalPath("");
                    item.setIntonationUrlLocalPath("");
                    item.setOmName(domain.getSongName());
                    String path = domain.getKaraokeLocalFilePath();
                    // Only the exact suffixes ".mp3" and ".MP3" give type 1: "a.mp3" gives 1,
                    // while "a.Mp3", "a.mp4" or a null path give 0.
                    if(path != null && (path.endsWith(".mp3") || path.endsWith(".MP3"))){
                        item.setType(1);
                    }else{
                        item.setType(0);
                    }
                    item.setSingerName(domain.getArtistName());
                    item.setKaraokeLocalPath(domain.getKaraokeLocalFilePath());
                    // The path just copied is checked on disk at click time, so a file removed
                    // after the list was built goes to the not-exist listener, along with the
                    // original domain and the bean's position.
                    String localPath = item.getKaraokeLocalPath();
                    if (localPath != null && new File(localPath).exists()) {
                        if (ktvSongCallBack != null) {
                            ktvSongCallBack.onSongSelected(item);
                        }
                    } else {
                        if (wifiFileNotExistListener != null) {
                            wifiFileNotExistListener.onFileNotExist(domain, bean.position);
                        }
                    }
                }
            }

        }
    };
    class ViewClickBean{
        WifiKaraokeDomain item;
        int position;
    }

    public void setKtvSongCallBack(SelectedKtvSongCallBack callBack){
        ktvSongCallBack = callBack;
    }

    public void setWifiFileNotExist(OnWifiFileNotExist callBack){
        wifiFileNotExistListener = callBack;
    }

    public interface OnWifiFileNotExist{
        void onFileNotExist(WifiKaraokeDomain domain, int position);
    }
}
