/*
 * Image span that centers its drawable vertically within the line: getSize reshapes the font
 * metrics around the drawable height, and draw shifts the canvas so the drawable sits midway
 * between the line's top and bottom.
 */
package cn.welvonia.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 上下居中的ImageSpan
 */
public class VerticalImageSpan extends ImageSpan {
	
	public VerticalImageSpan(Drawable drawable) {
		super(drawable);
	}
	
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		// Width is rect.right, so the drawable's bounds must be set before layout.
		Drawable d  = getDrawable();
		Rect rect   = d.getBounds();
		if(fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight         = fmPaint.bottom - fmPaint.top;
			int drHeight           = rect.bottom - rect.top;
			// Example: drawable height 40 and font height 32 give top 12 and bottom 28, so ascent
			// and top become -28 and descent and bottom 12.
			int top                = drHeight / 2 - fontHeight / 4;
			int bottom             = drHeight / 2 + fontHeight / 4;
			
			fm.ascent              = -bottom;
			fm.top                 = -bottom;
			fm.bottom              = top;
			fm.descent             = top;
		}
		return rect.right;
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		// Example: line top 0, bottom 60 and drawable bottom 40 give a shift of 10, leaving 10
		// pixels above and below.
		int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
	
}
