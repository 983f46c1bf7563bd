/*
 * A request with no body, which BaseRequest.execute therefore sends as GET.
 */
package cn.welvonia.httputils.request;

import okhttp3.RequestBody;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    RequestBody body() {
        return null;
    }
}
