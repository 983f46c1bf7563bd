/*
 * Draws, behind its children, a blurred copy of whatever the window shows under this view. Each
 * draw() renders the root view into a small bitmap offset to this view's position. It passes that
 * bitmap to BlurKit.blur and scales the result back up before drawing the children. The capturing
 * flag makes the nested draw of this view do nothing while the root is rendered.
 */
package cn.welvonia.widget.blurkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows, behind its children, a blurred copy of the screen under it. The copy is taken again each
 * time the layout is drawn (call invalidate() after what lies under it changed).
 */
public class BlurLayout extends FrameLayout {
    /**
     * The capture is made at 12% of the view size, then drawn back scaled by 1 / 0.12 ≈ 8.33.
     */
    private static final float DOWNSCALE = 0.12f;
    private static final int RADIUS = 12;
    private boolean capturing;

    public BlurLayout(Context context) {
        this(context, null);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        BlurKit.init(context.getApplicationContext());
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // Rendering the root view calls this draw again; returning here keeps the layout and its
        // children out of their own backdrop.
        if (capturing) {
            return;
        }
        Bitmap blurred = captureBehind();
        if (blurred != null) {
            canvas.save();
            canvas.scale(1 / DOWNSCALE, 1 / DOWNSCALE);
            canvas.drawBitmap(blurred, 0, 0, null);
            canvas.restore();
        }
        super.draw(canvas);
    }

    private Bitmap captureBehind() {
        // A 1080 × 600 view gives a 129 × 72 capture; below about 9 px in either side the result
        // is 0 and nothing is captured.
        int w = (int) (getWidth() * DOWNSCALE);
        int h = (int) (getHeight() * DOWNSCALE);
        if (w <= 0 || h <= 0) {
            return null;
        }
        int[] root = new int[2];
        int[] self = new int[2];
        getRootView().getLocationOnScreen(root);
        getLocationOnScreen(self);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(DOWNSCALE, DOWNSCALE);
        // Shifts the root's drawing by the difference between the root's and this view's screen
        // positions, so what lies under this view lands at the bitmap's origin.
        canvas.translate(root[0] - self[0], root[1] - self[1]);
        capturing = true;
        try {
            getRootView().draw(canvas);
        } finally {
            // Reset in finally so an exception while drawing does not leave the view drawing
            // nothing for good.
            capturing = false;
        }
        return BlurKit.getInstance().blur(bitmap, RADIUS);
    }
}
