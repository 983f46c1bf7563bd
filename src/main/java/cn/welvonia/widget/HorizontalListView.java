package cn.welvonia.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's items side by side; dragging scrolls it sideways and tapping an item calls
 * the item click listener. Every item is made (short lists: share targets, room types).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final int touchSlop;
    private float lastX;
    private boolean dragging;
    /**
     * Both callbacks rebuild the whole row, so any change to the data recreates every child view.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so its later changes no longer refill this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    private void fill() {
        removeAllViewsInLayout();
        // The rebuilt row starts scrolled to its left end.
        scrollTo(0, 0);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so each fill asks the adapter for fresh views.
            View child = adapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured per child, so the listener reports the index the child
                    // had when the row was filled.
                    performItemClick(v, position, adapter.getItemId(position));
                }
            });
            LayoutParams lp = child.getLayoutParams();
            // A child with no layout params gets WRAP_CONTENT width and MATCH_PARENT height.
            addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT), true);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An UNSPECIFIED width lets each child take its natural width however long the row is.
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The width comes from the parent's spec alone, while the height is that of the tallest
        // child, limited by the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit end to end from x = 0; scrolling moves scrollX and leaves these
            // positions as they are.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private int contentWidth() {
        // The last child's right edge is the row's full width, since children are laid out in
        // order.
        return getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each gesture starts undecided, and only a horizontal move beyond the touch slop takes it
        // from the children. Until then, taps still reach the items.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Example: content 900 px in a 400 px view gives max 500, so a drag that would scroll
            // to 620 stops at 500 and one to -30 stops at 0.
            int max = Math.max(0, contentWidth() - getWidth());
            int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX()));
            scrollTo(x, 0);
            lastX = ev.getX();
        }
        // Returning true keeps the move events of the gesture coming here.
        return true;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // This scrolls the item to the left edge, except near the end. With content 900, view
            // 400 and an item at left 700, it stops at 500.
            scrollTo(Math.min(getChildAt(position).getLeft(), Math.max(0, contentWidth() - getWidth())), 0);
        }
    }
}
