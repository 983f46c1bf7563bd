/*
 * Fetches a page of recommended music for sharing as a list of MusicModelForServiceDomain.
 * getInstance hands out one lazily created shared object. queryShareSongList signs offset and
 * count, posts them as form fields with the checksum in a "checkSum" header, and tags the request
 * with the unformatted URL. Its callback reports the verified list to onSuccess, or an error to
 * onError.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.MusicModelForServiceDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IShareSongService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ShareSongService implements IShareSongService {

    /**
     * Built on the first getInstance call and returned by every later one.
     */
    private static IShareSongService instance;

    private ShareSongService() {}

    public static IShareSongService getInstance() {
        // The outer test avoids locking once the object exists, and the inner test keeps two
        // racing threads from each creating one.
        if (instance == null) {
            synchronized (ShareSongService.class) {
                if (instance == null) {
                    instance = new ShareSongService();
                }
            }
        }
        return instance;
    }

    public String getLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }

    @Override
    public void queryShareSongList(final int offset, int count, final ICommonListener<List<MusicModelForServiceDomain>> listener) {
        // Signed as offset then count with no login key. For example, offset 0 and count 10 sign 0
        // and 10, and the same values are sent below as the strings "0" and "10".
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(offset, count));
        String url = HttpURL.recommendMusicListUrl;
        // Every page is tagged with the same URL, since the template is not formatted.
        OkHttpUtils.post(url)
                .tag(url)
                .params("offset", offset + "")
                .params("count", count + "")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<MusicModelForServiceDomain>>>() {

                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<MusicModelForServiceDomain>> domain, Request request, @Nullable Response response) {
                        // A null reply or one rejected by verifyData goes to onError with a
                        // message-less Exception; otherwise the list goes on as the domain holds
                        // it.
                        if (domain != null && domain.verifyData()) {
                            listener.onSuccess(domain.getContent());

                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Transport failures pass their exception through unchanged, and it may be
                        // null.
                        listener.onError(e);
                    }
                });
    }
}
