/*
 * Forwards loaded hot-search keywords to the view held by the presenter field; search results and
 * errors are ignored. The presenter field must be assigned before onHotSearchLoaded runs.
 */
package cn.welvonia.activity.ipresenter;

import cn.welvonia.activity.viewdomain.HotSearchDomian;
import cn.welvonia.domain.KaraokeDomain;
import cn.welvonia.imp.HotSearchSongListener;

import java.util.List;

/**
 * 加载热搜关键词
 */
class HotSearchLoadListener implements HotSearchSongListener {
    HotSearchSongPresenter presenter;

    @Override
    public void onSearchResult(List<KaraokeDomain> sSongs) {
    }

    @Override
    public void onHotSearchLoaded(List<HotSearchDomian> hots) {
        presenter.view.showHotSearch(hots);
    }

    @Override
    public void onError(Exception e) {

    }
}
