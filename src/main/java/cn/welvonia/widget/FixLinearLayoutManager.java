/*
 * Extends LinearLayoutManager with three overrides that change only how layouts and smooth scrolls
 * run. Its smooth scroller paces each pixel by screen density.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

/**
 * 关闭预测动画，并忽略布局子 View 时抛出的 IndexOutOfBoundsException。
 */
public class FixLinearLayoutManager extends LinearLayoutManager
{
    public FixLinearLayoutManager(Context context)
    {
        super(context);
    }

    public FixLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    public FixLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations()
    {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        try
        {
            // When the exception is caught, this layout pass stops early and its stack trace is
            // printed, while the RecyclerView keeps running.
            super.onLayoutChildren(recycler, state);
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
    {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext())
        {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
            {
                // Milliseconds per pixel: at 480 dpi this is about 0.52 ms, so scrolling 1000 px
                // takes about 521 ms, and denser screens move each pixel faster.
                return 250f / displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
