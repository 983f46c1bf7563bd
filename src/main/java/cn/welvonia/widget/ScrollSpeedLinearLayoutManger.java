/*
 * Makes RecyclerView smooth scrolls use a LinearSmoothScroller whose speed comes from speedFactor,
 * while the direction toward the target still comes from this layout manager.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * RecyclerView滚动到指定位置
 */

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {
    private float speedFactor = 0.03f;
    private Context context;
    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        this.context = context;
    }

    public ScrollSpeedLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the layout manager so the direction respects orientation and
                // reverseLayout.
                return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The value is milliseconds per pixel; 0.03 over density 3 gives 0.01, so 3000
                // pixels take about 30 ms of linear travel, and dividing by density keeps the time
                // per dp the same across screens.
                return speedFactor / displayMetrics.density;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
