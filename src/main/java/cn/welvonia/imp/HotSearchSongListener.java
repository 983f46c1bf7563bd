/*
 * Receives hot-search entries, a page of search results, or the exception from a failed request.
 */
package cn.welvonia.imp;

import java.util.List;

import cn.welvonia.activity.viewdomain.HotSearchDomian;
import cn.welvonia.domain.KaraokeDomain;

/**
 * 热搜与搜索结果
 */
public interface HotSearchSongListener {
    void onHotSearchLoaded(List<HotSearchDomian> hots);

    void onSearchResult(List<KaraokeDomain> songs);

    void onError(Exception e);
}
