/*
 * A ScrollView that takes over the touch stream for its own scrolling once the finger has moved
 * far enough vertically, and leaves move events to its children while horizontal travel dominates.
 * Each ACTION_DOWN resets the counters and records the start point. Each ACTION_MOVE first checks
 * the raw vertical distance from that start point, then adds up the absolute per-event deltas on
 * each axis and compares the totals. Flings are also sped up to 1.5 times the requested velocity.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 垂直滑动超过阈值时拦截事件，水平滑动为主时不拦截，交给子控件处理
 */

public class MyScrollView extends ScrollView {
    private float totalDeltaX;
    private float totalDeltaY;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Scaled touch slop from ViewConfiguration, in pixels for the device density; the vertical
     * intercept threshold is this plus 10.
     */
    private int touchSlop;

    private int downRawX;
    private int downRawY;

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                totalDeltaY = 0;
                totalDeltaX = 0;
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                // Screen-relative coordinates of the down point, truncated to int; only the
                // vertical one is read later, against each move.
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                int deltaRawY = Math.abs((int) ev.getRawY() - downRawY);
                // With a slop of 16 this returns true once the finger is more than 26 px above or
                // below the down point, whatever the horizontal movement.
                if (deltaRawY > touchSlop + 10) {
                    return true;
                }

                float x = ev.getX();
                float y = ev.getY();

                // These are path lengths, so a zig-zag adds up on both axes even if the finger
                // ends near where it started.
                totalDeltaX += Math.abs(x - lastTouchX);
                totalDeltaY += Math.abs(y - lastTouchY);
                lastTouchX = x;
                lastTouchY = y;

                // A tie, including no movement at all, falls through to ScrollView's own intercept
                // logic.
                if (totalDeltaX > totalDeltaY) {
                    return false;
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // Integer arithmetic truncates toward zero: 1000 becomes 1500 and -7 becomes -10.
        super.fling(velocityY * 3 / 2);
    }
}
