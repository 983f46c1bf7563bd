/*
 * Draws a circular progress arc, with an optional full-circle track under it, behind the children
 * of a RelativeLayout, and crops its background to a circle once. The constructors read the style
 * attributes and build the paints. onSizeChanged fixes the centre, radius and arc bounds that
 * onDraw uses. setPercent animates the percent field from its current value to the new one and
 * invalidates on each frame. percent is a fraction in which 1 is a full turn; no clamping is
 * applied.
 */
package cn.welvonia.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.welvonia.R;
import cn.welvonia.utils.Log;

/**
 * 圆形Progress进度
 */
public class CircleProgressLayout extends RelativeLayout {

    /**是否抗锯齿*/
    private boolean antiAlias;
    /**旋转角度，*/
    private float rotateAngle;
    /**角度的偏移量*/
    private float angleOffset;
    /**进度颜色*/
    private int progressColor;
    /**进度的宽度*/
    private float strokeWidth;
    /**是否显示轨道*/
    private boolean showTrack;
    /**轨道的颜色*/
    private int trackColor;
    /**进度百分比*/
    private float percent;
    /**动画执行时间*/
    private long animDuration = 500;
    /**
     * Kept for reading attributes in readAttributes.
     */
    private Context context;


    private Paint progressPaint;
    private Paint trackPaint;
    private ValueAnimator animator;
    /**
     * center, radius and arcBounds hold their defaults until onSizeChanged runs, and onDraw relies
     * on them afterwards.
     */
    private Point center;
    private float radius;
    private RectF arcBounds;

    private Paint backgroundPaint;
    /**
     * Stops onDraw from cropping the background again after it has replaced it with the cropped
     * bitmap; setBackgroundResource resets it.
     */
    private boolean backgroundProcessed;

    public CircleProgressLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CircleProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleProgressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    /**
     * 初始化
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        // ViewGroups skip onDraw by default; without this call no arc would be drawn.
        setWillNotDraw(false);
        this.context = context;
        animator = new ValueAnimator();
        center = new Point();
        arcBounds = new RectF();
        readAttributes(attrs);
        initPaints();
    }

    private void readAttributes(AttributeSet attrs) {
        // The getters use positional indexes, so their order must match the order of the
        // attributes in the CircleProgressLayout styleable; for example, index 3 is the stroke
        // width and index 4 is the progress colour.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressLayout);
        antiAlias = typedArray.getBoolean(0, true);
        rotateAngle = typedArray.getFloat(1, 0);
        angleOffset = typedArray.getFloat(2, 90);
        progressColor = typedArray.getColor(4, Color.BLACK);
        strokeWidth = typedArray.getDimension(3, 2.0f);
        showTrack = typedArray.getBoolean(5, false);
        trackColor = typedArray.getColor(6, Color.BLACK);
        percent = typedArray.getFloat(7, 0.0f);
        typedArray.recycle();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        backgroundPaint = new Paint();
        // A fully transparent colour.
        backgroundPaint.setColor(Color.argb(0, 0, 0, 0));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(antiAlias);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(progressColor);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(antiAlias);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(trackColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.debug("onSizeChanged() enter");

        // The radius is half the smaller content side after removing twice the integer stroke
        // width. For example, 200x160 with no padding and a 4px stroke gives min(192, 152) >> 1 =
        // 76.
        radius = (Math.min(w - getPaddingLeft() - getPaddingRight() - (((int) strokeWidth) << 1),
                h - getPaddingTop() - getPaddingBottom() - (((int) strokeWidth) << 1)) >> 1);

        // The centre is taken from the full size and ignores padding; the same example gives (100,
        // 80).
        center.x = w >> 1;
        center.y = h >> 1;

        float halfStroke = strokeWidth / 2f;
        // The bounds reach radius plus half the stroke from the centre; in the example they are 78
        // out, giving (22, 2, 178, 158).
        arcBounds.left = center.x - radius - halfStroke;
        arcBounds.top = center.y - radius - halfStroke;
        arcBounds.right = center.x + radius + halfStroke;
        arcBounds.bottom = center.y + radius + halfStroke;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable backgroundDrawable = getBackground();
        // 圆角处理背景图

        if (backgroundDrawable != null && !backgroundProcessed) {
            try {
                // Only BitmapDrawable and ColorDrawable backgrounds are handled. A failed cast
                // here falls back to a ColorDrawable background; other types are left as they are.
                BitmapDrawable bd = (BitmapDrawable) backgroundDrawable;
                Bitmap bitmap = toCircleBitmap(bd.getBitmap());
                // Setting a new background invalidates the view and causes another onDraw, which
                // the flag turns into a no-op for cropping.
                setBackgroundDrawable(new BitmapDrawable(bitmap));
                backgroundProcessed = true;
            } catch (Exception e) {
                if (backgroundDrawable instanceof ColorDrawable) {
                ColorDrawable d = (ColorDrawable) backgroundDrawable;
                int color = d.getColor();
                // createBitmap needs a non-zero width and height, and a throw here is not caught,
                // so this path assumes the view has already been laid out.
                Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(bitmap);
                mCanvas.drawColor(color);
                bitmap= toCircleBitmap(bitmap);
                setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
                // The flag is set even for unsupported drawable types, so they are not retried on
                // every frame.
                backgroundProcessed = true;
            }
        }


        // 绘制进度条
        canvas.save();
        // Arcs start at 0 degrees, the 3 o'clock position, and sweep clockwise; rotating the
        // canvas about the centre moves that start point.
        canvas.rotate(rotateAngle, center.x, center.y);
        // For example, a percent of 0.25 sweeps 90 degrees; a sweep of 360 or more draws the whole
        // circle.
        float sweepAngle = 360.0f * percent;
        if (showTrack) {
            canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        }
        canvas.drawArc(arcBounds, 0, sweepAngle, false, progressPaint);
        // Restoring undoes the rotation so that later drawing is not rotated.
        canvas.restore();
    }

    /**
     * 变圆形图片
     */
    public Bitmap toCircleBitmap(Bitmap bitmap) {
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;
        float cornerRadius = 0;
        // 目标区域的内缩距离
        float inset = 0;

        // Both branches crop to a square whose side is the shorter dimension, and the output
        // bitmap takes that side as both its width and height.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= height) {
            // Portrait or square: the top square is taken and inset by the stroke width. For
            // example, 100x150 with a 4px stroke gives src (4,4,96,96), a 100x100 output, dst
            // (4,4,96,96) and a corner radius of 50.
            cornerRadius = width / 2;
            //正方形
            left = 0 + strokeWidth;
            top = 0 + strokeWidth;
            right = width - strokeWidth;
            bottom = width - strokeWidth;
            inset = strokeWidth;
            height = width;
        } else {
            // Landscape: the centred square is taken without inset. For example, 200x100 gives src
            // (50,0,150,100), dst (0,0,100,100) and a radius of 50.
            cornerRadius = height / 2;
            //矩形
            left = (width - height) / 2;
            top = 0;
            right = width - left;
            bottom = height;
            width = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        // right uses height and bottom uses width; both hold the same side length by this point.
        final Rect dst = new Rect((int) (0 + inset), (int) (0 + inset), (int) (height - inset), (int) (width - inset));
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The mask colour itself never shows. SRC_IN keeps the bitmap's pixels only where this
        // opaque rounded rectangle was drawn, so with a radius of half the side the result is a
        // circle.
        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 绘画图像
        canvas.drawBitmap(bitmap, src, dst, paint); //以Mode.SRC_IN模式合并bitmap和已经draw了的Circle
        return output;
    }



    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        // A new resource background has to be cropped again on the next draw.
        backgroundProcessed = false;
        super.setBackgroundResource(resid);
    }


    /**
     * 以动画设置当前的百分比
     * @param percent
     */
    public float setPercent(float percent) {
        // The animation starts from the old value before the field takes the new one. The
        // animator's updates then overwrite percent, so getPercent returns in-between values until
        // the animation ends; the target is returned at once.
        animatePercent(this.percent, percent, animDuration);
        this.percent = percent;
        return this.percent;
    }

    /**
     * 获取当前的百分比
     */
    public float getPercent() {
        return this.percent;
    }

    /**
     * 执行动画过度
     *
     * @param start
     * @param end
     * @param duration
     */
    private void animatePercent(float start, float end, long duration) {
        // Cancelling first keeps an earlier animator from still writing percent while the new one
        // runs.
        animator.cancel();
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                percent = (float) animation.getAnimatedValue();
                // Each frame requests a redraw so that onDraw sweeps the arc with the updated
                // fraction.
                invalidate();
            }
        });
        animator.start();
    }
}
