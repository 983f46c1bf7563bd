/*
 * Abstract BaseAdapter base that holds the bound list, an optional ListView and a cache that maps
 * positions to drawn views. Subclasses supply the row views, the counts and the scroll callbacks.
 * The three list setters differ in whether they clear the cache and whether they notify the list.
 */
package cn.welvonia.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

/**
 *  绑定List数据的响应BaseAdapter
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {

	/** ListView实例. */
	protected ListView listView;
	/** 用来保存绘制的View对象. */
	protected Map<Integer, View> viewCache;
	
	/** 绑定的List数据. */
	protected List<T> list;

	public void setList(List<T> mlist) {
		this.list = mlist ;
		// Cached views were drawn for the old data, so they are dropped before the list is told to
		// redraw.
		viewCache.clear();
		notifyDataSetChanged();
	}

	public void setListNoClear(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * The cache is cleared but nothing is redrawn; the caller has to notify later to see the new
	 * data.
	 */
	public void setListNoRefresh(List<T> list) {
		this.list = list;
		viewCache.clear();
	}
	
	public List<T> getList() {
		return list;
	}
	
	public void setListLoadMore(List<T> list) {
		
	}
	
	public ListView getListView() {
		return listView;
	}
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}

}
