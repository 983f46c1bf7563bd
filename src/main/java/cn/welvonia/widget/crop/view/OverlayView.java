/*
 * Draws a translucent layer over the whole view except the crop frame, then draws the frame's 3x3
 * grid and border on top if they are switched on. The frame comes in through setCropRect, and
 * every setter calls invalidate, so onDraw always works from the latest cropRect and flags. The
 * grid and border stay rectangular even when the clear area is an oval.
 */
package cn.welvonia.widget.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Dims everything outside the crop frame (a rectangle or its inscribed oval); can draw the frame and a 3x3 grid. */
public class OverlayView extends View {
    private final RectF cropRect = new RectF();
    private final Path dimPath = new Path();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean ovalDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Half-transparent black by default; setDimmedColor replaces it.
        dimPaint.setColor(Color.argb(0x80, 0, 0, 0));
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        // One density-independent pixel wide, for example 3 px at density 3.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    void setCropRect(RectF rect) {
        // Copies the values, so later changes to the caller's rect don't move the frame until this
        // is called again.
        cropRect.set(rect);
        invalidate();
    }

    public void setDimmedColor(int color) {
        dimPaint.setColor(color);
        invalidate();
    }

    public void setOvalDimmedLayer(boolean oval) {
        ovalDimmedLayer = oval;
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        showCropFrame = show;
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dimPath.reset();
        if (ovalDimmedLayer) {
            dimPath.addOval(cropRect, Path.Direction.CW);
        } else {
            dimPath.addRect(cropRect, Path.Direction.CW);
        }
        // The inverse fill paints everything outside the oval or rectangle and leaves the crop
        // area clear.
        dimPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawPath(dimPath, dimPaint);
        if (showCropGrid) {
            // i = 1 and 2 give the two inner lines in each direction; for a 300-wide frame at left
            // 0, the vertical lines fall at x = 100 and 200.
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3;
                float y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, linePaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, linePaint);
            }
        }
        if (showCropFrame) {
            canvas.drawRect(cropRect, linePaint);
        }
    }
}
