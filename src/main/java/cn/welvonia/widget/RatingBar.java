/*
 * Draws five stars as a score and, when the view is clickable, sets whole stars from a tap or
 * drag. Every path to the score goes through setStar, which clamps it and redraws. onDraw splits
 * the width into five equal cells and fills a star while its index is below the rounded score.
 * buildStar reuses a single Path for each star in turn.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars showing a score (setStar). When clickable (android:clickable="true"), tapping a star
 * gives that many whole stars.
 */
public class RatingBar extends View {
    private static final int STARS = 5;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.rgb(0xFF, 0xB4, 0x00));
        outline.setColor(Color.LTGRAY);
    }

    public void setStar(float star) {
        // Clamped to 0..5, so values such as 7 or -1 become 5 or 0.
        rating = Math.max(0, Math.min(STARS, star));
        invalidate();
    }

    /** The stars given. */
    public float getRating() {
        return rating;
    }

    /** Under wrap_content the row is as tall as its stars (24dp) and as wide as five of them. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2.75 a star cell is 66 px, giving a wrap_content size of 330 × 66.
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float cell = getWidth() / (float) STARS;
            // Example: width 500 makes cells 100 wide, so x = 250 gives ceil(2.5) = 3 stars and x
            // = 0 gives 0. A drag past the right edge is clamped to 5 by setStar.
            setStar(cell > 0 ? (float) Math.ceil(event.getX() / cell) : 0);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS;
        // r is half the smaller of cell width and height, so the star fits its cell both ways.
        float r = Math.min(cell, getHeight()) / 2;
        for (int i = 0; i < STARS; i++) {
            buildStar(cell * i + cell / 2, getHeight() / 2f, r);
            // The score is rounded to whole stars: 2.5 fills 3 and 2.4 fills 2.
            canvas.drawPath(star, i < Math.round(rating) ? fill : outline);
        }
    }

    private void buildStar(float cx, float cy, float r) {
        star.reset();
        for (int k = 0; k < 10; k++) {
            // Ten points, 36° apart, starting straight up (-90°).
            double a = Math.PI / 5 * k - Math.PI / 2;
            // Even points are tips at r and odd points are inner corners at 0.4r, which gives the
            // five-point outline.
            float len = k % 2 == 0 ? r : r * 0.4f;
            float x = cx + (float) (len * Math.cos(a));
            float y = cy + (float) (len * Math.sin(a));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
