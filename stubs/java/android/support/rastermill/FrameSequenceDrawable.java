package android.support.rastermill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.InputStream;

/**
 * Stand-in for AOSP's frame sequence drawable (android.support.rastermill.FrameSequenceDrawable),
 * whose animated WebP/GIF decoder is native and can't be had here. It shows the first frame that
 * BitmapFactory can read and plays no further frames: once shown, a sequence that loops once
 * (loop behavior 1) has played through and reports onFinished; one that loops forever (2) never ends.
 */
public class FrameSequenceDrawable extends Drawable implements Animatable {

    public interface OnFinishedListener {
        void onFinished(FrameSequenceDrawable drawable);
    }

    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int loopBehavior = 1;
    private boolean running;
    private OnFinishedListener onFinishedListener;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            running = false;
            if (onFinishedListener != null) {
                onFinishedListener.onFinished(FrameSequenceDrawable.this);
            }
        }
    };

    public FrameSequenceDrawable(InputStream stream) {
        frame = BitmapFactory.decodeStream(stream);
    }

    public void setLoopBehavior(int loopBehavior) {
        this.loopBehavior = loopBehavior;
    }

    /** With no frames to repeat, every count plays the same single frame. */
    public void setLoopCount(int loopCount) {
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        onFinishedListener = listener;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            start();
        } else {
            stop();
        }
        return changed;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            if (loopBehavior != 2) {
                scheduleSelf(finish, SystemClock.uptimeMillis());
            }
        }
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            unscheduleSelf(finish);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return frame != null ? frame.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return frame != null ? frame.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
