/*
 * Helpers that decode image files or resources into bitmaps and resize them. decodeScaledBitmap
 * keeps the aspect ratio for a target height. decodeResourceSampled decodes in two passes, bounds
 * first and then pixels with calculateInSampleSize. scaleBitmap stretches an existing bitmap to an
 * exact size.
 */
package cn.welvonia.activity.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapUtils {

    // 按目标高度等比缩放文件中的图片
	public static Bitmap decodeScaledBitmap(String picPath, int desHeight) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only pass fills outWidth and outHeight without loading pixels.
			options.inJustDecodeBounds = true;
			try (FileInputStream in = new FileInputStream(new File(picPath))) {
				BitmapFactory.decodeStream(in, null, options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			// Width follows the aspect ratio: an 800x600 image with desHeight 300 gives 400.
			int desHalfWidth = (int) ((desHeight * 1.0 / options.outHeight) * options.outWidth);
			int desHalfHeight = desHeight;
			// A fixed factor of 2 halves each side before the final scale, and RGB_565 uses 2
			// bytes per pixel.
			options2.inSampleSize = 2;
			options2.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap sampledBitmap;
			// The bounds pass used up the first stream, so the file is opened again.
			try (FileInputStream in2 = new FileInputStream(new File(picPath))) {
				sampledBitmap = BitmapFactory.decodeStream(in2, null, options2);
			}
			bitmap = Bitmap.createScaledBitmap(sampledBitmap, desHalfWidth, desHalfHeight, true);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
    // 按采样率解码资源图片
    public static Bitmap decodeResourceSampled(Context context, int resourceId) {
        final BitmapFactory.Options decodeOpt = new BitmapFactory.Options();
        decodeOpt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, decodeOpt);
        decodeOpt.inPreferredConfig = Bitmap.Config.RGB_565;
        
        int outHeight = decodeOpt.outHeight;
        int outWidth= decodeOpt.outWidth;
        String outMimeType = decodeOpt.outMimeType;
        
        decodeOpt.inSampleSize = calculateInSampleSize(decodeOpt, outWidth, outHeight);
        // Must be false again, or the second decode returns no pixels.
        decodeOpt.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resourceId, decodeOpt);
    }
    
    // 根据目标宽高计算缩小比率inSampleSize
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // 图片的原始高宽
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    // Doubles while both halves still exceed the request. For 2000x1000 against 400x200 it
	    // steps 1, 2, 4 and stops when 125 is not above 200; 4 decodes 500x250.
	    if (height > reqHeight || width > reqWidth) {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	        // 最大比例的2次方为inSampleSize
	        // 增长因子我设置为2^1=2
	        while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize*=2;
	        }
	    }
	    return inSampleSize;
	}
    
    // 图片显示处理
    public static Bitmap scaleBitmap(Bitmap bitmap,float desWidth,float desHeight) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        float newWidth = desWidth;
        float newHeight = desHeight;
        // The x and y factors are set separately, so aspect is not kept: 200x100 to 100x100 scales
        // by 0.5 and 1.0.
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
    
}
