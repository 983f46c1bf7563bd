/*
 * A FrameLayout that turns vertical drags on its first child into pull-to-refresh and load-more.
 * detectPull, called from both onInterceptTouchEvent and onTouchEvent, picks a direction once the
 * finger passes the touch slop at an edge the child can't scroll past. onTouchEvent then moves the
 * child by half the finger distance, reports progress, and on release either springs back or calls
 * startRefresh or startLoadMore. refreshing and loadingMore block new pulls and each other until
 * the matching finish call animates the child back.
 */
package cn.welvonia.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one scrolling child. Pulling the child down at its top refreshes, pulling it up at its
 * bottom loads more: the child follows the finger and, released past the threshold, stays shifted
 * while the listener works, until finishRefreshing() / finishLoadmore().
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private PullListener listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private final float threshold;
    private final int touchSlop;
    private float downY;
    private int pull = PULL_NONE;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels, e.g. 180 px at density 3; a pull released beyond it triggers, and the
        // child stays shifted by this much while the listener works.
        threshold = 60 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(PullListener listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public boolean isLoading() {
        return loadingMore;
    }

    /** Shows the refreshing state and asks the listener to refresh. */
    public void startRefresh() {
        // A start while either operation is running is ignored, so the two never overlap.
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        // Set directly, with no animation, holding the child down by the threshold; onRefreshBegin
        // comes before onRefresh.
        moveContent(threshold);
        if (listener != null) {
            listener.onRefreshBegin();
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (refreshing || loadingMore) {
            return;
        }
        loadingMore = true;
        moveContent(-threshold);
        if (listener != null) {
            listener.onLoadMoreBegin();
            listener.onLoadMore(this);
        }
    }

    /**
     * Resets even when no refresh is running: the child still animates to 0 and onHeaderReset is
     * called.
     */
    public void finishRefreshing() {
        refreshing = false;
        resetContent();
        if (listener != null) {
            listener.onHeaderReset();
        }
    }

    public void finishLoadmore() {
        loadingMore = false;
        resetContent();
        if (listener != null) {
            listener.onFooterReset();
        }
    }

    public void finishLoadMore() {
        finishLoadmore();
    }

    public void finishLoading() {
        finishLoadmore();
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void moveContent(float offset) {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    private void resetContent() {
        View content = content();
        if (content != null) {
            content.animate().translationY(0).setDuration(200).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return detectPull(ev);
    }

    /** Tells from a down and the moves after it whether the finger pulls the child down or up. */
    private boolean detectPull(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing || loadingMore) {
            return false;
        }
        // Each down resets the direction; while refreshing or loading, the method returns false at
        // once so the child keeps its touches.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = PULL_NONE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == PULL_NONE) {
            float dy = ev.getY() - downY;
            // canScrollVertically(-1) being false means the child is at its top; e.g. with a 24 px
            // slop, a 30 px downward move there starts a pull down.
            if (enableRefresh && dy > touchSlop && !content.canScrollVertically(-1)) {
                pull = PULL_DOWN;
            } else if (enableLoadmore && dy < -touchSlop && !content.canScrollVertically(1)) {
                pull = PULL_UP;
            }
        }
        return pull != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A down that no child took comes here: keep the gesture to see whether it becomes a pull.
        if (pull == PULL_NONE && !detectPull(ev)) {
            // With still no pull, a down returns true so the following moves come here; other
            // events go to FrameLayout's own handling.
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(ev);
        }
        // The child moves by half the finger distance, capped at twice the threshold: with a 180
        // px threshold, a 500 px drag gives 250 and an 800 px drag gives 360.
        float offset = (ev.getY() - downY) / 2;
        offset = pull == PULL_DOWN ? Math.max(0, Math.min(offset, 2 * threshold))
                : Math.min(0, Math.max(offset, -2 * threshold));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveContent(offset);
                if (listener != null && pull == PULL_DOWN) {
                    // Progress is offset divided by threshold, so 1.0 means a release will
                    // trigger, and values reach up to 2.0.
                    listener.onPullDownProgress(this, offset / threshold);
                } else if (listener != null) {
                    listener.onPullUpProgress(this, -offset / threshold);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int released = pull;
                pull = PULL_NONE;
                // Short of the threshold, or on cancel, the child springs back; pull is cleared
                // beforehand so the next gesture starts fresh.
                if (Math.abs(offset) < threshold || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    resetContent();
                } else if (released == PULL_DOWN) {
                    startRefresh();
                } else {
                    startLoadMore();
                }
                return true;
            default:
                return true;
        }
    }
}
