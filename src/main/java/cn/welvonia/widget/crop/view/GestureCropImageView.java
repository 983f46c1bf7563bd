/*
 * A crop editor for the inherited bitmap and imageMatrix from TransformImageView. updateCropRect
 * fits a frame of the target ratio into the view and passes it to an optional OverlayView.
 * onImageLaidOut scales a new picture to cover that frame. onTouchEvent turns finger moves into
 * postTranslate, postScale and postRotate, then calls setImageToWrapCropBounds on release to pull
 * the picture back over the frame. cropImage draws the picture through the same matrix, shifted to
 * the frame, into a new bitmap.
 */
package cn.welvonia.widget.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The picture under a crop frame: one finger moves it, two fingers zoom it (and turn it when rotation
 * is enabled). cropImage() returns the part of the picture inside the frame.
 */
public class GestureCropImageView extends TransformImageView {
    /**
     * The frame, in view coordinates, rebuilt on layout changes and ratio changes.
     */
    private final RectF cropRect = new RectF();
    private float targetAspectRatio;
    /**
     * Both max sizes must be above 0 for cropImage to apply them; either one at 0 means no limit.
     */
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;
    private OverlayView overlayView;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private float lastAngle;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setOverlayView(OverlayView overlayView) {
        this.overlayView = overlayView;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    /** Width / height of the crop frame; 0 takes the picture's own ratio. */
    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        updateCropRect();
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    public void setMaxResultImageSizeX(int size) {
        maxResultImageSizeX = size;
    }

    public void setMaxResultImageSizeY(int size) {
        maxResultImageSizeY = size;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a change of bounds rebuilds the frame and re-centres the picture, so plain
        // relayouts keep the user's pan and zoom.
        if (changed) {
            updateCropRect();
            onImageLaidOut();
        }
    }

    /** The largest frame of the target ratio that fits the view, centred. */
    private void updateCropRect() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The frame ratio is the target ratio when above 0, else the bitmap's own, else 1 for a
        // square.
        float ratio = targetAspectRatio > 0 ? targetAspectRatio
                : bitmap != null ? (float) bitmap.getWidth() / bitmap.getHeight() : 1f;
        // Example: 1000 × 800 usable area at ratio 1 gives an 800 × 800 frame at left 100 and top
        // 0.
        float cropW = Math.min(w, h * ratio);
        float cropH = cropW / ratio;
        float left = getPaddingLeft() + (w - cropW) / 2;
        float top = getPaddingTop() + (h - cropH) / 2;
        cropRect.set(left, top, left + cropW, top + cropH);
        if (overlayView != null) {
            overlayView.setCropRect(cropRect);
        }
    }

    /** Places a new picture to fill the frame, centred. */
    @Override
    protected void onImageLaidOut() {
        imageMatrix.reset();
        if (bitmap != null && !cropRect.isEmpty()) {
            // The larger of the two ratios makes the picture cover the frame. A 2000 × 1000
            // picture in an 800 × 800 frame gets 0.8, becoming 1600 × 800, centred.
            float scale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2,
                    cropRect.centerY() - bitmap.getHeight() * scale / 2);
        }
        setImageMatrix(imageMatrix);
    }

    private RectF imageBounds() {
        // The bitmap's rectangle mapped through the matrix; under rotation this is its
        // axis-aligned bounding box.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(bounds);
        return bounds;
    }

    /** Zooms the picture up and moves it until it covers the whole frame. */
    public void setImageToWrapCropBounds() {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF bounds = imageBounds();
        // A scale above 1 means the picture is smaller than the frame on some side and is zoomed
        // about the frame's centre.
        float scale = Math.max(cropRect.width() / bounds.width(), cropRect.height() / bounds.height());
        if (scale > 1) {
            postScale(scale, cropRect.centerX(), cropRect.centerY());
            bounds = imageBounds();
        }
        // Each axis gets at most one correction: a gap on the left is closed first, otherwise one
        // on the right, and likewise top before bottom.
        float dx = bounds.left > cropRect.left ? cropRect.left - bounds.left
                : bounds.right < cropRect.right ? cropRect.right - bounds.right : 0;
        float dy = bounds.top > cropRect.top ? cropRect.top - bounds.top
                : bounds.bottom < cropRect.bottom ? cropRect.bottom - bounds.bottom : 0;
        postTranslate(dx, dy);
    }

    /**
     * The part of the picture inside the frame, at the picture's own resolution, made smaller if it
     * exceeds the max result size. Null when there is no picture.
     */
    public Bitmap cropImage() {
        if (bitmap == null || cropRect.isEmpty()) {
            return null;
        }
        // Example: an 800 px frame at getCurrentScale() 0.8 gives a 1000 px result. With both max
        // sizes 500, the limit min(1.25, 0.625) = 0.625 gives 500 px.
        float outScale = 1 / getCurrentScale();
        if (maxResultImageSizeX > 0 && maxResultImageSizeY > 0) {
            outScale = Math.min(outScale, Math.min(maxResultImageSizeX / cropRect.width(),
                    maxResultImageSizeY / cropRect.height()));
        }
        // Rounding can give 0 for a tiny frame, and createBitmap needs at least 1.
        int w = Math.max(1, Math.round(cropRect.width() * outScale));
        int h = Math.max(1, Math.round(cropRect.height() * outScale));
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Matrix m = new Matrix(imageMatrix);
        // The matrix is first moved so the frame's top-left is the origin, then scaled to output
        // size; the reverse order would scale the offset too.
        m.postTranslate(-cropRect.left, -cropRect.top);
        m.postScale(outScale, outScale);
        canvas.drawBitmap(bitmap, m, null);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no picture leaves the gesture to other views.
        if (bitmap == null) {
            return false;
        }
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        // Panning follows the centroid of all fingers, so a pinch pans with it.
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        // Span and angle come from the first two pointers only; with one finger both are 0.
        float span = count > 1 ? (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)) : 0;
        float angle = count > 1 ? (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                event.getX(1) - event.getX(0))) : 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                postTranslate(x - lastX, y - lastY);
                // A lastSpan of 0 means the previous event had one finger, so no zoom is applied
                // on that step, which avoids dividing by 0.
                if (count > 1 && scaleEnabled && lastSpan > 0) {
                    postScale(span / lastSpan, x, y);
                }
                if (count > 1 && rotateEnabled) {
                    postRotate(angle - lastAngle, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setImageToWrapCropBounds();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The centroid is recomputed without the finger that is lifting, so the next MOVE
                // starts from the remaining fingers and the picture does not jump.
                x = 0;
                y = 0;
                for (int i = 0; i < count; i++) {
                    if (i != event.getActionIndex()) {
                        x += event.getX(i) / (count - 1);
                        y += event.getY(i) / (count - 1);
                    }
                }
                break;
            default:
                break;
        }
        // Stored after every event, so each MOVE applies only the change since the previous event.
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        return true;
    }
}
