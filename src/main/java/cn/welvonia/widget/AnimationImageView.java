/*
 * Image view that flies along a quadratic Bézier curve from a start point, through a control
 * point, to an end point while scaling and fading, then removes itself from its parent. Callers
 * set the three points and then call startAnimation. A ValueAnimator driven by BezierEvaluator
 * produces the points, and onAnimationUpdate moves the view so its centre sits on each one. The
 * view always measures as a 90dp square.
 */
package cn.welvonia.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

public class AnimationImageView extends ImageView implements ValueAnimator.AnimatorUpdateListener {
    protected Point endPoint;
    protected Point startPoint;
    protected Point centerPoint;
    protected int halfSize;
    protected Context context;
    /**
     * Quadratic Bézier evaluator whose control point is fixed per instance, while start and end
     * come from the animator. For t = 0.5 with p0 (0,0), control (100,0) and p2 (100,100), it
     * gives x = 0 + 50 + 25 = 75 and y = 0 + 0 + 25 = 25, and results are truncated to int.
     */
    public class BezierEvaluator implements TypeEvaluator {
        private Point controlPoint;

        public BezierEvaluator(Point controlPoint){
              this.controlPoint=controlPoint;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
           return evaluateBezier( fraction, (Point) startValue, (Point) endValue);
        }
        public Point evaluateBezier(float t, Point p0, Point p2) {
            int x = (int) ((1 - t) * (1 - t) * p0.x + 2 * t * (1 - t) * controlPoint.x + t * t * p2.x);
            int y = (int) ((1 - t) * (1 - t) * p0.y + 2 * t * (1 - t) * controlPoint.y + t * t * p2.y);

            return new Point(x, y);
        }
    }

    public AnimationImageView(Context context) {
        super(context);
        this.context = context;
    }

    public AnimationImageView(Context context, AttributeSet attrs){
        super(context,attrs);
        this.context = context;
    }
    public AnimationImageView(Context context, AttributeSet attrs, int defaultStyle){
        super(context,attrs,defaultStyle);
        this.context = context;
    }

    public void setStartPosition(Point startP){
        startPoint = startP;
    }

    public void setEndPosition(Point endP){
        endPoint = endP;
    }

    public void setCenterPosition(Point centP){
        centerPoint =centP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs; at 480 dpi, 90dp becomes 270px and halfSize is 135.
        int size = (int) dpToPx(90, context);
        setMeasuredDimension(size, size);
        halfSize = size / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 开始贝塞尔曲线动画
     */
    public void startAnimation() {
        // centerPoint is not checked here, so setCenterPosition must also have been called before
        // starting.
        if (startPoint == null || endPoint == null) {
            return;
        }
        int centerX = centerPoint.x;
        int centerY = centerPoint.y;
        Point point = new Point(centerX, centerY);

        // A new Point copied from the centre serves as the control point, so later changes to
        // centerPoint do not affect a running animation.
        ValueAnimator anim = ValueAnimator.ofObject(new BezierEvaluator(point), startPoint, endPoint);
        anim.setDuration(3000);
        //缩放动画1
        ObjectAnimator zoomXOut = ObjectAnimator.ofFloat(this, "scaleX", 0.5f, 1f);
        zoomXOut.setDuration(1500);
        ObjectAnimator zoomYOut = ObjectAnimator.ofFloat(this, "scaleY", 0.5f, 1f);
        zoomYOut.setDuration(1500);
        //缩放动画2
        ObjectAnimator zoomXIn = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.5f);
        zoomXIn.setDuration(1500);
        ObjectAnimator zoomYIn = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.5f);
        zoomYIn.setDuration(1500);
        //第一次透明动画
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        alpha.setDuration(300);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        alpha2.setDuration(300);
        //第二次缩放动画
        ObjectAnimator zoomXIn2 = ObjectAnimator.ofFloat(this, "scaleX", 0.25f, 0.5f);
        zoomXIn2.setDuration(300);
        ObjectAnimator zoomYIn2 = ObjectAnimator.ofFloat(this, "scaleY", 0.25f, 0.5f);
        zoomYIn2.setDuration(300);
        //第二次透明动画
        ObjectAnimator alpha3 = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.5f);
        alpha3.setDuration(700);
        //第三次缩放动画
        ObjectAnimator zoomXIn3 = ObjectAnimator.ofFloat(this, "scaleX", 0.5f, 0.25f);
        zoomXIn3.setDuration(700);
        ObjectAnimator zoomYIn3 = ObjectAnimator.ofFloat(this, "scaleY", 0.5f, 0.25f);
        zoomYIn3.setDuration(700);

        AnimatorSet set = new AnimatorSet();

        // this 缩放动画1 + 贝塞尔曲线
        anim.addUpdateListener(this);
        set.play(zoomXOut).with(zoomYOut);
        set.play(zoomYOut).with(anim);

        //缩放动画2
        set.play(zoomXIn).after(zoomYOut);
        set.play(zoomXIn).with(zoomYIn);

        //第一次透明
        set.play(alpha).after(zoomXIn);
        set.play(alpha2).after(alpha);
        set.play(alpha2).with(zoomXIn2);
        set.play(alpha2).with(zoomYIn2);

        //第二次透明
        set.play(alpha3).after(alpha2);
        set.play(alpha3).with(zoomXIn3);
        set.play(alpha3).with(zoomYIn3);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view must still be attached to a ViewGroup when the set ends, since the
                // parent is cast and used without a null check.
                ViewGroup parent = (ViewGroup) getParent();
                parent.removeView(AnimationImageView.this);
            }
        });

        // The interpolator on the set applies to every child animation, including the path, so
        // motion along the curve also speeds up and slows down.
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    //监听贝塞尔曲线变化的监听器
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Point point = (Point) animation.getAnimatedValue();
        // Offsets by 45dp, half the measured size, so the view's centre follows the curve point.
        setX(point.x - dpToPx(90/2, getContext()));
        setY(point.y - dpToPx(90/2, getContext()));

        invalidate();

    }

    public static float dpToPx(float dipValue, Context context) {
        // The scale is densityDpi / 160, so 320 dpi gives 2 and 45dp becomes 90px.
        float scale = context.getResources().getDisplayMetrics().densityDpi;
        return dipValue * (scale / 160);
    }
}
