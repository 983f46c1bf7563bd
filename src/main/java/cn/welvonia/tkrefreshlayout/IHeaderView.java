/*
 * Header view contract: it reacts to scroll, pull and release heights, resets, and runs a
 * finishing animation whose end it reports through OnAnimEndListener.
 */
package cn.welvonia.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    void reset();

    void startAnimation(OnAnimEndListener listener);

    void onScroll(float currentVisibleHeight, float maxHeadHeight);

    void onPull(float currentVisibleHeight, float maxHeadHeight, float finalHeadHeight);

    void onRelease(float currentVisibleHeight, float maxHeadHeight, float finalHeadHeight);

    View getView();
}
