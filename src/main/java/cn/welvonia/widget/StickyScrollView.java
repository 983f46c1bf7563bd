package cn.welvonia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * A NestedScrollView that pins child views whose tag contains "sticky" to the top while scrolling,
 * and notifies a listener when scrolled to the bottom.
 */
public class StickyScrollView extends android.support.v4.widget.NestedScrollView {
    
    /**
     * The sticky header must not yet reside at the top of the screen. In fact it can even reside below the top of the
     * screen if the list is not scrolled to the top yet. Therefore we need to use a sticky offset.
     */
    private int stickyOffset;
    /**
     * The stickyView is a supplementary view that sticks to the top of the ScrollView.
     */
    public View currentStickyView;
    /**
     * references to all views whose tag contains "sticky"
     *
     */
    private List<View> stickyViews = new LinkedList<View>();
    /**
     * Converts the dp shadowHeight to pixels. For example, 10dp at density 3 gives 30px after
     * rounding by +0.5.
     */
    private float density;
    private int shadowHeight = 10;
    /**
     * True while the next onTouchEvent has no preceding down of its own. It is cleared by a down
     * and set again by an up or a cancel.
     */
    private boolean mInterceptEnabled = true;
    private int mDownX;
    private int mDownY;
    private int mTouchSlop;
    
    private OnScrollLoadMoreListener scrollLoadMoreListener;
    
    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        final Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        density = dm.density;
        
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        
    }
    
    
    public StickyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        
    }
    
    /**
     * Fills {@link #stickyViews} and stores their reference.
     */
    private void findStickyViews(ViewGroup root) {
        
        // check every child if its tag contains "sticky"
        for (int i = 0, childCount = root.getChildCount(); i < childCount; i++) {
            View rootChild = root.getChildAt(i);
            // The tag only has to contain "sticky", so "sticky-header" also matches. Views without
            // a tag yield "null" and never match.
            if (getStickyTag(rootChild).contains("sticky")) {
                stickyViews.add(rootChild);
            }
            // recursively search all child ViewGroups
            if (rootChild instanceof ViewGroup) {
                findStickyViews((ViewGroup) rootChild);
            }
        }
    }
    
    /**
     * Collects the sticky views when the layout changed and updates the current sticky view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        // Sticky views are collected only on layout passes where the bounds changed.
        if (changed) {
            stickyViews.clear();
            View root = getChildAt(0);
            
            findStickyViews((ViewGroup) root);
        }
        
        updateStickyView();
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        
        updateStickyView();
        // Reaching the bottom means scrollY plus the visible height covers the whole scroll range.
        // The listener fires on every scroll change while at the bottom.
        if (getScrollY() + this.getHeight() >= this.computeVerticalScrollRange()) {
            if (scrollLoadMoreListener != null) {
                scrollLoadMoreListener.onLoadMore();
            }
        }
    }
    
    public interface OnScrollLoadMoreListener {
        
        void onLoadMore();
    }
    
    public void setScrollViewLoadMoreListener(OnScrollLoadMoreListener listener) {
        this.scrollLoadMoreListener = listener;
    }
    
    /**
     * Picks from {@link #stickyViews} the one at or above the top that is closest to it as the new
     * {@link #currentStickyView}, and the next one below the top to compute the offset.<br/>
     * This view will be drawn by {@link #dispatchDraw(Canvas)}.
     */
    private void updateStickyView() {
        View newCurrentSticky = null;
        View newNextSticky = null;
        
        // find current and next sticky
        for (View stickyView : stickyViews) {
            // A stickyTop at or below 0 means the view is at or above the visible top. Among
            // these, the one closest to the top becomes current, and the nearest one below the top
            // becomes next.
            int stickyTop = stickyView.getTop() - getScrollY();
            if (stickyTop <= 0) {
                if (newCurrentSticky == null || stickyTop > newCurrentSticky.getTop() - getScrollY()) {
                    newCurrentSticky = stickyView;
                }
            } else if (newNextSticky == null || stickyTop < newNextSticky.getTop() - getScrollY()) {
                newNextSticky = stickyView;
            }
        }
        
        // calculate sticky offset to y
        if (newCurrentSticky != null) {
            // the next sticky view pushes the current one up
            stickyOffset = newNextSticky == null ? 0 : Math.min(0, newNextSticky.getTop() - getScrollY() - newCurrentSticky.getHeight());
            
            // The offset is negative only when the next sticky view is within the current one's
            // height. A next view 30px below the top and a current height of 50 give -20, so the
            // pinned copy moves up 20px.
            currentStickyView = newCurrentSticky;
        } else {
            currentStickyView = null;
        }
    }
    
    /**
     * @param view
     *
     * @return tag of the view as String<br/>
     * Returns "null" if view has no tag.
     */
    private String getStickyTag(View view) {
        return String.valueOf(view.getTag());
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getRawX();
                mDownY = (int) ev.getRawY();
                break;
            
            case MotionEvent.ACTION_MOVE:
                // Only vertical movement beyond the touch slop is intercepted. Horizontal drags
                // stay with the children.
                final int yDiff = (int) ev.getRawY() - mDownY;
                if (Math.abs(yDiff) > mTouchSlop) {
                    return true;
                }
                break;
        }
        
        return super.onInterceptTouchEvent(ev);
    }
    
    
    /**
     * Draws the {@link #currentStickyView} pinned at the top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
        if (currentStickyView != null) {
            canvas.save();
            // Translating by scrollY draws the copy at the visible top, and the negative offset
            // lets the next sticky view push it up.
            canvas.translate(0, getScrollY() + stickyOffset);
            
            final int bottomShadowHeight = (int) (density * shadowHeight + 0.5f);
            
            final int left = 0;
            final int right = currentStickyView.getWidth();
            final int bottom = stickyOffset + currentStickyView.getHeight() + bottomShadowHeight;
            
            canvas.clipRect(left, stickyOffset, right, currentStickyView.getHeight());
            currentStickyView.draw(canvas);
            
            canvas.restore();
        }
    }
    
    /**
     * Whether the current touch sequence started on the pinned sticky view; such events are shifted
     * so that they reach the sticky view at its real position.
     */
    private boolean stickyActive;
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            stickyActive = true;
        }
        
        if (stickyActive) {
            // Once false, the flag stays false until the next down. A sequence counts as sticky
            // only if its events stay inside the pinned band.
            stickyActive = currentStickyView != null;
        }
        if (stickyActive) {
            stickyActive = (ev.getY() <= currentStickyView.getHeight() + stickyOffset) && (ev.getX() >= currentStickyView.getLeft() && ev
                    .getX() <= currentStickyView.getRight());
        }
        
        if (stickyActive) {
            // Maps the touch onto the sticky view's real position. With scrollY 500, offset 0 and
            // top 400, a touch at y 10 becomes -90, which plus the 500 scroll lands at 410.
            ev.offsetLocation(0, (getScrollY() + stickyOffset - currentStickyView.getTop()) * (-1));
        }
        
        return super.dispatchTouchEvent(ev);
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (stickyActive) {
            // Undoes the shift from dispatchTouchEvent so that scroll handling sees the real
            // coordinates.
            ev.offsetLocation(0, getScrollY() + stickyOffset - currentStickyView.getTop());
        }
        
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mInterceptEnabled = false;
        }
        
        // the first event without a preceding down: feed a synthetic down first
        if (mInterceptEnabled) {
            MotionEvent eventClone = MotionEvent.obtain(ev);
            eventClone.setAction(MotionEvent.ACTION_DOWN);
            super.onTouchEvent(eventClone);
            eventClone.recycle();
            mInterceptEnabled = false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mInterceptEnabled = true;
        }
        
        return super.onTouchEvent(ev);
    }
    
}
