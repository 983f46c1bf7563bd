/*
 * Implements all ten PullListener methods with empty bodies, so a subclass overrides only the
 * events it needs. The class is abstract even though it declares no abstract methods, so it must
 * be subclassed before use, and any callback left alone does nothing.
 */
package cn.welvonia.tkrefreshlayout;

public abstract class RefreshListenerAdapter implements PullListener {
    @Override
    public void onPullDownProgress(TwinklingRefreshLayout refreshLayout, float fraction) {

    }

    @Override
    public void onPullUpProgress(TwinklingRefreshLayout refreshLayout, float fraction) {

    }

    @Override
    public void onHeaderProgress(TwinklingRefreshLayout refreshLayout, float fraction) {

    }

    @Override
    public void onFooterProgress(TwinklingRefreshLayout refreshLayout, float fraction) {

    }

    @Override
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }

    @Override
    public void onRefreshBegin() {

    }

    @Override
    public void onLoadMoreBegin() {

    }


    @Override
    public void onHeaderReset() {

    }

    @Override
    public void onFooterReset() {

    }
}
