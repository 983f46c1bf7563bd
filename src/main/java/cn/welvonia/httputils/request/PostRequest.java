package cn.welvonia.httputils.request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Sends its params as a form, in the order they were added.
 */
public class PostRequest extends BaseRequest<PostRequest> {

    private final FormBody.Builder form = new FormBody.Builder();

    public PostRequest(String url) {
        super(url);
    }

    /** A null value is sent empty, the way joinWithAmpersand signs it. */
    public PostRequest params(String name, String value) {
        form.add(name, value == null ? "" : value);
        return this;
    }

    @Override
    RequestBody body() {
        return form.build();
    }
}
