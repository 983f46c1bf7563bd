/*
 * An ImageView whose picture is placed by one shared Matrix. resetMatrix rebuilds that matrix
 * whenever the drawable, the view's bounds or a fill/fit choice changes, and this discards any pan
 * or zoom. onTouchEvent then adds to the same matrix on each move. The lastX, lastY and lastSpan
 * fields carry the previous event's finger centroid and spread between calls.
 */
package cn.welvonia.gesture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image that two fingers zoom and one finger moves. It starts centred, scaled by the fill/fit
 * choices: fill makes that side span the view, fit keeps that side inside the view (never enlarged).
 */
public class GestureImageView extends ImageView {
    /**
     * A single instance is reused: resetMatrix overwrites it with setScale, and touch handling
     * adds post-transforms to it.
     */
    private final Matrix matrix = new Matrix();
    private boolean fillWidth;
    private boolean fillHeight;
    private float lastX;
    private float lastY;
    /**
     * 0 means there was no two-finger spread on the last event, which stops the next move from
     * scaling.
     */
    private float lastSpan;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only affects drawing under ScaleType.MATRIX, so any other scale type
        // would ignore both the reset and the gestures.
        setScaleType(ScaleType.MATRIX);
    }

    public void fillWidth() {
        fillWidth = true;
        resetMatrix();
    }

    public void fitWidth() {
        fillWidth = false;
        resetMatrix();
    }

    public void fillHeight() {
        fillHeight = true;
        resetMatrix();
    }

    public void fitHeight() {
        fillHeight = false;
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable has different intrinsic dimensions, so the scale and centring are
        // recomputed at once.
        resetMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only real bound changes reset the matrix; a relayout with the same bounds keeps the
        // user's current pan and zoom.
        if (changed) {
            resetMatrix();
        }
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        // Before the first layout the width is 0, so the reset waits for onLayout. A drawable with
        // no intrinsic size has nothing to scale from. Height is not checked here, so a 0 height
        // gives sy 0.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
            return;
        }
        float sx = (float) getWidth() / d.getIntrinsicWidth();
        float sy = (float) getHeight() / d.getIntrinsicHeight();
        float scale;
        // Example: a 1080x1920 view with a 540x480 image gives sx 2 and sy 4. Fill width alone
        // gives 2, fill height alone gives 4 (max of 0 and sy), and both give 4, which covers the
        // view.
        if (fillWidth || fillHeight) {
            scale = Math.max(fillWidth ? sx : 0, fillHeight ? sy : 0);
        } else {
            // Fit case: the same image gets min(1, min(2, 4)) = 1, so it is never enlarged and
            // stays 540x480, offset by (270, 720) to sit centred.
            scale = Math.min(1, Math.min(sx, sy));
        }
        matrix.setScale(scale, scale);
        // Half the leftover space on each axis centres the scaled image; the offset is negative
        // when the image overflows the view.
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
                (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        int count = event.getPointerCount();
        // On ACTION_POINTER_UP the lifting finger still appears in the event, so it is left out of
        // the centroid. This keeps the centroid from jumping when that finger leaves.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        // Divides by the fingers actually counted. For example, 2 fingers with one lifting gives a
        // divisor of 1, the remaining finger's position.
        int div = skip < 0 ? count : count - 1;
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            if (i == skip) {
                continue;
            }
            x += event.getX(i) / div;
            y += event.getY(i) / div;
        }
        // Only pointers 0 and 1 set the spread, even with three fingers. The spread is 0 during a
        // lift, so the next move after a lift does not scale.
        float span = count > 1 && skip < 0 ? (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)) : 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            // The ratio of the new spread to the old one scales about the current centroid. For
            // example, a spread of 200 after 100 doubles the size around the point between the
            // fingers.
            if (count > 1 && lastSpan > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            setImageMatrix(matrix);
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        // Consuming every event, including ACTION_DOWN, keeps the later move and up events coming
        // to this view.
        return true;
    }
}
