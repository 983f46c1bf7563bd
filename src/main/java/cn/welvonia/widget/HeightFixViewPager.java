/*
 * Makes the pager's height follow one registered page instead of the height it was given. Pages
 * are stored by position with setObjectForPosition. resetHeight picks the position and requests a
 * new layout. onMeasure then measures that page and forces its height on the pager.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** A ViewPager as tall as the page chosen with resetHeight (pages register with setObjectForPosition). */
public class HeightFixViewPager extends ViewPager {
    /**
     * Keyed by position; registering a position again replaces its view.
     */
    private final Map<Integer, View> pages = new HashMap<>();
    private int heightPosition;

    public HeightFixViewPager(Context context) {
        super(context);
    }

    public HeightFixViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(View view, int position) {
        pages.put(position, view);
    }

    /** Gives the pager the height of the page at position. */
    public void resetHeight(int position) {
        heightPosition = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no page registered for heightPosition (0 until resetHeight), the parent's height
        // spec is used unchanged.
        View page = pages.get(heightPosition);
        if (page != null) {
            // An UNSPECIFIED height lets the page report its natural height for the given width.
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
