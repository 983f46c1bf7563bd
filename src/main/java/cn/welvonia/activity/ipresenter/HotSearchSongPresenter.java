/*
 * Loads song lists from the IHotSearchSong singleton and hands each one to the HotSearchSongView,
 * tagged with a page number: 1 for keyword search, 4 for the original-singer chart, 5 for
 * recommendations, 6 for local songs and 7 for Wi-Fi songs. Chart and recommendation loads show
 * the loading indicator first and hide it on success or error; search does so only for page 0.
 * Local and Wi-Fi loads do not touch the indicator and do nothing on failure. The view field is
 * package-visible, and the listener classes in this package read it.
 */
package cn.welvonia.activity.ipresenter;

import cn.welvonia.activity.viewdomain.HotSearchDomian;
import cn.welvonia.dao.callbak.LocalKaraokeCallback;
import cn.welvonia.dao.callbak.WifiKaraokeCallback;
import cn.welvonia.domain.KaraokeBean;
import cn.welvonia.domain.KaraokeDomain;
import cn.welvonia.domain.LocalKaraokeDomain;
import cn.welvonia.domain.WifiKaraokeDomain;
import cn.welvonia.imp.HotSearchSongListener;
import cn.welvonia.imp.HotSearchSongView;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IHotSearchSong;
import cn.welvonia.imp.impl.HotSearchSongImpl;

import java.util.List;

/**
 * 热搜歌曲
 */
public class HotSearchSongPresenter {
    HotSearchSongView view;
    private IHotSearchSong songModel;

    public HotSearchSongPresenter(HotSearchSongView v){
        view = v;
        songModel = HotSearchSongImpl.getInstance();
    }

    /**
     * 搜索歌曲
     * @param keyword
     * @param page
     * @param size
     */
    public void searchSongs(String keyword, final int page, int size){
        // 显示加载动画
        if (page==0) {
            // Only page 0 shows the loading indicator, so fetching later pages does not show it.
            view.showLoading();
        }
        songModel.searchSongs(keyword, page, size, new HotSearchSongListener() {
            @Override
            public void onHotSearchLoaded(List<HotSearchDomian> hots) {

            }

            @Override
            public void onError(Exception e) {
                // Runs on every error, including for pages that never showed the indicator.
                view.hideLoading();
            }

            @Override
            public void onSearchResult(List<KaraokeDomain> sSongs) {

                // The third argument is true for any page after the first. For example, page 2
                // passes true and page 0 passes false.
                view.showPage(1, sSongs, page!=0);
                view.hideLoading();
            }
        });
    }

    /**
     * 获取原唱榜
     */
    public void loadHotSongs(){
        view.showLoading();
        songModel.loadOriginalRecordList(new ICommonListener(){

            @Override
            public void onSuccess(Object data) {
                // Unchecked cast: the model is expected to deliver a List of KaraokeDomain.
                List<KaraokeDomain> res = (List<KaraokeDomain>)data;
                showSongs(res);
            }

            @Override
            public void onError(Exception e) {
                view.hideLoading();
            }

            /**
             * 显示歌曲
             * @param data
             */
            public void showSongs(List<KaraokeDomain> data) {
                view.showPage(4, data, false);
                view.hideLoading();
            }
        });
    }

    /**
     * 加载系统推荐
     */
    public void loadRecommendSongs(){
        view.showLoading();
        songModel.loadAllKaraokeBeans(new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                // Unchecked cast: the model is expected to deliver a List of KaraokeBean, which
                // goes to the view as page 5.
                List<KaraokeBean> res = (List<KaraokeBean>)data;
                showSongs(res);
            }

            @Override
            public void onError(Exception e) {
                view.hideLoading();
            }

            /**
             * 显示列表
             * @param data
             */
            public void showSongs(List<KaraokeBean> data){
                view.showPage(5, data, false);
                view.hideLoading();
            }
        });
    }

    /**
     * 加载本地歌曲
     */
    public void loadLocalSongs(){
        songModel.loadLocalKaraoke(new LocalKaraokeCallback() {
            @Override
            public void onAllLoaded(List<LocalKaraokeDomain> karaokes) {
                view.showPage(6, karaokes, false);
            }

            @Override
            public void onAllFailed() {

            }
        });
    }

    /**
     * 加载Wifi歌曲
     */
    public void loadWifiSongs(){
        songModel.loadWifiKaraoke(new WifiKaraokeCallback() {
            @Override
            public void onAllLoaded(List<WifiKaraokeDomain> karaokes) {
                view.showPage(7, karaokes, false);
            }

            @Override
            public void onAllFailed() {

            }
        });
    }
}
