/*
 * Told when a pager's first view is created and when its primary page changes.
 */
package cn.welvonia.imp;

import android.view.View;

/**
 * ViewPager 第一页创建完成
 */
public interface ViewPagerFirstViewCallback {
    void firstViewCreate(View view);

    void onPrimaryPageChanged(int position);
}
