/*
 * Builds one equal-width tab per title inside a horizontal scroll view and keeps it in step with a
 * ViewPager through a page-change listener. Scrolling the pager stores the current page and
 * fraction in currentTab and offset, which onDraw turns into a sliding underline. Selecting a page
 * or tapping a tab goes through select, which recolours the titles and snaps offset back to 0.
 * Each tab is a FrameLayout whose child 0 is the title and child 1 the badge, an order that title,
 * showMsg and hideMsg depend on.
 */
package cn.welvonia.widget.flycotablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles over a ViewPager: tapping a title turns the pager, turning the pager selects
 * the title and moves the line under it. A tab can carry a red count badge (showMsg / hideMsg).
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint indicator = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private int currentTab;
    private float offset;
    private int selectedColor = Color.BLACK;
    private int unselectedColor = Color.GRAY;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the row to the view's width when the tabs are narrower, so the equal weights
        // share the full width.
        setFillViewport(true);
        // Makes sure onDraw runs, since the indicator is painted there and not by a child.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(Color.rgb(0xFF, 0x4A, 0x8C));
    }

    public void setViewPager(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter, the bar is left with no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A missing page title becomes an empty label instead of the text "null".
            titles[i] = title == null ? "" : title.toString();
        }
        setViewPager(pager, titles);
    }

    public void setViewPager(ViewPager pager, String[] titles) {
        // Detaches the listener from the previous pager so that pager no longer moves this bar.
        if (viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        tabs.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            // Width 0 with weight 1 gives every tab the same width, which onDraw relies on when it
            // slides the underline using the current tab's width.
            tabs.addView(newTab(titles[i], i), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Here position is the page on the left side of the scroll, and positionOffset is
                // the fraction of the way to the next page.
                currentTab = position;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        };
        pager.addOnPageChangeListener(pageListener);
        // Colours the tab for the pager's current page at once instead of waiting for a page
        // change.
        select(pager.getCurrentItem());
    }

    private View newTab(String title, final int position) {
        Context context = getContext();
        FrameLayout tab = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        tab.addView(text, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable red = new GradientDrawable();
        red.setColor(Color.RED);
        // With a 16dp height and 8dp corners, a one-digit badge is a round dot, and longer counts
        // stretch into a pill.
        red.setCornerRadius(dp(8));
        badge.setBackground(red);
        badge.setVisibility(GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) dp(16),
                Gravity.TOP | Gravity.END);
        lp.setMargins(0, (int) dp(2), (int) dp(4), 0);
        badge.setMinWidth((int) dp(16));
        tab.addView(badge, lp);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through setCurrentTab so the pager turns as well as the title colours
                // changing.
                setCurrentTab(position);
            }
        });
        return tab;
    }

    public void setCurrentTab(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        // Also runs when no pager is set, so the tabs still change colour on their own.
        select(position);
    }

    /** Colours the titles: the tab at currentTab in selectedColor, the others in unselectedColor. */
    public void setTabTextColors(int currentTab, int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        // The position argument, not the field, decides which tab gets the selected colour.
        select(currentTab);
    }

    private void select(int position) {
        currentTab = position;
        // A selection snaps the underline onto the tab and drops any part-way offset.
        offset = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView text = title(i);
            text.setTextColor(i == position ? selectedColor : unselectedColor);
            text.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    /** Shows a badge with count on the tab at position. */
    public void showMsg(int position, int count) {
        if (position >= 0 && position < tabs.getChildCount()) {
            TextView badge = (TextView) ((FrameLayout) tabs.getChildAt(position)).getChildAt(1);
            // Counts above 99 show as "99+", so 100 and 250 both read "99+".
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(VISIBLE);
        }
    }

    public void hideMsg(int position) {
        if (position >= 0 && position < tabs.getChildCount()) {
            ((FrameLayout) tabs.getChildAt(position)).getChildAt(1).setVisibility(GONE);
        }
    }

    private TextView title(int position) {
        return (TextView) ((FrameLayout) tabs.getChildAt(position)).getChildAt(0);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips the indicator when there are no tabs or the page index is past the last tab.
        if (currentTab < 0 || currentTab >= tabs.getChildCount()) {
            return;
        }
        View tab = tabs.getChildAt(currentTab);
        // Example: with tabs 200 px wide, currentTab 0 and offset 0.5 give left = 100, so the
        // underline spans 150 to 250, halfway between the two tabs' centres.
        float left = tab.getLeft() + offset * tab.getWidth();
        // The underline is half the tab width, centred on it, and 3dp tall along the bottom edge.
        canvas.drawRect(left + tab.getWidth() / 4f, getHeight() - dp(3), left + tab.getWidth() * 3 / 4f,
                getHeight(), indicator);
    }
}
