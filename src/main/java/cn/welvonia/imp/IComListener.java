/*
 * A single callback, fired when some work completes, that carries no result.
 */
package cn.welvonia.imp;

/**
 * 完成回调
 */
public interface IComListener {
    void onComplete();
}
