package cn.welvonia.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid for lists inside a scroll view: it measures itself to hold every row (the support library's auto-measure), so
 * the enclosing scroll view does the scrolling.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
