package cn.welvonia.httputils.callback;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import cn.welvonia.domain.CommonDomain;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hears one request's answer. A 2xx body is parsed into T (the type argument the callback is
 * declared with, else the body type of the method it hands the answer to, else a CommonDomain) off the main thread, handed
 * to onResponseAsync there, then to onResponse on the main thread. A failed call, a non-2xx
 * answer or a body that doesn't parse goes to onError on the main thread; a non-2xx answer keeps
 * its body readable there.
 */
public abstract class ResponseCallBack<T> implements Callback {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    public ResponseCallBack() {
        this(null);
    }

    /** Answers are dropped once the given activity is finishing. */
    public ResponseCallBack(Context context) {
        this.context = context;
    }

    public abstract void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response);

    public abstract void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e);

    /** Runs off the main thread with the parsed body, before onResponse. */
    public void onResponseAsync(boolean isFromCache, T t, Request request, @Nullable Response response) {
    }

    /** Turns a 2xx answer into T. */
    protected T convert(Response response) throws Exception {
        return JSON.parseObject(response.body().string(), resultType());
    }

    private Type resultType() {
        for (Class<?> c = getClass(); c != ResponseCallBack.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ResponseCallBack.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        // A callback declared without a type argument names its body type on the method it hands
        // the answer to (handleResponse(isFromCache, CommonDomain<X> body, ...) and the like).
        for (Method method : getClass().getDeclaredMethods()) {
            Type[] parameters = method.getGenericParameterTypes();
            if (parameters.length > 1 && parameters[1] instanceof ParameterizedType
                    && CommonDomain.class.isAssignableFrom((Class<?>) ((ParameterizedType) parameters[1]).getRawType())) {
                return parameters[1];
            }
        }
        return CommonDomain.class;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        postError(call, null, e);
    }

    @Override
    public final void onResponse(final Call call, final Response response) {
        if (!response.isSuccessful()) {
            Response buffered = response;
            try {
                ResponseBody body = response.body();
                buffered = response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
            } catch (IOException ignored) {
                // the error is still reported, without its body
            }
            postError(call, buffered, new IOException("HTTP " + response.code() + " " + response.message()));
            return;
        }
        final T t;
        try {
            t = convert(response);
        } catch (Exception e) {
            postError(call, response, e);
            return;
        } finally {
            response.close();
        }
        onResponseAsync(false, t, call.request(), response);
        post(new Runnable() {
            @Override
            public void run() {
                onResponse(false, t, call.request(), response);
            }
        });
    }

    private void postError(final Call call, final Response response, final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                onError(false, call, response, e);
            }
        });
    }

    private void post(final Runnable delivery) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                delivery.run();
            }
        });
    }
}
