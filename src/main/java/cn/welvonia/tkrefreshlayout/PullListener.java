/*
 * Callbacks for a TwinklingRefreshLayout covering pull-down refresh and pull-up load-more: begin
 * and action events, pull progress as a fraction, and header and footer reset and progress, most
 * of them given the layout itself.
 */
package cn.welvonia.tkrefreshlayout;

public interface PullListener {
    void onRefreshBegin();

    void onRefresh(TwinklingRefreshLayout refreshLayout);

    void onPullDownProgress(TwinklingRefreshLayout refreshLayout, float fraction);


    void onLoadMoreBegin();

    void onLoadMore(TwinklingRefreshLayout refreshLayout);

    void onPullUpProgress(TwinklingRefreshLayout refreshLayout, float fraction);

    void onHeaderReset();

    void onHeaderProgress(TwinklingRefreshLayout refreshLayout, float fraction);

    void onFooterReset();

    void onFooterProgress(TwinklingRefreshLayout refreshLayout, float fraction);
}
