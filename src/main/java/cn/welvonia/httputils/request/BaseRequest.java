package cn.welvonia.httputils.request;

import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * What GET and POST requests share: the URL, the tag and the headers. Each setter returns the
 * request itself, so calls chain.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {

    protected final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;

    BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String name, String value) {
        headers.add(name, value);
        return (R) this;
    }

    /** The body to send; null sends a GET. */
    abstract RequestBody body();

    /** Sends the request; the callback hears the answer. */
    public <T> void execute(ResponseCallBack<T> callback) {
        RequestBody body = body();
        Request request = new Request.Builder()
                .url(url)
                .headers(headers.build())
                .tag(tag)
                .method(body == null ? "GET" : "POST", body)
                .build();
        OkHttpUtils.getClient().newCall(request).enqueue(callback);
    }
}
