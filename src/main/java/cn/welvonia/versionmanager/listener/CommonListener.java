/*
 * Asynchronous result callback: onSuccess delivers data of type T, onFailure the exception.
 */
package cn.welvonia.versionmanager.listener;

public interface CommonListener<T> {
    void onSuccess(T data);

    void onFailure(Exception e);
}
