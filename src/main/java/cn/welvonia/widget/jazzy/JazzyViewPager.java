package cn.welvonia.widget.jazzy;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager with a page transition effect. The adapter registers each page's view with
 * setObjectForPosition so the pager can hand it back by position.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        /** The centred page is full size; pages beside it shrink to 70%. */
        ZoomIn
    }

    private static final float MIN_SCALE = 0.7f;
    private final Map<Integer, View> pages = new HashMap<>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float scale = MIN_SCALE + (1 - MIN_SCALE) * Math.max(0, 1 - Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    public void setObjectForPosition(View view, int position) {
        pages.put(position, view);
    }

    public View getViewForPosition(int position) {
        return pages.get(position);
    }

    public View findPageView(int position) {
        return getViewForPosition(position);
    }
}
