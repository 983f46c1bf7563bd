/*
 * Wraps the poster activity, production and comment endpoints as asynchronous calls that report to
 * an ICommonListener. Each method builds a checksum from its arguments and sends them either in
 * the URL template or as form fields. It adds the checksum as a "checkSum" header and tags the
 * request with the unformatted URL from HttpURL. The two activity reads accept logged-out users by
 * signing and sending "-1" as the key, while appointing and commenting read the current user's key
 * with no login check. The family and comment list queries send no key at all, and each callback
 * passes verified content to onSuccess and everything else to onError.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.CommonListDomain;
import cn.welvonia.domain.PosterActivityDomain;
import cn.welvonia.domain.PosterCommentDomain;
import cn.welvonia.domain.PosterProductionDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IPosterService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class PosterServiceImpl implements IPosterService {

    /**
     * Shared object handed out by getInstance.
     */
    private static IPosterService instance;

    private PosterServiceImpl() {}

    public static IPosterService getInstance() {
        // Created on the first request, after which later calls return the stored object.
        if (instance == null) {
            synchronized (PosterServiceImpl.class) {
                instance = new PosterServiceImpl();
            }
        }
        return instance;
    }

    /**
     * Reads the current user's key with no login check. appointActivity and commentProduction
     * call this directly.
     */
    private String getLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }

    @Override
    public void queryPosterActivities(int offset, int count, final ICommonListener<List<PosterActivityDomain>> listener) {
        // With no logged-in user, "-1" is used as the key both in the checksum and in the loginKey
        // form field, so the signed value matches the sent one.
        String loginKey;
        if (Sheng.getInstance().isLogin()) {
            loginKey = getLoginKey();
        } else {
            loginKey = "-1";
        }

        // Signed as key, offset, count. For example, a logged-out call with offset 0 and count 20
        // signs "-1", 0, 20.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, offset, count));

        String url = HttpURL.activityListUrl;
        // Offset and count fill the URL template while the key goes as a form field. The tag is
        // the raw template, so every page shares one tag.
        OkHttpUtils.post(String.format(url, offset, count))
                .tag(url)
                .params("loginKey", loginKey)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<PosterActivityDomain>>() {

                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<PosterActivityDomain> domain, Request request, @Nullable Response response) {
                        // The list content is passed on exactly as the domain holds it once
                        // verifyData accepts the reply.
                        if (domain != null && domain.verifyData()) {
                            listener.onSuccess(domain.getContent());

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
    public void getActivityDetail(long posterId, final ICommonListener<PosterActivityDomain> listener) {
        // Same logged-out fallback as queryPosterActivities, so this detail can be read without a
        // login.
        String loginKey;
        if (Sheng.getInstance().isLogin()) {
            loginKey = getLoginKey();
        } else {
            loginKey = "-1";
        }
        // Signed as key then posterId, the same two values sent as form fields below.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, posterId));
        String url = HttpURL.activityInfoUrl;
        // Unlike the activity list, the URL is used without formatting and posterId travels as a
        // form field.
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", loginKey)
                .params("posterId", String.valueOf(posterId))
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<PosterActivityDomain>>() {

                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<PosterActivityDomain> domain, Request request, @Nullable Response response) {
                        if (domain != null && domain.verifyData()) {
                            listener.onSuccess(domain.getContent());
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
    public void appointActivity(long productionId, int type, final ICommonListener<Long> listener) {
        // No isLogin check here, so getCurrentUser() must return a user or reading its key fails
        // before any request is built.
        String loginKey = getLoginKey();
        // Signed as key, productionId, type, matching the three form fields below.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, productionId, type));
        String url = HttpURL.appointActivityUrl;

        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", loginKey)
                .params("posterId", String.valueOf(productionId))
                .params("type", String.valueOf(type))
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {

                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> domain, Request request, @Nullable Response response) {
                        if (domain != null && domain.verifyData()) {
                            // The Long in the verified reply is handed to onSuccess unchanged.
                            listener.onSuccess(domain.getContent());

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
    public void queryFamilyActivities(long familyId, int offset, int count, final ICommonListener<List<PosterActivityDomain>> listener) {
        // No login key is involved. Only familyId, offset and count are signed, and all three fill the
        // GET URL template in that order.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(familyId, offset, count));

        String url = HttpURL.familyActivityListUrl;
        // A GET whose only data besides the URL values is the checkSum header.
        OkHttpUtils.get(String.format(url, familyId, offset, count))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<PosterActivityDomain>>() {

                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<PosterActivityDomain> domain, Request request, @Nullable Response response) {
                        if (domain != null && domain.verifyData()) {
                            listener.onSuccess(domain.getContent());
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
    public void queryPosterProductions(long familyId, int offset, int count, final ICommonListener<List<PosterProductionDomain>> listener) {
        // Signed and sent like queryFamilyActivities, but against familyProductionListUrl, and the
        // reply is parsed as PosterProductionDomain items.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(familyId, offset, count));
        String url = HttpURL.familyProductionListUrl;
        OkHttpUtils.get(String.format(url, familyId, offset, count))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<PosterProductionDomain>>() {

                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<PosterProductionDomain> domain, Request request, @Nullable Response response) {
                        if (domain != null && domain.verifyData()) {
                            listener.onSuccess(domain.getContent());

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
    public void queryPosterComments(long productionId, int offset, int count, final ICommonListener<List<PosterCommentDomain>> listener) {
        // productionId fills the first placeholder of productionCommentListUrl. Offset and count
        // follow.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(productionId, offset, count));
        String url = HttpURL.productionCommentListUrl;
        OkHttpUtils.get(String.format(url, productionId, offset, count))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<PosterCommentDomain>>() {

                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<PosterCommentDomain> domain, Request request, @Nullable Response response) {
                        // Comments for the production arrive as the list content of a verified
                        // reply.
                        if (domain != null && domain.verifyData()) {
                            listener.onSuccess(domain.getContent());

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
    public void commentProduction(long productionId, String commentContent, final ICommonListener<Long> listener) {

        // Like appointActivity, this needs a current user, since the key is read without a login
        // check.
        String loginKey = getLoginKey();
        // The comment text is both signed and sent, so the text posted must be the exact text that
        // was signed.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, productionId, commentContent));
        String url = HttpURL.commentProductionUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", loginKey)
                .params("productionId", String.valueOf(productionId))
                .params("commentContent", commentContent)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {

                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> domain, Request request, @Nullable Response response) {
                        if (domain != null && domain.verifyData()) {
                            // The Long content from a verified reply goes to onSuccess.
                            listener.onSuccess(domain.getContent());

                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Transport failures are forwarded unchanged, and the exception may be
                        // null.
                        listener.onError(e);
                    }
                });
    }
}
