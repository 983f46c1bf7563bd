/*
 * Holds an item's layout view and exposes it through a getter.
 */
package cn.welvonia.adapter;

import android.view.View;

public class CommenHolder {

    private View convertView ;// Item对应的布局

    /**
     * 获取布局
     */
    public View getConvertView() {
        return convertView;
    }
}
