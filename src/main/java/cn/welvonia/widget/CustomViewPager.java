/*
 * Sizes a ViewPager to its tallest current child instead of to the height it is given, so that
 * pages of varying height fit.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.welvonia.utils.Log;

/****************************************************************
 * Description: 自定义ViewPager来承载动态高度的页面
 ****************************************************************/
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        Log.debugTagged("viewPager","childCount = "+childCount);
        int height = 0;
        for(int i=0; i<childCount; i++){
            View child = getChildAt(i);
            // An UNSPECIFIED height spec lets each child report its natural height. For example,
            // children of 120 and 300 give 300, and no children give 0.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));

            int h = child.getMeasuredHeight();
            if(h>height) height = h;
        }

        // The tallest height is forced as an exact spec, so the parent's height constraint is
        // discarded.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
