package cn.welvonia.imp;

/**
 * 通用回调: 成功时带回数据, 失败时带回异常
 */
public interface ICommonListener<T> {
    void onSuccess(T data);

    void onError(Exception e);
}
