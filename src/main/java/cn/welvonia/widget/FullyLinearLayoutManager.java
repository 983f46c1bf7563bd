package cn.welvonia.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A linear list for lists inside a scroll view: it measures itself to hold every item
 * (auto-measure), so the enclosing scroll view does the scrolling.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
