/*
 * Serves the song data interface from one eagerly created instance. Server lists come through
 * OkHttpUtils POSTs with a checkSum header. Database reads run on a single-thread executor and
 * post their results back to the main looper. Search and the original-record list share
 * songsCallback, which turns a missing, unverified or, in strict mode, empty CommonDomain into an
 * error and otherwise passes its content on. Local and Wi-Fi karaoke calls go straight to their
 * DAO singletons.
 */
package cn.welvonia.imp.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.welvonia.dao.KaraokeBeanDaoHelper;
import cn.welvonia.dao.callbak.LocalKaraokeCallback;
import cn.welvonia.dao.callbak.WifiKaraokeCallback;
import cn.welvonia.dao.imp.impl.LocalKaraoDaoImpl;
import cn.welvonia.dao.imp.impl.WifiKaraoDaoImpl;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.KaraokeDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.HotSearchSongListener;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IHotSearchSong;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 点歌数据: the song library (search, original-singer chart) from the server, and the downloaded,
 * local and Wi-Fi accompaniments from the phone's databases.
 */
public class HotSearchSongImpl implements IHotSearchSong {
    /**
     * Created at class load, so getInstance needs no lock.
     */
    private static final HotSearchSongImpl instance = new HotSearchSongImpl();
    /**
     * One worker thread, so database tasks run one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HotSearchSongImpl getInstance() {
        return instance;
    }

    @Override
    public void searchSongs(String keyword, int page, int size, final HotSearchSongListener listener) {
        // Adapts the generic callback to HotSearchSongListener's search methods; page is passed on
        // as the offset.
        searchSongsWithCallback(keyword, page, size, new ICommonListener<List<KaraokeDomain>>() {
            @Override
            public void onSuccess(List<KaraokeDomain> songs) {
                listener.onSearchResult(songs);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }
        });
    }

    /** One page of the library's songs whose name or singer holds keyword. */
    public void searchSongsWithCallback(String keyword, int offset, int size, ICommonListener listener) {
        // The URL template takes offset and size; the keyword travels in the form body.
        String url = String.format(HttpURL.searchSongsUrl, offset, size);
        // Every search is tagged with the same template string. The checkSum header is computed
        // over the same keyword that is sent as the form param.
        OkHttpUtils.post(url).tag(HttpURL.searchSongsUrl)
                .params("keyword", keyword)
                .headers("checkSum", CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(keyword)))
                .execute(songsCallback(listener, false));
    }

    @Override
    public void loadOriginalRecordList(ICommonListener listener) {
        requestOriginalRecordList(listener, false);
    }

    /** As loadOriginalRecordList, but an empty chart is an error. */
    public void loadOriginalRecordListStrict(ICommonListener listener) {
        requestOriginalRecordList(listener, true);
    }

    /**
     * strict becomes songsCallback's nonEmpty flag; the checkSum here is computed over no params.
     */
    private void requestOriginalRecordList(ICommonListener listener, boolean strict) {
        OkHttpUtils.post(HttpURL.originalRecordListUrl).tag(HttpURL.originalRecordListUrl)
                .headers("checkSum", CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand()))
                .execute(songsCallback(listener, strict));
    }

    private static ResponseCallBack<CommonDomain<List<KaraokeDomain>>> songsCallback(final ICommonListener listener, final boolean nonEmpty) {
        return new ResponseCallBack<CommonDomain<List<KaraokeDomain>>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<List<KaraokeDomain>> songs, Request request, @Nullable Response response) {
                // A verified response whose content is [] succeeds with an empty list in normal
                // mode but fails in strict mode. A null or unverified body fails in both. The
                // failure carries a bare Exception with no message.
                if (songs == null || !songs.verifyData() || (nonEmpty && (songs.getContent() == null || songs.getContent().isEmpty()))) {
                    listener.onError(new Exception());
                } else {
                    listener.onSuccess(songs.getContent());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // Transport errors pass their exception through, and it may be null.
                listener.onError(e);
            }
        };
    }

    @Override
    public void loadAllKaraokeBeans(final ICommonListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; the list is passed on as the DAO returned it.
                final List<?> beans = KaraokeBeanDaoHelper.getInstance().loadAll();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(beans);
                    }
                });
            }
        });
    }

    /** Deletes a downloaded song and its files; the listener gets 1 when it was there. */
    public void deleteKaraokeBean(Context context, final Long id, final ICommonListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The delete runs off the main thread, and its count is posted to the main looper,
                // as in loadAllKaraokeBeans.
                final long deleted = KaraokeBeanDaoHelper.getInstance().delete(id);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(deleted);
                    }
                });
            }
        });
    }

    @Override
    public void loadLocalKaraoke(LocalKaraokeCallback callback) {
        // Delegates directly, without the executor, so threading is left to the DAO.
        LocalKaraoDaoImpl.getInstance().loadAllSongs(callback);
    }

    @Override
    public void loadWifiKaraoke(WifiKaraokeCallback callback) {
        // Delegates directly, without the executor.
        WifiKaraoDaoImpl.getInstance().loadSongs(callback);
    }
}
