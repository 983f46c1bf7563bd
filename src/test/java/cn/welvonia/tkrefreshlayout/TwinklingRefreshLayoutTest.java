/*
 * Drives a TwinklingRefreshLayout with synthetic swipes and checks which ones start a refresh or a
 * load-more. layout() builds a sized layout whose listener records into this instance's fields,
 * and JUnit creates a new instance for each test. drag() sends one swipe.
 */
package cn.welvonia.tkrefreshlayout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwinklingRefreshLayoutTest {
    private TwinklingRefreshLayout refreshed;
    private int loadMoreCalls;

    /**
     * The layout is measured and laid out at 480 by 800 px with one child before any touch, so
     * gestures act on real sizes.
     */
    private TwinklingRefreshLayout layout() {
        TwinklingRefreshLayout layout = new TwinklingRefreshLayout(RuntimeEnvironment.getApplication());
        layout.addView(new View(layout.getContext()));
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                refreshed = refreshLayout;
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadMoreCalls++;
            }
        });
        return layout;
    }

    /**
     * Sends DOWN at fromY, a MOVE to the midpoint, a MOVE to toY, then UP, 50 ms apart at x 240; a
     * drag from 100 to 600 moves through 350 to 600.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 240, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 240, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 240, toY, 0));
    }

    @Test
    public void pullingDownPastThresholdRefreshesUntilFinished() {
        TwinklingRefreshLayout layout = layout();
        // A 500 px pull down starts a refresh that lasts until finishRefreshing is called.
        drag(layout, 100, 600);
        assertSame(layout, refreshed);
        assertTrue(layout.isRefreshing());
        layout.finishRefreshing();
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void shortPullDoesNotRefreshAndDisabledLoadMoreIgnoresPullUp() {
        TwinklingRefreshLayout layout = layout();
        // A 40 px pull is too short to refresh; load-more is then turned off, so the 500 px pull
        // up below must not reach onLoadMore.
        drag(layout, 100, 140);
        layout.setEnableLoadmore(false);
        drag(layout, 600, 100);
        assertFalse(layout.isRefreshing());
        assertFalse(layout.isLoadingMore());
        assertTrue(refreshed == null && loadMoreCalls == 0);
    }
}
