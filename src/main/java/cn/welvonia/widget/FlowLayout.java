/*
 * Lays children out left to right and wraps to a new line when the next child, with its horizontal
 * margins, would pass the width. onMeasure applies that rule to work out the size when a dimension
 * is not exact, and onLayout applies it again to place children, keeping each line's views and
 * tallest height in lines and lineHeights. Children must carry FlowLayout.LayoutParams, which
 * generateLayoutParams supplies for XML and addChildView for views added in code.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    /**
     * Margins are counted in both measure and layout, and both cast every child's params to this
     * type.
     */
    public class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private LayoutParams lastParams;
    /**
     * Filled by onLayout in step with lines: entry i is the height of the tallest child on line i,
     * margins included.
     */
    private List<Integer> lineHeights = new ArrayList<Integer>();
    // 存储所有的View，按行记录
    private List<List<View>> lines = new ArrayList<List<View>>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineViews = new ArrayList<View>();
        lineHeights.clear();
        lines.clear();

        int cCount = getChildCount();
        // 遍历所有的孩子
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Example with width 300 and children 120, 120 and 100 wide: 120 and 240 fit, but 340
            // does not, so the third child opens a second line. A child wider than the whole width
            // also opens a line; if it is the first child, an empty line of height 0 is recorded
            // before it.
            if (width < lineWidth + childWidth) {
                lineHeights.add(lineHeight);
                lines.add(lineViews);
                lineWidth = 0;
                lineHeight = childHeight;
                lineViews = new ArrayList<View>();
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            lineViews.add(child);
        }
        // 处理最后一行
        lineHeights.add(lineHeight);
        lines.add(lineViews);

        int left = 0;
        int top = 0;
        // 得到总行数
        int lineNums = lines.size();

        for (int i = 0; i < lineNums; i++) {
            // 每一行
            lineViews = lines.get(i);
            lineHeight = lineHeights.get(i);

            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children still took part in line breaking above but are not placed.
                if (View.GONE == child.getVisibility()) {
                    continue;
                }

                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // Each child's box starts after the previous child's full width, margins included,
                // and lines stack by their recorded heights from 0, 0.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth() + lp.rightMargin;
                int bc = tc + child.getMeasuredHeight() + lp.bottomMargin;

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            left = 0;
            top += lineHeight;
        }
    }

    /**
     * 测量自己和Child的大小 特殊处理当宽或高为wrap_content的时候
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int lineWidth = 0, lineHeight = 0;

        // 得到内部元素的值
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // 如果外部传入的是精确值
        if (MeasureSpec.EXACTLY == modeWidth && MeasureSpec.EXACTLY == modeHeight) {
            // With both sizes fixed, children are measured and the given size is used as is,
            // without walking the lines.
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(sizeWidth, sizeHeight);
            return;
        }
        // 宽或高只要有一个是wrap_content的
        int width = sizeWidth;
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // 如果加入当前的Child超出宽度，则换行
            if (width < lineWidth + childWidth) {
                // Closing a line adds its height, and the child starts the next line.
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineHeight = childHeight;
                lineWidth = childWidth;
            } else { // 否则继续添加
                lineHeight = Math.max(lineHeight, childHeight);
                lineWidth += childWidth;
            }

            // The last line is never closed inside the loop, so its height is added here; with no
            // children, height stays 0.
            if (cCount - 1 == i) {
                height += lineHeight;
                width = Math.max(lineWidth, width);
            }
        }

        // An exact dimension keeps its given size; otherwise the walked width or the total line
        // height is used.
        setMeasuredDimension(
                MeasureSpec.EXACTLY == modeWidth ? sizeWidth : width,
                MeasureSpec.EXACTLY == modeHeight ? sizeHeight : height);
    }

    /**
     * 与当前ViewGroup对应的LayoutParams
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get FlowLayout.LayoutParams here. Views added in code need
        // addChildView, because the default params would fail the casts in measure and layout.
        lastParams = new LayoutParams(getContext(), attrs);
        return lastParams;
    }

    /**
     * 给定新 View 对应的 LayoutParams
     */
    public void addChildView(View child, LayoutParams layoutParams) {
        // A null argument falls back to the child's own params, which must already be
        // FlowLayout.LayoutParams or the cast fails, and then to WRAP_CONTENT in both directions.
        LayoutParams lp =  layoutParams;
        if (lp == null) {
            lp = (LayoutParams) child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
        }
        addView(child, lp);
    }

}
