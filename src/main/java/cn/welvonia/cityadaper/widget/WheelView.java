/*
 * Draws a column of the adapter's texts with currentItem centred between two grey lines, about
 * visibleItems rows tall. Touch moves accumulate into dragOffset, which onDraw splits into whole
 * rows plus a pixel remainder so the column follows the finger. On release the rounded row count
 * goes through setCurrentItem, which clamps to the adapter range and notifies every listener only
 * when the index really changes. Setting a new adapter resets the selection to 0 without
 * notifying.
 */
package cn.welvonia.cityadaper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.welvonia.cityadaper.widget.adapters.ArrayWheelAdapter;

/**
 * A vertical wheel showing the adapter's items, the current one in the middle between two lines.
 * Dragging turns it; on release it settles on the nearest item and the listeners hear the change.
 */
public class WheelView extends View {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Height of one row in pixels, 40dp, e.g. 120 px at density 3; touch steps, drawing and
     * measuring all use it.
     */
    private final float itemHeight;
    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Pixels dragged since touch-down; positive means the finger moved down, which brings earlier
     * items toward the middle.
     */
    private float dragOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = 40 * density;
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // The reset is silent: listeners are not told of this jump back to the first item.
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter or no items nothing changes, not even a redraw.
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Clamps to the adapter's range: on a 10-item adapter, -2 becomes 0 and 15 becomes 9.
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for visibleItems rows, e.g. 5 × 120 = 600 px, within what the parent's spec
        // allows; width takes what the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * visibleItems), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the gesture, so vertical drags turn
                // the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds to the nearest row: with 120-px rows, a 250-px downward drag gives 2
                // steps, making the item two above the old one current, while 50 px gives 0 and
                // the wheel snaps back.
                int steps = Math.round(dragOffset / itemHeight);
                dragOffset = 0;
                setCurrentItem(currentItem - steps);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (adapter == null) {
            return;
        }
        // Uses the same rounding as release, so the item drawn in the middle while dragging is the
        // one a release would select; rest, about half a row either way, shifts all rows smoothly.
        int shift = Math.round(dragOffset / itemHeight);
        float rest = dragOffset - shift * itemHeight;
        int middle = currentItem - shift;
        // One extra row beyond each edge covers rows sliding in by up to half a row; with 5
        // visible items, i runs from -3 to 3.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            CharSequence text = adapter.getItemText(middle + i);
            // Indexes before the first or past the last item give null and leave that row blank.
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + rest;
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Shifting by half of descent plus ascent centres the glyphs vertically on y instead
            // of sitting them on the baseline.
            canvas.drawText(text, 0, text.length(), getWidth() / 2f, y - (textPaint.descent() + textPaint.ascent()) / 2,
                    textPaint);
        }
    }
}
