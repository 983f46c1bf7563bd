/*
 * Draws a translucent overlay on top of an image while it is pressed: touch-down raises the
 * paint's alpha to the configured value and redraws, while touch-up or cancel drops it back to 0.
 * The overlay is a circle for shape 0 and a rounded rectangle for any other shape, sized from the
 * dimensions saved in onSizeChanged. Only the constructors given attributes create the paint, so
 * the one-argument constructor and edit mode draw no overlay.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.welvonia.R;

public class FilterImageView extends ImageView {
	private int width;
	private int height;
	/**
	 * Pressed alpha out of 255; 0x64 is 100, about 39% opaque.
	 */
	private int alpha = 0x64;
	private int color;
	private int shape = 1; // circle:0; square:1;
	private int radius;
	private Paint paint;

	public FilterImageView(Context context) {
		super(context);
	}

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public FilterImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if (!this.isInEditMode()) {
			// Attributes are read by index within the FilterImageView styleable; color and radius
			// fall back to app resources.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FilterImageView);
			this.color = typedArray.getColor(0, getResources().getColor(R.color.color_pressed));
			this.alpha = typedArray.getInteger(1, this.alpha);
			this.shape = typedArray.getInt(3, 1);
			this.radius = typedArray.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.ui_radius));
			typedArray.recycle();

			this.paint = new Paint();
			this.paint.setStyle(Paint.Style.FILL);
			this.paint.setColor(this.color);
			this.setWillNotDraw(false);
			// Starts invisible, so the overlay only shows during a touch.
			this.paint.setAlpha(0);
			this.paint.setAntiAlias(true);
			this.setDrawingCacheEnabled(true);
			// Being clickable makes the view keep the gesture after ACTION_DOWN, so the matching
			// ACTION_UP or ACTION_CANCEL arrives and clears the overlay.
			this.setClickable(true);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.paint != null) {
			if (this.shape == 0) {
				// The radius is half the width and the circle is centred, so it fits exactly when
				// the view is square.
				canvas.drawCircle(this.width / 2, this.height / 2, this.width / 2.0f, this.paint);
			} else {
				RectF rect = new RectF();
				rect.set(0, 0, this.width, this.height);
				canvas.drawRoundRect(rect, this.radius, this.radius, this.paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.paint != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.paint.setAlpha(this.alpha);
				this.invalidate();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.paint.setAlpha(0);
				this.invalidate();
				break;
			}
		}
		// The base handling still runs, so clicks are delivered as usual.
		return super.onTouchEvent(event);
	}

}
