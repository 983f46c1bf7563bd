// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.InvocationFuture. The in-process
// service finishes each request at once; the outcome (code 200 = success) reaches the callback
// later on the main thread, as the SDK's callbacks do.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InvocationFuture<T> {
    private final int code;
    private final T result;

    /** Stand-in internal: a finished request. */
    public InvocationFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }

    /** Stand-in internal: runs r on the main thread's looper. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Stand-in internal: adds (register) or removes an observer; null is ignored. */
    public static <E> void observe(CopyOnWriteArrayList<Observer<E>> observers, Observer<E> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            observers.addIfAbsent(observer);
        } else {
            observers.remove(observer);
        }
    }

    /** Stand-in internal: tells every observer of event on the main thread. */
    public static <E> void dispatch(List<Observer<E>> observers, final E event) {
        for (final Observer<E> observer : observers) {
            post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(event);
                }
            });
        }
    }
}
