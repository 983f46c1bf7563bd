/*
 * Draws three white circles spreading from the centre and fading out, driven by a ValueAnimator.
 * The animator moves phase from 0 to 1 over 1.5 s and plays 3 times in all, 4.5 s. onDraw only
 * paints while that animator is running, and stopRipple cancels it and redraws empty.
 */
package cn.welvonia.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Waves spreading from the centre for a few seconds each time the seat's user speaks. */
public class WaveRippleView extends View {
    private static final int WAVES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public WaveRippleView(Context context) {
        this(context, null);
    }

    public WaveRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void startRipple() {
        // A start during a running ripple is ignored and does not restart or extend it.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        // Two repeats after the first play make three runs, 4.5 s in total.
        animator.setRepeatCount(2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void start() {
        startRipple();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn once the animator is cancelled, cleared or finished.
        if (animator == null || !animator.isRunning()) {
            return;
        }
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < WAVES; i++) {
            // The waves are offset by a third of a cycle. At phase 0.5, wave 1 is at 0.83: radius
            // 0.83 × max and alpha 255 × 0.17 ≈ 42.
            float f = (phase + (float) i / WAVES) % 1f;
            paint.setAlpha((int) (255 * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * f, paint);
        }
    }
}
