/*
 * A LinearLayout that inflates a ViewPager and a dot indicator and advances the pager on a 5000 ms
 * cycle. The Runnable bumps currentPosition when auto-scroll is allowed and no touch is active,
 * then sends a message. The Handler moves the pager and reposts the Runnable, so the loop keeps
 * itself alive until stopAutoScroll clears the handler's queue. A touch listener toggles the flags
 * during drags, and a page listener keeps currentPosition and the dots in step with manual swipes.
 * Attaching to a window starts the loop and detaching stops it.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import cn.welvonia.R;

import java.lang.reflect.Field;

/**
 * 带指示小点的自动轮播组件
 */

public class PagerTopWidget extends LinearLayout {
    private CircleDotView dotView;
    private ViewPager viewPager;
    private Context context;
    /**
     * Milliseconds between automatic page advances.
     */
    private final int autoScrollInterval = 5000;
    private FixedSpeedScroller scroller = null;
    private Runnable scrollRunnable;
    private Handler scrollHandler;
    /**
     * Raw pager index, not a 0-based page number: setPagerData starts it at pageCount * 1000.
     */
    private int currentPosition = 0;
    private int pageCount = 0;
    private boolean autoScrollEnabled = true;
    private boolean touching = false;

    public PagerTopWidget(Context context) {
        this(context, null);
    }

    public PagerTopWidget(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_scroll_pager_top, this);
        //获取控件
        viewPager = (ViewPager)findViewById(R.id.pager);
        dotView = (CircleDotView)findViewById(R.id.circleimages);
        //设置滚动小点的类型
        dotView.setCircleViewType(0);
        setScrollSpeed();
        //设置滚动监听和轮播
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // While a finger is down the position is not advanced, but the message is still
                // sent so the cycle keeps running.
                if (autoScrollEnabled && !touching) currentPosition++;
                scrollHandler.sendMessage(Message.obtain());
            }
        };

        scrollHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // The page only moves when an adapter with at least one item is set; the repost
                // below runs either way.
                if (autoScrollEnabled && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() != 0) {
                    viewPager.setCurrentItem(currentPosition);
                }
                // Reposting from the handler closes the loop of Runnable, then message, then
                // Runnable again.
                scrollHandler.postDelayed(scrollRunnable, autoScrollInterval);
            }
        };

        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Down and move pause advancing; every other action, including up and
                        // cancel, re-enables it. Returning false leaves the ViewPager to handle
                        // the touch itself.
                        autoScrollEnabled = false;
                        touching = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        autoScrollEnabled = false;
                        touching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        autoScrollEnabled = true;
                        touching = false;
                        break;
                    default:
                        autoScrollEnabled = true;
                        touching = false;
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    /***
     * 设置翻页的速度
     */
    private void setScrollSpeed(){
        // Uses reflection to swap ViewPager's private mScroller field for a FixedSpeedScroller
        // with duration 600 and an AccelerateInterpolator. On any failure it only prints the stack
        // trace and the pager keeps its default scroller.
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            scroller = new FixedSpeedScroller(context, new AccelerateInterpolator());
            scroller.setDuration(600);
            mField.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 启动轮播
     */
    public void startAutoScroll() {
        // Does nothing for zero or one page. Stopping first keeps repeated calls, such as on
        // attach and after setPagerData, from stacking two cycles.
        if (pageCount > 1) {
            stopAutoScroll();
            scrollHandler.postDelayed(scrollRunnable, autoScrollInterval);
        }
    }

    /***
     * 停止轮播
     */
    public void stopAutoScroll() {
        if (scrollHandler != null) {
            //移除所有的Messages 和　Callback,停止滚动
            scrollHandler.removeCallbacksAndMessages(null);
            scrollHandler.removeCallbacks(scrollRunnable);
        }
    }

    public void setPagerData(PagerAdapter adapter, int count) {
        pageCount = count;
        // With 4 pages the pager opens at index 4000, leaving many indexes on either side to swipe
        // through.
        currentPosition = pageCount * 1000;
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(new ImagePageChangeListener());

        // Dots and auto-scroll are used only with more than one page; a single page gets zero dots
        // and no cycle.
        if (pageCount > 1) {
            dotView.createDots(pageCount);
            startAutoScroll();
        } else {
            dotView.createDots(0);
        }

    }

    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // Keeps the cycle in step after manual swipes, so the next automatic advance continues
            // from the page the user left.
            currentPosition = position;
            dotView.selectDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    }
}
