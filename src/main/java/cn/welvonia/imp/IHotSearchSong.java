/*
 * Song data source: paged keyword search, the original-record list, all saved karaoke beans, and
 * local and Wi-Fi karaoke, each answered through a callback.
 */
package cn.welvonia.imp;

import cn.welvonia.dao.callbak.LocalKaraokeCallback;
import cn.welvonia.dao.callbak.WifiKaraokeCallback;

/**
 * 点歌数据
 */
public interface IHotSearchSong {
    void searchSongs(String keyword, int page, int size, HotSearchSongListener listener);

    void loadOriginalRecordList(ICommonListener listener);

    void loadAllKaraokeBeans(ICommonListener listener);

    void loadLocalKaraoke(LocalKaraokeCallback callback);

    void loadWifiKaraoke(WifiKaraokeCallback callback);
}
