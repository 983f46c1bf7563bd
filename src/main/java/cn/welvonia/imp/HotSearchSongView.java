/*
 * A screen that shows hot searches, result pages keyed by request code, and a loading state.
 */
package cn.welvonia.imp;

import java.util.List;

import cn.welvonia.activity.viewdomain.HotSearchDomian;

/**
 * 点歌页
 */
public interface HotSearchSongView {
    void showHotSearch(List<HotSearchDomian> hots);

    void showPage(int requestCode, List list, boolean isFilter);

    void showLoading();

    void hideLoading();
}
