/*
 * Lays children out left to right in rows, wrapping to a new row when a child would cross the
 * right padding, with set horizontal and vertical spacing. onMeasure wraps once to find the height
 * and records in rowBreaks where each row ends. onLayout repeats the same wrap and, unless
 * alignment is 1, uses those row ends to centre each row. onLayout relies on rowBreaks from the
 * latest measure, so both passes must see the same children and widths; GONE children are skipped
 * in both.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.welvonia.R;

import java.util.ArrayList;
import java.util.List;

public class MyFlowLayout extends ViewGroup {

    private int horizontalSpacing;// 横向间距

    private int verticalSpacing;// 纵向间距

    /**
     * 1 starts each row at the left padding; any other value, including the default 2, centres the
     * rows.
     */
    private int alignment;// 对齐方式

    /**
     * For each row, this holds the x after its last child, including that child's trailing
     * spacing, and is used to centre rows in onLayout. Each onMeasure pass refills it.
     */
    private List<Integer> rowBreaks = new ArrayList<Integer>();

    public MyFlowLayout(Context context) {
        this(context, null);
    }

    public MyFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyFlowLayout);
        try {
            // Indices 0, 1 and 2 of R.styleable.MyFlowLayout give horizontal spacing, vertical
            // spacing and alignment, with defaults of 5 px, 5 px and 2.
            horizontalSpacing = a.getDimensionPixelSize(0, 5);
            verticalSpacing = a.getDimensionPixelSize(1, 5);
            alignment = a.getInt(2, 2);
        } finally {
            a.recycle();
        }

    }

    /**
     * Until the next onMeasure refills it, onLayout has no row ends to centre the rows with.
     */
    public void clearRowBreaks() {
        rowBreaks.clear();
    }

    /**
     * 设置横向间距
     * 
     * @param horizontalSpacing
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        // Stored only; nothing here requests a new measure or layout.
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * 设置纵向间距
     * 
     * @param verticalSpacing
     */
    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the room the parent's spec gives, so wrap_content takes the whole of it.
        int selfWidth = resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec);
        rowBreaks.clear();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int childLeft = paddingLeft;
        int childTop = paddingTop;
        int lineMaxHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);

            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            lineMaxHeight = Math.max(childHeight, lineMaxHeight);
            // Example: width 300, padding 10 on each side, spacing 5, children 100 wide. The first
            // child goes at 10 and the second at 115; the third would end at 320 + 10 > 300, so
            // 220 is recorded as the row end and the third child starts a new row at 10.
            if (childLeft + childWidth + paddingRight > selfWidth) {
                rowBreaks.add(childLeft);
                childLeft = paddingLeft;
                childTop += verticalSpacing + lineMaxHeight;
                lineMaxHeight = childHeight;
            }

            childLeft += childWidth + horizontalSpacing;
            if (i == childCount - 1) {
                // Records the final row's end, trailing spacing included, once the last child
                // index is reached.
                rowBreaks.add(childLeft);
            }
        }

        // Top of the last row plus its tallest child plus the bottom padding, then limited by the
        // height spec through resolveSize.
        int selfHeight = childTop + lineMaxHeight + paddingBottom;
        setMeasuredDimension(selfWidth, resolveSize(selfHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int selfWidth = r - l;

        int lineNum = 0;
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int childLeft = 0;
        if (alignment == 1) {
            childLeft = paddingLeft;
        } else {
            if (rowBreaks.size() != 0) {
                int lastLineRight = rowBreaks.get(0);
                // Example: width 300 and a row ending at 220, including 5 px of trailing spacing,
                // give ends = 300 - 220 + 5 = 85, so the row starts at x 42.
                int ends = getWidth() - lastLineRight + horizontalSpacing;
                childLeft = ends / 2;
            }
        }
        int childTop = paddingTop;
        int lineMaxHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }

            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            int childRight = childLeft + childWidth;
            int childBottom = childTop + childHeight;

            lineMaxHeight = Math.max(childHeight, lineMaxHeight);
            // Repeats the measure pass's wrap test, so lineNum indexes the rowBreaks entry for the
            // row just begun.
            if (childRight + paddingRight > selfWidth) {
                lineNum++;
                if (alignment == 1) {
                    childLeft = paddingLeft;
                } else {
                    if (rowBreaks.size() > lineNum) {
                        int lastLineRight = rowBreaks.get(lineNum);
                        int ends = getWidth() - lastLineRight + horizontalSpacing;
                        childLeft = ends / 2;
                    }
                }
                childTop += verticalSpacing + lineMaxHeight;
                childRight = childLeft + childWidth;
                childBottom = childTop + childHeight;
                lineMaxHeight = childHeight;
            }
            childView.layout(childLeft, childTop, childRight, childBottom);
            childLeft += childWidth + horizontalSpacing;
        }
    }
}
