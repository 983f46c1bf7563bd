// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.Observer (called members only).
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
