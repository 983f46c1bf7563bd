/*
 * Sends the current user's follow and blacklist requests and passes each parsed result to a
 * listener supplied by the caller. Each method reads the login key, builds a checksum over the key
 * and the method's arguments, and fills a URL template from HttpURL with the key and, for some
 * calls, the ids and paging values. It then posts through OkHttpUtils with the checksum as a
 * header. A ResponseCallBack made for each call casts the parsed body to the expected CommonDomain
 * type. It calls onSuccess with the content only when the body is present and verifyData passes;
 * any other outcome goes to onError. Every method needs Sheng to have a current user, or reading
 * the key throws NullPointerException.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.FriendDomain;
import cn.welvonia.domain.UserFollowDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IPersonService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class IPersonServiceImpl implements IPersonService
{
    /**
     * Holds the shared instance that getInstance sets the first time it finds this field null. The
     * private constructor leaves getInstance as the only way for code outside the class to obtain
     * one.
     */
    private static IPersonService instance = null;
    private IPersonServiceImpl(){

    }


    /**
     * The lock is taken only while the field is still null. Once the field is set, later calls
     * skip the lock and return the stored instance.
     */
    public static IPersonService getInstance(){

        if (instance == null) {
            synchronized (IPersonServiceImpl.class) {
                instance = new IPersonServiceImpl();
            }
        }
        return instance;
    }



    /**
     * Reads the key fresh on every call and never caches it. Each request method below calls this
     * twice, once to sign and once to build the URL, and both reads happen while building one
     * request.
     */
    public String getLoginKey(){
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }
    @Override
    public void followUser(long ssId, final ICommonListener listener) {
        // The signed values are the login key, then ssId. These are the same two values the
        // request carries, so changing what is sent without changing this line leaves the checksum
        // describing different values.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), ssId));

        // The raw template is used as the tag and the formatted copy as the target. Because of
        // this, every follow request shares one tag whatever the login key is.
        String url = HttpURL.followUrl;
        // ssId is sent as a form parameter in decimal text, so 42 becomes "42". The login key goes
        // only into the URL.
        OkHttpUtils
                .post(String.format(url, getLoginKey()))
                .tag(url)
                .params("ssId", "" + ssId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        // The callback's second argument carries the body, parsed into the type that
                        // handleResponse names.
                        handleResponse(isFromCache, (CommonDomain<Long>) body, request, response);
                    }

                    // The listener gets only the content, never the wrapper. A null body and a
                    // body that fails verifyData both produce a new Exception with no message, so
                    // the listener cannot tell these two cases apart.
                    public void handleResponse(boolean isFromCache, CommonDomain<Long> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    // Failures reported by the HTTP layer pass its exception straight through.
                    // That exception is marked @Nullable, so a listener should not assume onError
                    // receives a non-null value.
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void unfollowUser(long ssId, final ICommonListener listener) {
        // Same signing and layout as followUser: login key then ssId, with the key in the URL
        // and ssId in the body.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), ssId));
        // Only the endpoint template differs from followUser. The response handling below matches
        // it, including the Long content passed to onSuccess.
        String url = HttpURL.unfollowUrl;
        OkHttpUtils
                .post(String.format(url, getLoginKey()))
                .tag(url)
                .params("ssId", "" + ssId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<Long>) body, request, response);
                    }
                    public void handleResponse(boolean isFromCache, CommonDomain<Long> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * No form parameters are sent here. The key, ssId, offset and count all fill the URL template,
     * in that order, and are signed in the same order.
     */
    @Override
    public void queryFollowing(Long ssId, Integer offset, Integer count, final ICommonListener listener) {
        // For example, ssId 7, offset 0 and count 20 are signed in the order key, 7, 0, 20 and
        // fill the template in that same order. Keep both argument lists in step when adding a
        // value.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), ssId, offset, count));
        String url = HttpURL.followListUrl;
        OkHttpUtils
                .post(String.format(url, getLoginKey(), ssId, offset, count))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        // Content is a list of UserFollowDomain. The cast and error rules are the
                        // same as in followUser.
                        handleResponse(isFromCache, (CommonDomain<List<UserFollowDomain>>) body, request, response);
                    }
                    // The whole list is handed to onSuccess as it is. Whether an empty list counts
                    // as valid is decided by verifyData, not here.
                    public void handleResponse(boolean isFromCache, CommonDomain<List<UserFollowDomain>> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void queryFollowers(Long ssId, Integer offset, Integer count, final ICommonListener listener) {
        // Same signing as queryFollowing: key, ssId, offset, count, all carried in the URL.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), ssId, offset, count));
        // Only the endpoint differs from queryFollowing. The body is cast to the same list of
        // UserFollowDomain and handled the same way.
        String url = HttpURL.fansListUrl;
        OkHttpUtils
                .post(String.format(url, getLoginKey(), ssId, offset, count)).tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<List<UserFollowDomain>>) body, request, response);
                    }
                    public void handleResponse(boolean isFromCache, CommonDomain<List<UserFollowDomain>> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }


    /**
     * Signs the key then ssId and sends ssId in the form body, as followUser does. Here ssId is a
     * boxed Long, so a null id becomes the text "null" through the string concatenation below.
     */
    @Override
    public void queryFollowRelation(Long ssId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(),ssId));
        String url = HttpURL.userFollowRelationUrl;
        OkHttpUtils
                .post(String.format(url, getLoginKey()))
                .tag(url)
                .params("ssId", "" + ssId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<Long>) body, request, response);
                    }
                    public void handleResponse(boolean isFromCache, CommonDomain<Long> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }


    /**
     * Unlike followUser, the target id is formatted into the URL together with the key instead of
     * going in the form body. As a result, this request adds no body parameters.
     */
    @Override
    public void addToBlacklist(Long toSsId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(),toSsId));
        String url = HttpURL.addUserBlacklistUrl;
        OkHttpUtils
                .post(String.format(url, getLoginKey(),toSsId))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<Long>) body, request, response);
                    }
                    // Same rule as the other callbacks. Only a present body that passes verifyData
                    // reaches onSuccess, and its Long content is passed unchanged.
                    public void handleResponse(boolean isFromCache, CommonDomain<Long> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void removeFromBlacklist(Long toSsId, final ICommonListener listener) {
        // Same layout as addToBlacklist: key then toSsId, both formatted into the URL.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(),toSsId));
        String url = HttpURL.cancelUserBlacklistUrl;
        OkHttpUtils
                .post(String.format(url, getLoginKey(),toSsId))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<Long>) body, request, response);
                    }
                    public void handleResponse(boolean isFromCache, CommonDomain<Long> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * offset and count are primitive ints here, so unlike queryFollowing they cannot be null. The
     * key, offset and count fill the template in that order and are signed in that order.
     */
    @Override
    public void queryBlacklist(int offset, int count, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), offset, count));
        String url = HttpURL.userBlacklistUrl;
        OkHttpUtils
                .post(String.format(url, getLoginKey(),offset,count))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                         handleResponse(isFromCache, (CommonDomain<List<FriendDomain>>) body, request, response);
                    }
                    // The content is a list of FriendDomain rather than UserFollowDomain. The
                    // success and failure rules are the same as in the other methods.
                    public void handleResponse(boolean isFromCache, CommonDomain<List<FriendDomain>> body, Request request, @Nullable Response response) {
                        if ((body!=null)&&(body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void getBlacklistState(Long toSsId, final ICommonListener listener) {
        // Same signing and URL layout as addToBlacklist: key then toSsId.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(),toSsId));
        // Differs from addToBlacklist only in its endpoint. On success the verified Long content
        // goes to the listener.
        String url = HttpURL.isBlackUserUrl;
        OkHttpUtils
                .post(String.format(url, getLoginKey(),toSsId))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<Long>) body, request, response);
                    }
                    public void handleResponse(boolean isFromCache, CommonDomain<Long> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }
}
