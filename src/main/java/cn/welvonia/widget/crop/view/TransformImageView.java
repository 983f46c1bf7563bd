/*
 * Decodes a picture from a content Uri at reduced size, shows it, and places it only through
 * imageMatrix, which the post methods change and push back with setImageMatrix. After a successful
 * load, onImageLaidOut resets the matrix before the listener hears onLoadComplete; subclasses can
 * override it to place the picture. Scaling and rotating also report the new total scale or angle,
 * read back from the matrix.
 */
package cn.welvonia.widget.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import cn.welvonia.widget.crop.util.BitmapLoadUtils;

/** An image placed by a matrix that can be scaled, moved and rotated; it loads the picture from a Uri. */
public class TransformImageView extends ImageView {
    /** Pictures are loaded down-sampled so that no side is longer than this. */
    private static final int MAX_BITMAP_SIZE = 2048;

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected final Matrix imageMatrix = new Matrix();
    protected TransformImageListener transformImageListener;
    protected Bitmap bitmap;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type, the ImageView would ignore setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        transformImageListener = listener;
    }

    /** Loads the picture; the listener hears onLoadComplete or onLoadFailure. */
    public void setImageUri(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, so no pixel memory is used before the sample
            // size is chosen.
            options.inJustDecodeBounds = true;
            in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The bounds pass has consumed this stream, so it is closed and the Uri is opened
            // again for the real decode.
            BitmapLoadUtils.closeQuietly(in);
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits; a 5000-px side gives 5000 >
            // 2048, then 2500 > 2048, then 1250, so inSampleSize ends at 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_BITMAP_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            // BitmapFactory returns null for data it can't decode; throwing here sends that case
            // down the onLoadFailure path.
            if (decoded == null) {
                throw new IOException("Cannot decode " + uri);
            }
            bitmap = decoded;
            setImageBitmap(decoded);
            onImageLaidOut();
            if (transformImageListener != null) {
                transformImageListener.onLoadComplete();
            }
        } catch (Exception e) {
            if (transformImageListener != null) {
                transformImageListener.onLoadFailure(e);
            }
        } finally {
            // Closes whichever stream in holds, which also covers an exception thrown before the
            // first stream was closed above.
            BitmapLoadUtils.closeQuietly(in);
        }
    }

    /** Called when a picture is set; subclasses place it. */
    protected void onImageLaidOut() {
        imageMatrix.reset();
        setImageMatrix(imageMatrix);
    }

    public float getCurrentScale() {
        float[] v = new float[9];
        imageMatrix.getValues(v);
        // Taking the length of the first column makes the result independent of rotation: at scale
        // 2 turned 90 degrees, the entries are 0 and 2, which still gives 2.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    public void postScale(float factor, float px, float py) {
        imageMatrix.postScale(factor, factor, px, py);
        setImageMatrix(imageMatrix);
        if (transformImageListener != null) {
            transformImageListener.onScale(getCurrentScale());
        }
    }

    public void postTranslate(float dx, float dy) {
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    public void postRotate(float degrees, float px, float py) {
        imageMatrix.postRotate(degrees, px, py);
        setImageMatrix(imageMatrix);
        if (transformImageListener != null) {
            float[] v = new float[9];
            imageMatrix.getValues(v);
            // Reports the matrix's total angle, from -180 to 180 degrees, not the step just
            // applied.
            transformImageListener.onRotate((float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])));
        }
    }
}
