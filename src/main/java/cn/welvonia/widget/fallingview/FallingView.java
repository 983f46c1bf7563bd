package cn.welvonia.widget.fallingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Rains copies of a gift picture down the view until stopFalling(). */
public class FallingView extends View {
    /** At most this many pictures fall at once, whatever the gift amount. */
    private static final int MAX_FLAKES = 40;
    private final List<float[]> flakes = new ArrayList<>();
    private final Random random = new Random();
    private Bitmap picture;
    private boolean falling;

    /** The picture that falls, as made by createFlakes. */
    public static class Flakes {
        final Bitmap bitmap;

        Flakes(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public FallingView(Context context) {
        super(context);
    }

    public FallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Flakes createFlakes(Bitmap bitmap) {
        return new Flakes(bitmap);
    }

    /** Starts count pictures (at least one) falling from above the top at random places and speeds. */
    public void startFalling(Flakes flakes, int count) {
        picture = flakes.bitmap;
        this.flakes.clear();
        int n = Math.max(1, Math.min(MAX_FLAKES, count));
        for (int i = 0; i < n; i++) {
            // x, y, speed in px per frame
            this.flakes.add(new float[]{random.nextFloat() * Math.max(1, getWidth() - picture.getWidth()),
                    -picture.getHeight() - random.nextFloat() * Math.max(1, getHeight()),
                    4 + random.nextFloat() * 8});
        }
        falling = true;
        postInvalidateOnAnimation();
    }

    public void stopFalling() {
        falling = false;
        flakes.clear();
        picture = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!falling || picture == null) {
            return;
        }
        for (float[] flake : flakes) {
            canvas.drawBitmap(picture, flake[0], flake[1], null);
            flake[1] += flake[2];
            if (flake[1] > getHeight()) {
                flake[1] = -picture.getHeight();
            }
        }
        postInvalidateOnAnimation();
    }
}
