/*
 * A Scroller whose scrolls all last the same time: both startScroll overloads pass the stored
 * duration, 1500 ms unless setDuration changes it, and ignore any duration the caller gives.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPage 跳转过度时间
 */
public class FixedSpeedScroller extends Scroller {
    // 1s = 1000ms
    private int duration = 1500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * Affects only scrolls started after the call.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
