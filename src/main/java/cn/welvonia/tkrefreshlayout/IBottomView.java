/*
 * Footer view contract: it is told scroll, pull and release heights, is asked to load or reset,
 * and supplies its View.
 */
package cn.welvonia.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    void reset();

    void onScroll(float currentVisibleHeight, float bottomHeight);

    void onPull(float currentVisibleHeight, float bottomHeight, float maxBottomHeight);

    void startLoading();

    void onRelease(float currentVisibleHeight , float finalSroplHeight, float maxBottomHeight);

    View getView();
}
