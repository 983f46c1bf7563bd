/*
 * Supplies a fixed list of prebuilt page views to a ViewPager. Pages are added to and removed from
 * the pager by position, and each page's view also serves as the key object the pager tracks for
 * that page.
 */
package cn.welvonia.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * viewpage 适配
 * 
 */
public class ViewPageAdapter extends PagerAdapter {
	// 存放各页View的列表
	private List<View> views;

	public ViewPageAdapter(List<View> views) {
		this.views = views;
	}

	// viewPage 销毁 某一个位置的view
	@Override
	public void destroyItem(View container, int position, Object object) {
		ViewPager viewPager = (ViewPager) container;
		viewPager.removeView(views.get(position));

	}

	// viewPage 有多少个子view
	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	// 向容器 container 添加 position 处的 view，同时返回该 view
	@Override
	public Object instantiateItem(View container, int position) {

		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// Identity comparison works because instantiateItem returns the page view itself as its
		// key.
		return view==object;
	}

}
