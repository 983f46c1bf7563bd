/*
 * Draws the ImageView's picture clipped to a circle or a rounded rectangle with an optional
 * stroked border, using settings read once from XML in the two-argument constructor. onDraw turns
 * the drawable into a Bitmap through drawableToBitmap and wraps it in a BitmapShader scaled to the
 * area inside the border. It strokes the border, then shifts the canvas by the border width and
 * fills the clipped shape with the shader. When no Bitmap is produced, or borderType is 0,
 * ImageView draws as usual.
 */
package cn.welvonia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.welvonia.R;

/**
 * 自适应圆形和圆角的图形
 */
@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {

    /**
     * Values other than 1 and 2 still enter the custom branch of onDraw when a Bitmap exists, but
     * neither shape is drawn.
     */
    private int borderType;                  // 边框类型        0:无边框  1:圆形  2:圆角
    private int borderColor;                 // 边框的颜色
    private int borderWidth;                 // 边框的宽度
    private int cornerRadius;                // 圆角半径

    private Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG); //图片画笔
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //边框画笔
    private RectF borderRect = new RectF();         // 圆角矩形边框范围
    private RectF imageRect = new RectF();          // 圆角矩形图片范围
    private BitmapShader bitmapShader;               // 矩阵渲染
    private Matrix shaderMatrix = new Matrix();     // 矩阵，用于对图片进行一些操作
    private Bitmap cachedBitmap;                    // 当前着色器使用的图片


    public RoundImageView(Context context) {
        this(context,null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 获取自定义属性的值
        TypedArray typedArray  = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // Attributes are read by position in R.styleable.RoundImageView, so reordering the
        // declared attributes changes which value lands in which field.
        borderType = typedArray.getInt(1,0);
        borderColor = typedArray.getColor(2,Color.TRANSPARENT);
        borderWidth = typedArray.getDimensionPixelSize(0,dpToPx(0));
        cornerRadius = typedArray.getDimensionPixelSize(3,dpToPx(0));

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();              // 获取设置的图片
        Bitmap bitmap = drawableToBitmap(drawable);     // 将drawable转bitmap
        if (bitmap != null && borderType != 0) {
            int w = getWidth();
            int h = getHeight();
            int min = Math.min(w, h);
            // In circle mode the area is the square of the shorter side, anchored top-left; a
            // 200x100 view gives a 100x100 square.
            float drawW = borderType == 1 ? min : w;    // 控件宽
            float drawH = borderType == 1 ? min : h;    // 控件高
            float borderDiffWidth = borderWidth / 2f;   // 边框的一半
            float bitmapDiffWidth = borderWidth * 2;    // 边框的2倍

            // The shader is rebuilt only when the Bitmap changes; a ColorDrawable yields a new
            // Bitmap on every call, so it is rebuilt on each draw.
            if (bitmapShader == null || !bitmap.equals(cachedBitmap)) {
                cachedBitmap = bitmap;
                //第一个参数原图，第二个x方向，第三个y方向
                bitmapShader = new BitmapShader(cachedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }

            if (bitmapShader != null) {
                // Stretches the whole bitmap, without keeping aspect ratio, to the inner area; a
                // 92x92 inner area and a 46x23 bitmap scale by 2 and 4.
                shaderMatrix.setScale(
                        (drawW - bitmapDiffWidth) / bitmap.getWidth(),
                        (drawH - bitmapDiffWidth) / bitmap.getHeight());
                bitmapShader.setLocalMatrix(shaderMatrix);
            }

            imagePaint.setShader(bitmapShader);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderWidth > 0 ? borderColor : Color.TRANSPARENT);
            if (borderType == 1) {
                float radius = min / 2f;
                // With min 100 and border 4 the radius is 50 and the stroke circle is 48, so the
                // 4-pixel stroke spans 46 to 50 from the centre.
                canvas.drawCircle(radius, radius, radius - borderDiffWidth, borderPaint);


                //画布平移边框宽度
                canvas.translate(borderWidth, borderWidth);
                // After the translate, centre 46 and radius 46 map back to centre 50 with radius
                // 46, meeting the inner edge of the stroke.
                canvas.drawCircle(
                        radius - borderWidth,
                        radius - borderWidth,
                        radius - borderWidth,
                        imagePaint);
            } else if (borderType == 2) {
                borderRect.set(
                        borderDiffWidth,
                        borderDiffWidth,
                        drawW - borderDiffWidth,
                        drawH - borderDiffWidth);
                imageRect.set(
                        0,
                        0,
                        drawW - bitmapDiffWidth,
                        drawH - bitmapDiffWidth);

                float borderRadius = 0;
                // Both radii are inset to keep the corners concentric and are clamped at 0;
                // cornerRadius 10 with border 4 gives 8 and 6, cornerRadius 3 gives 1 and 0.
                if (cornerRadius - borderDiffWidth > 0) {
                    borderRadius = cornerRadius - borderDiffWidth;
                }
                float imageRadius = 0;
                if (cornerRadius - borderWidth > 0) {
                    imageRadius = cornerRadius - borderWidth;
                }
                canvas.drawRoundRect(borderRect, borderRadius, borderRadius, borderPaint);

                //画布平移边框宽度
                canvas.translate(borderWidth, borderWidth);
                canvas.drawRoundRect(imageRect, imageRadius, imageRadius, imagePaint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    private int dpToPx(int dp) {
        // Rounds to nearest by adding 0.5 before truncating; 2dp at density 1.5 gives 3.5, stored
        // as 3.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Only BitmapDrawable and ColorDrawable yield a Bitmap; any other type returns null and onDraw
     * falls back to ImageView. A ColorDrawable is painted into a new ARGB_8888 bitmap the size of
     * its bounds.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            Rect bounds = drawable.getBounds();
            int w = bounds.right - bounds.left;
            int h = bounds.bottom - bounds.top;
            int color = ((ColorDrawable) drawable).getColor();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
        }
        return bitmap;
    }

}
