/*
 * Search listener that sends results to the view as page 2, passing true for any page other than
 * 0, and hides the loading indicator after results or an error. The presenter and page fields must
 * be set before any callback runs.
 */
package cn.welvonia.activity.ipresenter;

import cn.welvonia.activity.viewdomain.HotSearchDomian;
import cn.welvonia.domain.KaraokeDomain;
import cn.welvonia.imp.HotSearchSongListener;

import java.util.List;

class SearchPageTwoListener implements HotSearchSongListener {
    HotSearchSongPresenter presenter;
    int page;

    @Override
    public void onSearchResult(List<KaraokeDomain> sSongs) {
        presenter.view.showPage(2, sSongs, page != 0);
        presenter.view.hideLoading();
    }

    @Override
    public void onHotSearchLoaded(List<HotSearchDomian> hots) {

    }

    @Override
    public void onError(Exception e) {
        presenter.view.hideLoading();
    }
}
