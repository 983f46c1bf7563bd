/*
 * Abstract list-adapter base that keeps the item list, replaces it wholesale in setDatas with an
 * immediate refresh, and stores an optional RecyclerView reference.
 */
package cn.welvonia.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommenAdapter<T extends Object> extends BaseAdapter {
    public List<T> datas;

    /**
     * 更新List<T>数据，自动调用notifyDataSetChanged
     */
    public void setDatas(List<T> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    /**
     * 返回当前数据列表
     */
    public List<T> getList() {
        return datas;
    }


    private RecyclerView listView;

    public void setListView(RecyclerView listView) {
        this.listView = listView;
    }

    /**
     * Returns null and logs an error when setListView has not been called first.
     */
    public RecyclerView getListView() {
        if (listView != null) {
            return listView;
        }
        Log.e("adapter_dev", "没有设置adapter的listView");
        return null;
    }
}
