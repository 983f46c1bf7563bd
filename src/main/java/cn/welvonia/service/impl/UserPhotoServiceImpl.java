/*
 * Manages photo albums on the server: adding an image path for the current user, removing one, and
 * paging through the image paths stored for a given ssId. Each call builds a POST with form params
 * and a checkSum header over the same values joined with ampersands, runs it with a
 * ResponseCallBack, and forwards verified content to the listener's onSuccess or any failure to
 * onError. Upload and delete act for Sheng's current user; getPhotos takes the ssId as an argument
 * and reads no login key.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.CommonListDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.httputils.request.PostRequest;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IUserPhotoService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 【用户】
 * 用户【相册】
 */
public class UserPhotoServiceImpl implements IUserPhotoService {
    /**
     * Typed as the concrete class, so getInstance hands callers this class rather than the
     * interface.
     */
    private static UserPhotoServiceImpl instance;

    private UserPhotoServiceImpl() {

    }

    /**
     * Checks the field, then checks it again under the class lock before constructing, so a thread
     * that waited on the lock returns the instance another thread made.
     */
    public static UserPhotoServiceImpl getInstance() {
        if (instance == null) {
            synchronized (UserPhotoServiceImpl.class) {
                if (instance == null) {
                    instance = new UserPhotoServiceImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Read fresh on each call. uploadPhoto and deletePhoto each read it three times: for the
     * checksum, the URL format and the parameter.
     */
    private String getLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }


    /**
     * The image URL is posted as "imagePath"; the checksum joins the login key, then the image
     * URL.
     */
    public void uploadPhoto(String iamgeUrl, final ICommonListener<Long> listener) {
        String s = CheckSumUtils.joinWithAmpersand(getLoginKey(), iamgeUrl);
        String url = HttpURL.insertPhotoAlbumUrl;

        // The login key is passed as a format argument; String.format ignores arguments the URL
        // has no specifier for, so a URL without one comes back unchanged.
        PostRequest resquest = OkHttpUtils.post(String.format(url, getLoginKey()))
                .tag(url)
                .params("loginKey", getLoginKey())
                .params("imagePath", iamgeUrl)
                .headers("checkSum", CheckSumUtils.getCheckSum(s));

        resquest.execute(new ResponseCallBack() {

            @Override
            public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                handleResult(isFromCache,(CommonDomain<Long>)object,request,response);
            }

            public void handleResult(boolean isFromCache, CommonDomain<Long> object, Request request, @Nullable Response response) {
                // A null body and one failing verifyData both reach onError as a new Exception
                // with no message.
                if (object != null&&object.verifyData()) {
                    listener.onSuccess(object.getContent());
                } else {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // The library's exception is passed through and may be null, as the parameter is
                // marked @Nullable.
                listener.onError(e);
            }
        });


    }

    /**
     * Mirrors uploadPhoto with the same checksum inputs and params; only the endpoint,
     * deletePhotoUrl, differs.
     */
    public void deletePhoto(String imageUrl, final ICommonListener<Long> listener) {
        String s = CheckSumUtils.joinWithAmpersand(getLoginKey(), imageUrl);
        String url = HttpURL.deletePhotoUrl;

        PostRequest resquest = OkHttpUtils.post(String.format(url, getLoginKey()))
                .tag(url)
                .params("loginKey", getLoginKey())
                .params("imagePath", imageUrl)
                .headers("checkSum", CheckSumUtils.getCheckSum(s));

        resquest.execute(new ResponseCallBack() {

            @Override
            public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                handleResult(isFromCache, (CommonDomain<Long>) object, request, response);
            }


            public void handleResult(boolean isFromCache, CommonDomain<Long> object, Request request, @Nullable Response response) {
                if (object != null && object.verifyData()) {
                    listener.onSuccess(object.getContent());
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
     * Takes boxed values: String.valueOf on a null Long or Integer posts the text "null" rather
     * than throwing.
     */
    public void getPhotos(Long ssId, Integer offset, Integer count, final ICommonListener<List<String>> listener) {
        String s = CheckSumUtils.joinWithAmpersand(ssId, offset, count);
        String url = HttpURL.photoListUrl;
        // ssId, offset and count are both format arguments for the URL and posted params, and the
        // checksum joins them in that same order.
        PostRequest request = OkHttpUtils.post(String.format(url, ssId, offset, count))
                .tag(url)
                .params("ssId", String.valueOf(ssId))
                .params("offset", String.valueOf(offset))
                .params("count", String.valueOf(count))
                .headers("checkSum", CheckSumUtils.getCheckSum(s));

        request.execute(new ResponseCallBack() {
            @Override
            public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                // Content arrives as CommonListDomain<String>, whose content is handed to a
                // listener expecting List<String>; the cast is unchecked, so only the outer type
                // is checked here.
                handleResult(isFromCache, (CommonListDomain<String>) object, request, response);
            }

            public void handleResult(boolean isFromCache, CommonListDomain<String> object, Request request, @Nullable Response response) {
                if (object != null && object.verifyData()) {
                    listener.onSuccess(object.getContent());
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
