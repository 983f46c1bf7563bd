/*
 * Feeds a JazzyViewPager with an effectively endless run of pages by reporting Integer.MAX_VALUE
 * as the count. Each page is a freshly inflated item_stranger view scaled to 70%, registered with
 * the pager under its position and then added to the container. destroyItem later looks the view
 * up again through that registration. The callback hears when page 0 is created and every time the
 * pager sets a primary page.
 */
package cn.welvonia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welvonia.R;
import cn.welvonia.domain.StrangerModelDomain;
import cn.welvonia.imp.ViewPagerFirstViewCallback;
import cn.welvonia.widget.jazzy.JazzyViewPager;
import cn.welvonia.widget.jazzy.OutlineContainer;

import com.cynoza.view.ViewPropertyCompat;

import java.util.List;

/**
 * 路人适配器
 */
public class StrangerAdapter extends PagerAdapter {
    private ViewPagerFirstViewCallback firstViewCallback;
    private List<StrangerModelDomain> strangers;
    private JazzyViewPager viewPager;

    public StrangerAdapter(JazzyViewPager viewPager,
                           ViewPagerFirstViewCallback callback,
                           List<StrangerModelDomain> strangers) {
        this.viewPager = viewPager;
        this.firstViewCallback = callback;
        this.strangers = strangers;
    }

    @Override
    public int getCount() {
        // Reporting the largest int lets the user keep paging forward without reaching an end.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (view instanceof OutlineContainer) {
            // The pager can wrap a page in an OutlineContainer, so the page object is compared
            // with that container's first child rather than with the wrapper.
            return ((OutlineContainer) view).getChildAt(0) == object;
        } else {
            return view == object;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v;
        // The pager asks only for positions from 0 to Integer.MAX_VALUE - 1, so each requested
        // position passes this test.
        if (Integer.MAX_VALUE > position) {
            v = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.item_stranger, container, false);
            // Each new page starts at 70% of its size on both axes.
            ViewPropertyCompat.setScaleX(v, 0.7f);
            ViewPropertyCompat.setScaleY(v, 0.7f);

            //设置ViewPager和View的位置对应关系
            viewPager.setObjectForPosition(v, position);
            // The view is added to the container directly and also returned, so isViewFromObject
            // can match it.
            container.addView(v);//加入容器
            // The first-view callback fires only for position 0 and only when a callback was
            // given.
            if (position == 0) {
                if (null != firstViewCallback) {
                    firstViewCallback.firstViewCreate(v);
                }
            }

        } else {
            v = new View(container.getContext());
        }
        return v;
    }

    /**
     * 销毁预加载以外的view对象
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view to remove is fetched from the pager's position map rather than taken from the
        // object argument, so it must have been registered in instantiateItem.
        container.removeView(viewPager.getViewForPosition(position));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The callback is used here without a null check, so this adapter needs a non-null
        // callback once the pager sets a primary page.
        firstViewCallback.onPrimaryPageChanged(position);
    }
}
