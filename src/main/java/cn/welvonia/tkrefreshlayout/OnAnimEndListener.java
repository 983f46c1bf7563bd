/*
 * Single-method callback handed to IHeaderView.startAnimation.
 */
package cn.welvonia.tkrefreshlayout;

public interface OnAnimEndListener {
    /**
     * header结束刷新的回调
     */
    public void onAnimationEnd();
}
