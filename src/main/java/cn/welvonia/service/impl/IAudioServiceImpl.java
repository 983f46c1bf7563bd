/*
 * Sends the recorder-related requests to the server and hands the results to an ICommonListener;
 * the actions are fetching the latest audio for a crId, paging an audio list, changing visibility,
 * deleting, starting, ending or cancelling a Pia recording, and publishing. Every public method
 * follows the same path. It builds a checksum from the current user's login key plus its own
 * arguments, then posts those values as form params through OkHttpUtils, with the checksum in a
 * checkSum header. The anonymous callback then reduces the reply to a single onSuccess or onError
 * call. The shared singleton keeps no state between calls, so no call order is required.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.domain.AudioAjaxDomain;
import cn.welvonia.domain.AudioDomain;
import cn.welvonia.domain.AudioRecentDomain;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IAudioService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 说明: 处理录音机，录音数据的逻辑。
 */

public class IAudioServiceImpl implements IAudioService{


    /**
     * Set lazily by getInstance and kept for the life of the process. The class has no other
     * fields, so all callers share one object that carries nothing from one request to the next.
     */
    private static IAudioService instance;

    private IAudioServiceImpl(){

    }

    /**
     * Returns the shared instance, creating it on the first call while the field is still null;
     * later calls return the same object.
     */
    public static IAudioService getInstance(){
        if(instance == null){
            synchronized (IAudioServiceImpl.class){
                instance = new IAudioServiceImpl();
            }
        }
        return instance;
    }

    /**
     * Reads the login key from the current user on every call rather than caching it, so each
     * request uses whichever user is current when it is built. The methods below call it twice per
     * request: once for the checksum and once for the loginKey param.
     */
    public String getLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }

    @Override
    public void getRecentAudio(String crId, final ICommonListener listener) {
        // The checksum is built from exactly the values posted below, in the order they are posted
        // (login key, then crId), and it travels in the checkSum header rather than in the body.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), crId));
        // The request is tagged with its own URL, so every pending call to this endpoint carries
        // the same tag inside OkHttpUtils.
        OkHttpUtils.post(HttpURL.recentAudioOneUrl).tag(HttpURL.recentAudioOneUrl)
                .params("loginKey", getLoginKey())
                .params("crId", crId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                       // The body comes parsed into the type that handleResponse names.
                       handleResponse(isFromCache,(CommonDomain<AudioRecentDomain>) object,request,response);
                    }

                    // There are only two outcomes. A missing body, or one whose verifyData()
                    // returns false, becomes onError with a new Exception that has no message.
                    // Otherwise only the wrapper's content, here an AudioRecentDomain, reaches
                    // onSuccess; the wrapper itself does not.
                    public void handleResponse(boolean isFromCache, CommonDomain<AudioRecentDomain> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain == null || commonDomain.verifyData() == false) {//请求失败
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(commonDomain.getContent());
                        }
                    }


                    // Transport or parse failures from the HTTP layer skip handleResponse and are
                    // forwarded unchanged. The exception is marked nullable, so a listener may
                    // receive onError(null).
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
                        listener.onError(exception);
                    }
                });
    }

    @Override
    public void queryAudioPage(Long userId, int offset, int count, final ICommonListener listener) {
        // Worked example: userId 42, offset 0 and count 20 give a checksum over (login key, 42, 0,
        // 20), and the request then posts crId=42, offset=0 and count=20 as strings.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(),userId,offset,count));
        // The Long userId is posted under the crId key, not a key of its own. Because of the +""
        // concatenation, a null userId would be sent as the text "null".
        OkHttpUtils.post(HttpURL.audioListUrl).tag(HttpURL.audioListUrl)
                .params("loginKey",getLoginKey())
                .params("crId",userId+"")
                .params("offset",offset+"")
                .params("count",count+"")
                .headers("checkSum",checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                        handleResponse(isFromCache,(CommonDomain<List<AudioDomain>>)object,request,response);
                    }

                    // On success the listener receives the List<AudioDomain> for the requested
                    // slice. Paging is driven by offset and count, so the caller moves on to the
                    // next slice by adding count to offset.
                    public void handleResponse(boolean isFromCache, CommonDomain<List<AudioDomain>> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain == null || commonDomain.verifyData() == false) {//请求失败
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(commonDomain.getContent());
                        }
                    }


                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
                        listener.onError(exception);
                    }
                });
    }

    @Override
    public void updateAudioVisibility(long audioId, String crId, int visibility, final ICommonListener listener) {
        // The checksum order (login key, audioId, crId, visibility) matches the order of the
        // params below; keep the two in step when adding or moving a field.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), audioId, crId, visibility));
        OkHttpUtils.post(HttpURL.editAudioVisibilityUrl).tag(HttpURL.editAudioVisibilityUrl)
                .params("loginKey",getLoginKey())
                .params("audioId",audioId+"")
                .params("crId",crId)
                .params("visibility",visibility+"")
                .headers("checkSum",checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                       handleResponse(isFromCache,(CommonDomain<Long>)object,request,response);
                    }

                    // On success the Long content is passed to the listener as it is, without any
                    // further reading.
                    public void handleResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain == null || commonDomain.verifyData() == false) {//请求失败
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(commonDomain.getContent());
                        }
                    }


                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
                        listener.onError(exception);
                    }
                });
    }

    @Override
    public void deleteAudio(long audioId, final ICommonListener listener) {
        // Only the login key and audioId are sent to pick the item to delete; no crId is sent,
        // unlike in the visibility update.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), audioId));
        OkHttpUtils.post(HttpURL.deleteSingleAudioUrl).tag(HttpURL.deleteSingleAudioUrl)
                .params("loginKey",getLoginKey())
                .params("audioId",audioId+"")
                .headers("checkSum",checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                        handleResponse(isFromCache,(CommonDomain<Long>)object,request,response);
                    }

                    public void handleResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain == null || commonDomain.verifyData() == false) {//请求失败
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(commonDomain.getContent());
                        }
                    }


                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
                        listener.onError(exception);
                    }
                });
    }

    @Override
    public void startPiaRecord(String crId, final ICommonListener listener) {
        // Start, end and cancel build the very same request: login key and crId as params, with a
        // checksum over both. They differ only in the endpoint URL they post to, so the caller
        // chooses the action by choosing the method.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), crId));

        OkHttpUtils.post(HttpURL.audioStartUrl).tag(HttpURL.audioStartUrl).
                params("loginKey",getLoginKey())
                .params("crId",crId)
                .headers("checkSum",checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                        handleResponse(isFromCache,(CommonDomain<AudioAjaxDomain>)object,request,response);
                    }

                    // On success the content is an AudioAjaxDomain; the end and cancel calls
                    // decode to the same type.
                    public void handleResponse(boolean isFromCache, CommonDomain<AudioAjaxDomain> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain == null || commonDomain.verifyData() == false) {//请求失败
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(commonDomain.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
                        listener.onError(exception);
                    }

                });
    }

    @Override
    public void endPiaRecord(String crId, final ICommonListener listener) {
        // Same request as startPiaRecord, but posted to audioEndUrl. Nothing here checks that a
        // start came first; keeping that order is up to the caller.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), crId));

        OkHttpUtils.post(HttpURL.audioEndUrl).tag(HttpURL.audioEndUrl).
                params("loginKey", getLoginKey())
                .params("crId", crId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<AudioAjaxDomain>) object, request, response);
                    }

                    public void handleResponse(boolean isFromCache, CommonDomain<AudioAjaxDomain> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain == null || commonDomain.verifyData() == false) {//请求失败
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(commonDomain.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
                        listener.onError(exception);
                    }

                });
    }

    @Override
    public void cancelPiaRecord(String crId, final ICommonListener listener) {
        // Posts to audioCancelUrl with the same params and checksum as the start and end calls,
        // and its reply is handled the same way.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), crId));

        OkHttpUtils.post(HttpURL.audioCancelUrl).tag(HttpURL.audioCancelUrl).
                params("loginKey", getLoginKey())
                .params("crId", crId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<AudioAjaxDomain>) object, request, response);
                    }

                    public void handleResponse(boolean isFromCache, CommonDomain<AudioAjaxDomain> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain == null || commonDomain.verifyData() == false) {//请求失败
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(commonDomain.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
                        listener.onError(exception);
                    }

                });
    }

    @Override
    public void publishAudio(String crId, String theme, int visibility, String audioCoverUrl, String audioUrl, final ICommonListener listener) {
        // The checksum covers the login key and all five caller values in post order. Theme and
        // both URLs are posted as given, while visibility is the only value turned into text with
        // +"".
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), crId, theme, visibility, audioCoverUrl, audioUrl));

        OkHttpUtils.post(HttpURL.publishAudioUrl).tag(HttpURL.publishAudioUrl).
                params("loginKey", getLoginKey())
                .params("crId", crId)
                .params("theme",theme)
                .params("visibility",visibility+"")
                .params("audioCoverUrl",audioCoverUrl)
                .params("audioUrl",audioUrl)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                        // On success the Long content goes to the listener as it is.
                        handleResponse(isFromCache, (CommonDomain<Long>) object, request, response);
                    }

                    public void handleResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain == null || commonDomain.verifyData() == false) {//请求失败
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(commonDomain.getContent());
                        }
                    }

                    // As in the other calls, a failure in the HTTP layer never reaches
                    // handleResponse; its possibly null exception goes straight to the listener.
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
                        listener.onError(exception);
                    }

                });
    }
}
