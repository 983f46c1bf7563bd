// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.AbortableFuture (called members only).
package com.netease.nimlib.sdk;

public class AbortableFuture<T> extends InvocationFuture<T> {
    /** Stand-in internal: a finished request. */
    public AbortableFuture(int code, T result) {
        super(code, result);
    }
}
