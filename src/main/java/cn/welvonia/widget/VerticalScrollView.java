/*
 * Calls an OnLoadMoreListener when scrolling down brings the bottom of the first child into view.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/** A NestedScrollView that asks for more content when it is scrolled to its bottom. */
public class VerticalScrollView extends NestedScrollView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener moreListener;

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoreListener(OnLoadMoreListener listener) {
        this.moreListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(0);
        // It fires on each downward scroll step that ends with the view's bottom (t + height) at
        // or past the child's measured height. Scrolling up never fires, and a listener may be
        // called again on later steps.
        if (moreListener != null && t > oldt && child != null && t + getHeight() >= child.getMeasuredHeight()) {
            moreListener.onLoadMore();
        }
    }
}
