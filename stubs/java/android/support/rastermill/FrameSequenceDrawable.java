package android.support.rastermill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/**
 * Stand-in for AOSP's frame sequence drawable (android.support.rastermill.FrameSequenceDrawable),
 * whose animated WebP/GIF decoder is native and can't be had here. It shows the first frame that
 * BitmapFactory can read and has no further frames to play: a sequence that loops once (loop
 * behavior 1) has played through on the main thread's next turn and reports onFinished then; one
 * that loops forever (2) never ends.
 */
public class FrameSequenceDrawable extends Drawable {

    public interface OnFinishedListener {
        void onFinished(FrameSequenceDrawable drawable);
    }

    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int loopBehavior = 1;
    private OnFinishedListener onFinishedListener;

    public FrameSequenceDrawable(InputStream stream) {
        frame = BitmapFactory.decodeStream(stream);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loopBehavior != 2 && onFinishedListener != null) {
                    onFinishedListener.onFinished(FrameSequenceDrawable.this);
                }
            }
        });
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
