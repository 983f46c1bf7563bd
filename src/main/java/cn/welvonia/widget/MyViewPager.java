/*
 * A ViewPager that, before dispatching each touch event, tells its parent whether it may
 * intercept. It passes true on ACTION_DOWN and while the horizontal offset from the down point
 * exceeds the vertical one, and false otherwise, so an enclosing vertical scroller can take over
 * vertical drags. Offsets are measured from the down point, not from the previous move.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 水平滑动时禁止父控件拦截事件，垂直滑动时允许父控件拦截
 */

public class MyViewPager extends ViewPager {
    private int lastDownX;
    private int lastDownY;

    /**
     * Reset to true on every ACTION_DOWN, so each gesture starts out blocking parent interception.
     */
    private boolean horizontalDrag = true;
    private Context context;

    public MyViewPager(Context context) {
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastDownX = (int) ev.getX();
                lastDownY = (int) ev.getY();
                horizontalDrag = true;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();

                int offsetX = Math.abs((moveX - lastDownX));
                int offsetY = Math.abs((moveY - lastDownY));

                // A tie counts as vertical: offsets of 5 and 5 set false and let the parent
                // intercept.
                if (offsetX > offsetY) {
                    horizontalDrag = true;
                } else {
                    horizontalDrag = false;
                }
                break;
            }
        }

        // Runs for every action, including up and cancel, with the value left by the last down or
        // move.
        getParent().requestDisallowInterceptTouchEvent(horizontalDrag);

        return super.dispatchTouchEvent(ev);
    }
}
