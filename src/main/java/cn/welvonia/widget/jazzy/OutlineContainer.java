/*
 * Draws a white outline, one density-independent pixel wide, over whatever its children draw.
 */
package cn.welvonia.widget.jazzy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds one page of a JazzyViewPager and draws a thin outline around it. */
public class OutlineContainer extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OutlineContainer(Context context) {
        this(context, null);
    }

    public OutlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the outline on top of the page content.
        super.dispatchDraw(canvas);
        // The stroke is centred on the rectangle's edge, so insetting by half its width keeps it
        // fully inside the view; at density 2 the inset is 1 px.
        float inset = paint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
    }
}
