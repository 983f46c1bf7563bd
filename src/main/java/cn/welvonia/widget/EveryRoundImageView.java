/*
 * Image view whose four corners can each be rounded by a different radius. setRadius stores the
 * radii and asks for a redraw; onDraw then clips the canvas to a rounded rectangle the size of the
 * view before the image draws.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * <p/>
 * 可以单独设置每个角的圆角
 */
public class EveryRoundImageView extends AppCompatImageView {

    /**
     * Each corner takes an x and y radius pair in clockwise order from the top left, as
     * Path.addRoundRect expects; all zeros means square corners.
     */
    private float[] radii = {0, 0, 0, 0, 0, 0, 0, 0};

    public EveryRoundImageView(Context context) {
        super(context);
    }

    public EveryRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EveryRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 分别设置四个角的圆弧度
     */
    public void setRadius(float leftTop, float rightTop, float rightBottom, float leftBottom) {
        // Each corner gets the same x and y radius, so the corners are circular arcs.
        radii[0] = leftTop;
        radii[1] = leftTop;

        radii[2] = rightTop;
        radii[3] = rightTop;

        radii[4] = rightBottom;
        radii[5] = rightBottom;

        radii[6] = leftBottom;
        radii[7] = leftBottom;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so it follows the current view size after a resize.
        Path path = new Path();
        int width = this.getWidth();
        int height = this.getHeight();
        RectF rectF = new RectF(0, 0, width, height);

        path.addRoundRect(rectF, radii, Path.Direction.CW);//顺时针

        // The clip must be set before super.onDraw, so that only the image drawing is cut to the
        // rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);

        //加clipPath给drawable后，取而代之的是只绘制canvas与path相交的部分
    }


}
