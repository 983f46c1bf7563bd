/*
 * An ImageView the user drags with a finger, moved by the raw-coordinate change between successive
 * move events. A step is refused when it would cross the left or top edge, the screen width, or
 * the screen height less 70 dp. ACTION_UP sets moved, so layout() ignores parent passes until the
 * next ACTION_DOWN and the view stays where it was dropped; layoutDirect() bypasses that check. A
 * touch with no displacement on any move event calls ClickListener.onClick on release.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.welvonia.utils.DensityUtil;

public class MoveImageView extends ImageView {

    public MoveImageView(Context context) {
        this(context, null);
    }

    public MoveImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Screen bounds taken once at construction; the height bound keeps 70 dp free at the bottom.
     */
    private int maxWidth;

    private int maxHeight;

    int downX, downY;

    private boolean moved;

    public MoveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DisplayMetrics dm;
        dm = getResources().getDisplayMetrics();
        maxWidth = dm.widthPixels;
        maxHeight = dm.heightPixels - DensityUtil.dipToPx(context, 70);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Skipped while moved is true, which both a successful step and every ACTION_UP set;
        // ACTION_DOWN clears it.
        if (!moved) {
            super.layout(l, t, r, b);
        }

    }

    private boolean clickable = true;

    public void layoutDirect(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:

            downX = x;
            downY = y;
            moved = false;
            clickable = true;
            break;
        case MotionEvent.ACTION_MOVE:
            int deltaX = (int) event.getRawX() - downX;
            int deltaY = (int) event.getRawY() - downY;
            // Any move with displacement stops the touch from counting as a click.
            if (deltaX != 0 || deltaY != 0) {
                clickable = false;
            }
            int l = getLeft() + deltaX;
            int b = getBottom() + deltaY;
            int r = deltaX + getRight();
            int t = getTop() + deltaY;
            // The reference point advances on every move event, even a refused one, so each delta
            // is measured from the previous event, not from the press.
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
            // A step that would cross a bound is dropped whole, not clamped, and the view keeps
            // its last position.
            if (l < 0 || t < 0)
                return true;
            if (r > maxWidth) {
                r = maxWidth;
                return true;
            }
            if (b > maxHeight) {
                b = maxHeight;
                return true;
            }
            layoutDirect(l, t, r, b);
            postInvalidate();
            moved = true;
            break;
        case MotionEvent.ACTION_UP:
            if (clickable) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
            moved = true;
            break;
        }
        return true;
    }

    public interface ClickListener {
        public void onClick();
    }

    public void setClickViewListener(ClickListener listener) {
        this.clickListener = listener;
    }

    ClickListener clickListener;
}
