/*
 * A draggable ImageView that behaves like a floating button. Each move event shifts it by the
 * raw-coordinate change since the previous event, and a step is refused when it would cross the
 * left, top or right screen edge, or the screen height less 70 dp. On release it snaps to a side,
 * and a press that ends within 5 px of where it started in both axes calls ClickListener.onClick.
 * Once a touch has moved or ended, layout() ignores parent passes until the next ACTION_DOWN, so
 * the snapped position is kept.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.welvonia.utils.DensityUtil;

public class MoveLimitImageView extends ImageView {

    public MoveLimitImageView(Context context) {
        this(context, null);
    }

    public MoveLimitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int screenWidth;

    private int screenHeight;

    private boolean rightLimit = false;

    private boolean clicked = true;

    /**
     * downX and downY follow the previous event to compute deltas, while pressX and pressY keep
     * the ACTION_DOWN point for the click test.
     */
    int downX, downY, pressX, pressY;

    /**
     * Candidate box from the latest move step; the release code overwrites left, top and bottom
     * with the view's current edges.
     */
    int left = 0;
    int bottom = 0;
    int right = 0;
    int top = 0;

    private boolean moved;

    private Context context;

    public MoveLimitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        DisplayMetrics dm;
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels - DensityUtil.dipToPx(context, 70);
    }

    /**
     * No code in this class sets the flag back to false.
     */
    public void setRightLimit() {
        rightLimit = true;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Parent layout passes are skipped once a move step or a release has set moved, so a
        // snapped position survives relayouts.
        if (!moved) {
            super.layout(l, t, r, b);
        }
    }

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
            pressX = x;
            pressY = y;
            moved = false;
            clicked = true;
            break;
        case MotionEvent.ACTION_MOVE:
            int deltaX = (int) event.getRawX() - downX;
            int deltaY = (int) event.getRawY() - downY;
            left = getLeft() + deltaX;
            bottom = getBottom() + deltaY;
            right = deltaX + getRight();
            top = getTop() + deltaY;
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
            // A move crossing any edge is rejected whole; left, top, right and bottom then keep the rejected
            // values.
            if (left < 0) {
                left = 0;
                return true;
            }
            if (top < 0) {
                top = 0;
                return true;
            }
            if (right > screenWidth) {
                right = screenWidth;
                return true;
            }
            if (bottom > screenHeight) {
                bottom = screenHeight;
                return true;
            }
            layoutDirect(left, top, right, bottom);
            postInvalidate();
            moved = true;
            break;
        case MotionEvent.ACTION_UP:
            // On release the view snaps to a side. If its left edge is past mid-screen it goes to
            // the right edge; otherwise it goes to the left edge, or to the right edge after
            // setRightLimit(). The snap uses the view's current left, top and bottom.
            left = getLeft();
            top = getTop();
            bottom = getBottom();
            // Example: 1080 px screen, a 120 px wide view released with left 700; 700 > 540, so it
            // is laid out at 960 to 1080 with the same top and bottom.
            if (left > screenWidth / 2 && left < screenWidth) {
                layoutDirect(screenWidth - getWidth(), top, screenWidth, bottom);
                postInvalidate();
            }
            if (left <= screenWidth / 2 && left >= 0) {
                if (rightLimit) {
                    layoutDirect(screenWidth - getWidth(), top, screenWidth, bottom);
                } else {
                    layoutDirect(0, top, getWidth(), bottom);
                }
                postInvalidate();
            }
            float deltX = event.getRawX() - pressX;
            float deltY = event.getRawY() - pressY;
            // The test compares only the press and release points, so a drag that returns to
            // within 5 px of where it started still counts as a click.
            if (Math.abs(deltX) < 5 && Math.abs(deltY) < 5) {
                clicked = true;
            } else {
                clicked = false;
            }
            if (clicked) {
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
