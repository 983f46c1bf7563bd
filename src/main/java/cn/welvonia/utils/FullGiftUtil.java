/*
 * Plays full-screen gift effects one at a time, through two stages fed by static enqueue methods.
 * Callers put GiftDomain items on sGiftDeque. sGiftThread takes each one; when its data.json is
 * missing, it downloads and unzips the gift's zip into a per-gift cache folder, then forwards the
 * gift to sGiftNewQueue. sGiftNewThread takes from that queue, posts the playback to the main
 * thread and then waits on the queue's monitor until a notifyAll reports that the animation, the
 * falling effect or a skipped gift is finished. Ids 80000, 80001 and 80003 load Lottie data from
 * app assets and 80004 drives a FallingView, so none of them needs a download. Both threads start
 * when the class is first initialized, and the shared view fields hold whatever the most recent
 * enqueue call passed.
 */
package cn.welvonia.utils;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.welvonia.Sheng;
import cn.welvonia.domain.BlindFullAnimDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.FileCallback;
import cn.welvonia.httputils.request.GetRequest;
import cn.welvonia.widget.fallingview.FallingView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 全屏礼物工具
 *
 */

public class FullGiftUtil {

    /**
     * Root of the gift cache. It is evaluated during class initialization, so Sheng.getInstance()
     * must already return a usable instance the first time this class is touched. Downloaded zips
     * are written here as <giftId>.zip and unpacked into subfolders named by getGiftDir.
     */
    public static final String giftCacheDir = Sheng.getInstance().getCacheDir() + "/gift/";
    /**
     * Intake queue, filled by the enqueue methods and drained by sGiftThread. Its default capacity
     * is Integer.MAX_VALUE, so put() and putFirst() only block when that many items are waiting.
     * Its monitor is also the wait/notify lock that parks sGiftThread until a download and unzip
     * finish.
     */
    public static LinkedBlockingDeque<GiftDomain> sGiftDeque = new LinkedBlockingDeque<>();
    /**
     * Ready-to-play queue: each item here either had data.json on disk when it was forwarded or
     * uses one of the four built-in ids. sGiftNewThread drains it one item at a time and uses this
     * object's monitor to hold the next gift until the current one signals that it is done.
     */
    public static LinkedBlockingQueue<GiftDomain> sGiftNewQueue = new LinkedBlockingQueue<>();

    /**
     * Loop flag for both worker threads. Each thread checks it once per item, and because take()
     * blocks, clearing it takes effect only after the next item arrives.
     */
    public static boolean running = true;
    public static Thread sGiftThread;
    public static Thread sGiftNewThread;
    /**
     * Bound to the main Looper, so the playback posted by sGiftNewThread runs on the UI thread
     * whichever thread posts it.
     */
    public static Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared views are written by the enqueue methods and read on the main thread when a gift
     * plays. The last caller's view wins, including for gifts that were queued before that call.
     */
    public static LottieAnimationView sLottieAnimationView;
    public static TextView sNicknameTextView; // 显示玩家昵称
    /**
     * Used only by the 80004 falling-image branch. It is set by enqueueFallingGift and checked for
     * null before that branch runs.
     */
    public static FallingView sFallingView;
    /**
     * One client reused by sGiftThread for every gift zip. Calls go out asynchronously through
     * enqueue, and sGiftThread then waits for the callback.
     */
    public static final OkHttpClient sOkHttpClient = new OkHttpClient();

    /**
     * One player shared by every downloaded gift that ships a data.mp3. Each new sound resets the
     * player first, so it replaces any sound still playing.
     */
    private static MediaPlayer mediaPlayer = new MediaPlayer();

    static  {
        // This static block runs before the worker threads are built below, because static
        // initializers execute in textual order.
        mediaPlayer.setLooping(false);
    }

    /**
     * 预加载
     *
     *
     * @param context 上下文
     * @param gifts 要预加载的礼物资源列表
     */
    public static final void preloadGifts(Context context, final List<GiftDomain> gifts) throws IllegalArgumentException {

        // A null list is ignored, and an empty list leaves the loop with nothing to do.
        if (gifts == null) {
            return;
        }

        for (GiftDomain gift : gifts) {

            // url2 is the zip address. preloadGifts, sGiftThread and getGiftDir all key their work
            // on it.
            final String giftUri = gift.getUrl2();

            // Only gifts whose url2 is a non-empty .zip address are preloaded. Any other gift is
            // skipped without error.
            if (TextUtils.isEmpty(giftUri) || !giftUri.endsWith(".zip")) {
                continue;
            }

            // This must match getGiftDir exactly, because the player looks for data.json in that
            // folder. For giftId 123 it is giftCacheDir + "123" + the md5Sixteen value of url2 +
            // "/". Changing only one of the two places makes preloaded gifts look missing and
            // causes sGiftThread to download them again.
            String cachePath = giftCacheDir + gift.getGiftId() + MD5Utils.md5Sixteen(gift.getUrl2()) + "/";

            File localGiftFile = new File(cachePath + "data.json");

            if (localGiftFile.exists()) { // 已经下载过,跳过
                continue;
            }

            String httpUrl = giftUri;
            if (TextUtils.isEmpty(httpUrl)) {
                continue;
            }

            try {
                // The body is saved by FileCallback as giftCacheDir/<giftId>.zip, the same zip
                // path that sGiftThread writes. The request is tagged with the caller's context.
                GetRequest getRequest = OkHttpUtils.get(httpUrl);
                getRequest.tag(context)
                        .execute(new FileCallback(giftCacheDir, gift.getGiftId() + ".zip") {
                            @Override
                            public void onResponse(boolean isFromCache, File file, Request request, @Nullable Response response) {
                                handleDownloaded(isFromCache, file, request, response);
                            }

                            @Override
                            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                            }

                            // A returned file with a non-empty path counts as success. The unzip
                            // then reads the fixed <giftId>.zip path rather than the returned
                            // File, and unpacks it into the folder the player will search.
                            public void handleDownloaded(boolean isFromCache, File file, Request request, @Nullable Response response) {
                                if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())) {
                                    unzipGiftFile(cachePath, giftCacheDir + gift.getGiftId() + ".zip");
                                }
                            }

                            // Download errors are ignored here. The gift stays unloaded, and
                            // sGiftThread downloads it later if the gift is enqueued with the same
                            // zip url2.
                            @Override
                            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

                            }
                        });
            } catch (Exception e) {
                // A failure while building or starting one request is logged, and the loop goes on
                // with the remaining gifts.
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues one gift from the map for playback and records the Lottie and nickname views used at
     * play time. Ids 80000 and 80003 ignore any map entry and are rebuilt holding only the id and
     * blindFullAnimDomain, because their animation data comes from assets; they still need a
     * non-null map. An id missing from the map makes get() return null, and the gift is silently
     * dropped. Example: gifts = {} with giftId 80003 is still enqueued, while gifts = null
     * enqueues nothing.
     */
    public static final void enqueueGift(LottieAnimationView lottieAnimationView, Map<Long, GiftDomain> gifts, long giftId, BlindFullAnimDomain blindFullAnimDomain, TextView nicknameTextView) {

        sLottieAnimationView = lottieAnimationView;
        sNicknameTextView = nicknameTextView;

        if (gifts != null) {
            GiftDomain currentGiftDomain = gifts.get(giftId);

            if (80000L == giftId || 80003L == giftId) {
                currentGiftDomain = new GiftDomain();
                currentGiftDomain.setGiftId(giftId);
                currentGiftDomain.setBlindFullAnimDomain(blindFullAnimDomain);
            }

            if (currentGiftDomain != null) {
                try {
                    // The gift is appended at the tail, so it plays after everything already
                    // waiting, including an 80004 falling gift.
                    sGiftDeque.put(currentGiftDomain);
                    Log.debugTagged("dev_user", "addQueue() sGiftQueue.put(currentGiftDomain)");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     *  把 voice_want_you 动画插到队首
     *
     */
    public static final void enqueueWantYou(LottieAnimationView lottieAnimationView) {
        // Puts a bare 80001 gift at the head of sGiftDeque, so sGiftThread takes it next. It goes
        // ahead of gifts still waiting there, but not ahead of one already forwarded to
        // sGiftNewQueue or currently playing. Only the Lottie view is replaced; 80001 playback
        // never reads the nickname view.
        sLottieAnimationView = lottieAnimationView;
        GiftDomain wantYouGift = new GiftDomain();
        wantYouGift.setGiftId(80001L);

        try {
            sGiftDeque.putFirst(wantYouGift);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a falling-image effect under id 80004. giftName carries the image URI, and amount is
     * later passed unchanged as the second argument of FallingView.startFalling. The effect joins
     * the tail of sGiftDeque, so it waits its turn and never overlaps a Lottie gift.
     */
    public static final void enqueueFallingGift(FallingView fallingView, String giftUri, int amount) {

        sFallingView = fallingView;

        GiftDomain giftDomain = new GiftDomain();
        giftDomain.setGiftId(80004L);
        giftDomain.setGiftName(giftUri);
        giftDomain.setAmount(amount);

        try {
            sGiftDeque.put(giftDomain);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    static {

        // Download stage. For each gift it either forwards it straight away or starts an
        // asynchronous download and parks on sGiftDeque's monitor until the callback signals. As a
        // result, at most one download and unzip runs at a time from this thread.
        sGiftThread = new Thread(new Runnable() {

            @Override
            public void run() {

                while (running) {

                    try {
                        // take() blocks while the intake is empty, so this thread idles without
                        // polling.
                        final GiftDomain giftDomain = sGiftDeque.take();
                        // The path is computed for built-in ids too, from whatever url2 they
                        // carry. Whether that file exists does not matter for them, because they
                        // are forwarded anyway.
                        final File giftDataFile = new File(getGiftDataPath(giftDomain));

                        // 判断数据文件是否存在，不存在且不是内置动画则下载
                        boolean notLocal = false;

                        // A gift skips the download when its data.json already exists or its id is
                        // one of 80000, 80001, 80003 or 80004. Every other gift has to be fetched
                        // first.
                        if (!giftDataFile.exists() && 80000L != giftDomain.getGiftId() && 80001L != giftDomain.getGiftId() && 80003L != giftDomain.getGiftId() && 80004L != giftDomain.getGiftId()) {
                            // 下载
                            notLocal = true;
                        } else {
                            // 直接放到队列等待消费
                            sGiftNewQueue.put(giftDomain); // 把一个礼物放到播放列表里面去
                        }

                        if (notLocal) {

                            final String giftZipUri = giftDomain.getUrl2();

                            // A gift that needs a download but whose url2 is empty or not a .zip
                            // is neither downloaded nor forwarded. It is dropped and never plays.
                            if (!TextUtils.isEmpty(giftZipUri) && giftZipUri.endsWith(".zip")) {

                                String httpUrl = giftZipUri;

                                final Request request = new Request.Builder()
                                        .url(httpUrl)
                                        .build();

                                // The monitor is taken before the call is enqueued and held until
                                // the wait() below. Every synchronized notifyAll in the callback
                                // therefore blocks until this thread is actually waiting, so no
                                // signal is lost even when the response arrives immediately.
                                synchronized (sGiftDeque) {
                                sOkHttpClient.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        synchronized (sGiftDeque) {
                                            // On a network failure the waiting thread is released.
                                            // The gift is dropped without a retry and the loop
                                            // moves on to the next item.
                                            sGiftDeque.notifyAll();
                                        }
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        InputStream inputStream = null;
                                        FileOutputStream fileOutputStream = null;
                                        try {
                                            byte[] buffer = new byte[2048]; // 缓冲数组

                                            int length;//字节长度

                                            long current = 0;

                                            String tempGiftPath = giftCacheDir;

                                            // A non-2xx status becomes an IOException, so the
                                            // outer catch releases sGiftThread and the gift is
                                            // dropped.
                                            if (!response.isSuccessful()) {
                                                throw new IOException("HTTP " + response.code());
                                            }

                                            // The body is streamed straight to disk in 2048-byte
                                            // chunks rather than loaded into memory.
                                            inputStream = response.body().byteStream();//获取下载输入流

                                            // OkHttp returns -1 here when the server sends no
                                            // Content-Length.
                                            long total = response.body().contentLength();//获取文件大小

                                            // Written to giftCacheDir/<giftId>.zip, replacing any
                                            // earlier zip for the same id, whatever its url2.
                                            File file = new File(tempGiftPath, giftDomain.getGiftId() + ".zip");//创建文件

                                            fileOutputStream = new FileOutputStream(file);//创建文件输出流

                                            int progress = 0;

                                            // read() returns -1 at the end of the body. Each chunk
                                            // is written with its real length, because the last
                                            // chunk is usually shorter than the buffer.
                                            while ((length = inputStream.read(buffer)) != -1) {

                                                fileOutputStream.write(buffer, 0, length);

                                                current += length;

                                                // Percent of bytes received. For current 512 and
                                                // total 2048 it gives (512 / 2048) * 100 = 25.
                                                progress = (int) ((current * 1.0f / total) * 100);

                                            }

                                            // Flushed before the zip is opened for unpacking, so
                                            // the unzip sees every written byte.
                                            fileOutputStream.flush();

                                            final String filePath = giftCacheDir + giftDomain.getGiftId() + ".zip";

                                            // The unzip target is the per-gift folder from
                                            // getGiftDir, the same folder the player reads
                                            // data.json, images and data.mp3 from.
                                            final String dist = getGiftDir(giftDomain);

                                            File zipFile = new File(filePath);

                                            // At this point sGiftThread is parked in its wait, so
                                            // its monitor is free and this callback thread takes
                                            // it. The main-thread handler below cannot enter its
                                            // own synchronized block to notify until this thread
                                            // also waits, which keeps the completion signal from
                                            // being lost.
                                            synchronized (sGiftDeque) {

                                                try {

                                                    // The completion handler is created on the main
                                                    // Looper, so the MSG_COMPLETED branch runs on the UI
                                                    // thread.
                                                    UnZipUtil.unzip(zipFile, dist, new Handler(Looper.getMainLooper(), new Handler.Callback() {
                                                        @Override
                                                        public boolean handleMessage(Message msg) {

                                                            switch (msg.what) {

                                                                case UnZipUtil.MSG_COMPLETED: // 解压完成
                                                                    Log.debugTagged("dev_user", "sGiftThread unZip COMPLETED");

                                                                    try {
                                                                        // The gift is forwarded only after MSG_COMPLETED, so
                                                                        // the player never receives a gift whose files are
                                                                        // half extracted. sGiftNewQueue has capacity
                                                                        // Integer.MAX_VALUE, so this put() does not stall
                                                                        // the main thread.
                                                                        sGiftNewQueue.put(giftDomain); // 解压完了，直接把礼物放到播放礼物队列中
                                                                    } catch (InterruptedException e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                    synchronized (sGiftDeque) {
                                                                        // notifyAll wakes both waiters on sGiftDeque: this
                                                                        // callback thread parked after the unzip call, and
                                                                        // sGiftThread. The latter then loops back to take
                                                                        // the next intake item.
                                                                        sGiftDeque.notifyAll();
                                                                    }
                                                                    break;
                                                                case UnZipUtil.MSG_PROGRESS:
                                                                    msg.getData();
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            // Returning false lets the Handler's own
                                                            // handleMessage run after this callback.
                                                            return false;
                                                        }
                                                    }), true, false);

                                                    sGiftDeque.wait(); // 预防还没解压完成就去下一个下载

                                                } catch (Exception e) {
                                                    // If the unzip call or the wait throws, both waiters
                                                    // are released and the gift is not forwarded.
                                                    e.printStackTrace();
                                                    synchronized (sGiftDeque) {
                                                        sGiftDeque.notifyAll();
                                                    }
                                                }
                                            }

                                        } catch (Exception e) {
                                            // Any failure while reading or writing the body
                                            // releases sGiftThread, and the gift is dropped.
                                            synchronized (sGiftDeque) {
                                                sGiftDeque.notifyAll();
                                            }
                                        } finally {
                                            // Both streams are closed here on every path. Each
                                            // close is guarded, because a failed status check
                                            // leaves both of them null.
                                            if (inputStream != null) {
                                                try {
                                                    inputStream.close();
                                                } catch (IOException e) {
                                                }
                                            }
                                            if (fileOutputStream != null) {
                                                try {
                                                    fileOutputStream.close();
                                                } catch (IOException e) {
                                                }
                                            }
                                        }
                                    }
                                });

                                    // Only a notifyAll from the callback releases this wait: on
                                    // failure, on an error, on an unzip exception or on
                                    // MSG_COMPLETED. Until one of these runs, this thread
                                    // downloads and forwards nothing else.
                                    sGiftDeque.wait();
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Play stage. It takes one ready gift, hands its playback to the main thread and then
        // blocks, as the comment before its wait describes.
        sGiftNewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {

                    try {
                        // take() blocks until sGiftThread, or the unzip handler, forwards a gift.
                        final GiftDomain giftDomain = sGiftNewQueue.take();
                        synchronized (sGiftNewQueue) {
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Folder of the unpacked gift. Only the generic branch uses it, to
                                // look for data.mp3.
                                final String dist = getGiftDir(giftDomain);

                                String giftDataFilePath = getGiftDataPath(giftDomain);

                                File giftDataFile = new File(giftDataFilePath);

                                // This runs on the main thread, separately from the forwarding
                                // decision. A non-built-in gift whose data.json cannot be found
                                // here is skipped, and the player thread is released.
                                if (!giftDataFile.exists() && 80000L != giftDomain.getGiftId() && 80001L != giftDomain.getGiftId() && 80003L != giftDomain.getGiftId() && 80004L != giftDomain.getGiftId()) {
                                    synchronized (sGiftNewQueue) {
                                        sGiftNewQueue.notifyAll();
                                    }
                                    return;
                                }

                                InputStream inputStream = null;
                                try {
                                    // For built-in ids this open usually fails, because their data
                                    // lives in assets. The catch releases the player only for
                                    // other ids; those ids then return at the null check further
                                    // down.
                                    inputStream = new FileInputStream(new File(giftDataFilePath));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    // Built-in ids fall through quietly here, because their stream
                                    // is opened from assets just below.
                                    if (80000L == giftDomain.getGiftId() || 80001L == giftDomain.getGiftId() || 80003L == giftDomain.getGiftId() || 80004L == giftDomain.getGiftId()) {
                                        // assets
                                    } else {
                                        synchronized (sGiftNewQueue) {
                                            sGiftNewQueue.notifyAll();
                                        }
                                    }
                                }

                                // 80000, 80001 and 80003 read data.json from their own asset
                                // folders, replacing any stream opened from the cache. If an asset
                                // cannot be opened, the player is released in that catch.
                                if (80000L == giftDomain.getGiftId()) {
                                    try {
                                        inputStream = Sheng.getInstance().getAssets().open("full_cannon/data.json");
                                    } catch (IOException e) {
                                        // 这里加载里面发生错误
                                        e.printStackTrace();
                                        synchronized (sGiftNewQueue) {
                                            sGiftNewQueue.notifyAll();
                                        }
                                    }
                                } else if (80001L == giftDomain.getGiftId()) {
                                    try {
                                        inputStream = Sheng.getInstance().getAssets().open("voice_want_you/data.json");
                                    } catch (IOException e) {
                                        // 这里加载里面发生错误
                                        e.printStackTrace();
                                        synchronized (sGiftNewQueue) {
                                            sGiftNewQueue.notifyAll();
                                        }
                                    }
                                } else if (80003L == giftDomain.getGiftId()) {
                                    try {
                                        inputStream = Sheng.getInstance().getAssets().open("voice_success/data.json");
                                    } catch (IOException e) {
                                        // 这里加载里面发生错误
                                        e.printStackTrace();
                                        synchronized (sGiftNewQueue) {
                                            sGiftNewQueue.notifyAll();
                                        }
                                    }
                                }

                                // A missing data stream means there is nothing to play. The
                                // exception is 80004, which needs no JSON and goes on with a null
                                // stream.
                                if (inputStream == null && 80004L != giftDomain.getGiftId()) {
                                    synchronized (sGiftNewQueue) {
                                        sGiftNewQueue.notifyAll();
                                        return;
                                    }
                                } else {
                                    // 没有可用的动画控件则跳过
                                    if (sLottieAnimationView == null && 80004L != giftDomain.getGiftId()) {
                                        synchronized (sGiftNewQueue) {
                                            closeQuietly(inputStream);
                                            sGiftNewQueue.notifyAll();
                                            return;
                                        }
                                    } else if (sFallingView == null && 80004L == giftDomain.getGiftId()) {
                                        synchronized (sGiftNewQueue) {
                                            sGiftNewQueue.notifyAll();
                                            return;
                                        }
                                    }

                                    // Only the generic branch reads images from this folder.
                                    final String imagesDir = getGiftImagesDir(giftDomain);

                                    // 按礼物类型播放
                                    if (80000L == giftDomain.getGiftId()) {
                                        // 80000 needs the BlindFullAnimDomain passed to
                                        // enqueueGift, for its two profile images and two
                                        // nicknames. Without it the gift is skipped.
                                        final BlindFullAnimDomain blindFullAnimDomain = giftDomain.getBlindFullAnimDomain();
                                        if (blindFullAnimDomain == null) {
                                            synchronized (sGiftNewQueue) {
                                                closeQuietly(inputStream);
                                                sGiftNewQueue.notifyAll();
                                                return;
                                            }
                                        }
                                        // Copied into a final local because inputStream is
                                        // reassigned above, and Java lets anonymous classes
                                        // capture only final or effectively final locals.
                                        final InputStream dataStream = inputStream;
                                        // The two profile images load one after the other: the
                                        // second starts only when the first is ready, and the
                                        // animation only after both. Either failure closes the
                                        // data stream and releases the player without playing
                                        // anything.
                                        ImageLoader.getInstance().loadSizedBitmap(Sheng.getInstance(), blindFullAnimDomain.getProFilePath1(), 0, new ImageLoader.LoadBitmapListener() {
                                            @Override
                                            public void onLoadStarted() {

                                            }

                                            @Override
                                            public void onResourceReady(final Bitmap firstAvatar) {

                                                ImageLoader.getInstance().loadSizedBitmap(Sheng.getInstance(), blindFullAnimDomain.getProFilePath2(), 0, new ImageLoader.LoadBitmapListener() {
                                                    @Override
                                                    public void onLoadStarted() {

                                                    }

                                                    @Override
                                                    public void onResourceReady(final Bitmap secondAvatar) {

                                                        // Lottie fetches each image asset through this
                                                        // delegate. img_5.png and img_6.png are replaced by
                                                        // the two loaded profile bitmaps; every other image
                                                        // is decoded from full_cannon/images in assets, and
                                                        // an asset that cannot be read yields null for that
                                                        // image.
                                                        sLottieAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                                                            @Override
                                                            public Bitmap fetchBitmap(LottieImageAsset asset) {
                                                                final String fileName = asset.getFileName();

                                                                if (fileName != null) {

                                                                    if ("img_5.png".equals(fileName)) {
                                                                        return firstAvatar; // 头像1
                                                                    } else if ("img_6.png".equals(fileName)) {
                                                                        return secondAvatar; // 头像2
                                                                    }
                                                                }

                                                                Bitmap bmp = null;
                                                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                                                opts.inScaled = true;
                                                                opts.inDensity = 160;
                                                                try {
                                                                    InputStream assetStream = Sheng.getInstance().getAssets().open("full_cannon/images/" + asset.getFileName());
                                                                    bmp = BitmapFactory.decodeStream(assetStream);
                                                                    closeQuietly(assetStream);
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                    return null;
                                                                }
                                                                return bmp;
                                                            }
                                                        });

                                                        // The composition is parsed from the asset
                                                        // data.json. The view is shown, configured and
                                                        // started only inside this callback, so nothing
                                                        // appears until parsing has produced a composition.
                                                        LottieComposition.Factory.fromInputStream(Sheng.getInstance(), dataStream, new OnCompositionLoadedListener() {
                                                            @Override
                                                            public void onCompositionLoaded(LottieComposition composition) {

                                                                try {

                                                                    sLottieAnimationView.setVisibility(View.VISIBLE);

                                                                    sLottieAnimationView.setComposition(composition);

                                                                    // A new listener is added for each play, which is
                                                                    // why onAnimationEnd removes itself. A listener left
                                                                    // on this shared view would run again for later
                                                                    // gifts, rewriting the nickname text and sending
                                                                    // extra notifies.
                                                                    sLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {

                                                                            try {

                                                                                String nickname2 = blindFullAnimDomain.getNickname2();
                                                                                String nickname1 = blindFullAnimDomain.getNickname1();

                                                                                // Nickname text is set when the animation starts, so
                                                                                // it appears together with the first frame. Any
                                                                                // failure here is swallowed, and the animation plays
                                                                                // without names.
                                                                                TextPaint paint = sNicknameTextView.getPaint();
                                                                                WindowManager wm = (WindowManager) sLottieAnimationView.getContext().getSystemService(Context.WINDOW_SERVICE);

                                                                                int width = wm.getDefaultDisplay().getWidth();

                                                                                // Each nickname gets half of the screen width left
                                                                                // after a 150 dp margin and the " & " separator.
                                                                                // Example: a 1080 px width, 150 dp converted to 450
                                                                                // px and a 30 px separator give (int) (1080 - 450 -
                                                                                // 30) / 2 = 300 px per name. A longer name is cut
                                                                                // with an ellipsis at its end.
                                                                                int maxW = (int) (width - DensityUtil.dipToPx(sLottieAnimationView.getContext(), 150) - paint.measureText(" & ")) / 2;

                                                                                nickname2 = TextUtils.ellipsize(nickname2, paint, maxW, TextUtils.TruncateAt.END).toString();

                                                                                nickname1 = TextUtils.ellipsize(nickname1, paint, maxW, TextUtils.TruncateAt.END).toString();

                                                                                // The second nickname is shown first, then the first
                                                                                // one.
                                                                                sNicknameTextView.setText(nickname2 + " & " + nickname1);
                                                                                sNicknameTextView.setVisibility(View.VISIBLE);

                                                                            } catch (Exception e) {

                                                                            }

                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            Log.debugTagged("dev_user",
                                                                                    "onAnimationEnd()");
                                                                            // The view and nickname are hidden and the player
                                                                            // released inside the sGiftNewQueue monitor, which
                                                                            // notifyAll requires.
                                                                            if (sLottieAnimationView != null) {
                                                                                synchronized (sGiftNewQueue) {

                                                                                    sLottieAnimationView.setVisibility(View
                                                                                            .GONE);

                                                                                    if (sNicknameTextView != null) {
                                                                                        sNicknameTextView.setVisibility(
                                                                                                View.GONE);
                                                                                    }

                                                                                    // Detaching this listener keeps later gifts on the
                                                                                    // same view from running this gift's start and end
                                                                                    // code.
                                                                                    sLottieAnimationView.removeAnimatorListener(this);
                                                                                    sGiftNewQueue.notifyAll();
                                                                                }
                                                                            }

                                                                        }

                                                                        @Override
                                                                        public void onAnimationCancel(Animator animation) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationRepeat(Animator animation) {

                                                                        }
                                                                    });

                                                                    // Stops whatever is still running on the shared view
                                                                    // before the new composition is played.
                                                                    sLottieAnimationView.cancelAnimation();

                                                                    sLottieAnimationView.isAnimating();

                                                                    sLottieAnimationView.playAnimation();

                                                                    Log.debugTagged("dev_user",
                                                                            "LottieAnimationView.playAnimation()");

                                                                } catch (Exception e) {
                                                                    // Any failure while setting up playback releases the
                                                                    // player, so the queue keeps moving.
                                                                    synchronized (sGiftNewQueue) {
                                                                        sGiftNewQueue.notifyAll();
                                                                    }
                                                                }
                                                                ;
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onLoadFailed() {
                                                        synchronized (sGiftNewQueue) {
                                                            // Closes the unused data stream, because this gift
                                                            // returns without parsing it.
                                                            closeQuietly(dataStream);
                                                            sGiftNewQueue.notifyAll();
                                                            return;
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onLoadFailed() {
                                                synchronized (sGiftNewQueue) {
                                                    closeQuietly(dataStream);
                                                    sGiftNewQueue.notifyAll();
                                                    return;
                                                }
                                            }
                                        });
                                    } else if (80001L == giftDomain.getGiftId()) {
                                        // 80001 uses only bundled art: every image is decoded from
                                        // voice_want_you/images in assets, and no nickname text is
                                        // shown.
                                        sLottieAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                                            @Override
                                            public Bitmap fetchBitmap(LottieImageAsset asset) {

                                                Bitmap bmp = null;
                                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                                opts.inScaled = true;
                                                opts.inDensity = 160;
                                                try {
                                                    InputStream assetStream = Sheng.getInstance().getAssets().open("voice_want_you/images/" + asset.getFileName());
                                                    bmp = BitmapFactory.decodeStream(assetStream);
                                                    closeQuietly(assetStream);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    return null;
                                                }

                                                return bmp;
                                            }
                                        });
                                        // Parses the asset data.json. Playback setup happens only
                                        // in the loaded callback, as in the other Lottie branches.
                                        LottieComposition.Factory.fromInputStream(Sheng.getInstance(), inputStream, new OnCompositionLoadedListener() {
                                            @Override
                                            public void onCompositionLoaded(LottieComposition composition) {

                                                try {

                                                    sLottieAnimationView.setVisibility(View.VISIBLE);

                                                    sLottieAnimationView.setComposition(composition);

                                                    sLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            // Same hand-off as the other Lottie branches: hide
                                                            // the view, detach this listener and release the
                                                            // player.
                                                            if (sLottieAnimationView != null) {
                                                                synchronized (sGiftNewQueue) {

                                                                    sLottieAnimationView.setVisibility(View.GONE);

                                                                    sLottieAnimationView.removeAnimatorListener(this);
                                                                    sGiftNewQueue.notifyAll();
                                                                }
                                                            }

                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animation) {

                                                        }
                                                    });

                                                    sLottieAnimationView.cancelAnimation();

                                                    sLottieAnimationView.isAnimating();

                                                    sLottieAnimationView.playAnimation();

                                                } catch (Exception e) {
                                                    synchronized (sGiftNewQueue) {
                                                        sGiftNewQueue.notifyAll();
                                                    }
                                                }
                                                ;
                                            }
                                        });
                                    } else if (80003L == giftDomain.getGiftId()) {
                                        // 80003 follows the same flow as 80000, but with the
                                        // voice_success assets, img_3.png and img_4.png as the
                                        // profile image slots, and a 100 dp margin for the names.
                                        final BlindFullAnimDomain blindFullAnimDomain = giftDomain.getBlindFullAnimDomain();
                                        if (blindFullAnimDomain == null) {
                                            synchronized (sGiftNewQueue) {
                                                closeQuietly(inputStream);
                                                sGiftNewQueue.notifyAll();
                                                return;
                                            }
                                        }
                                        final InputStream dataStream = inputStream;
                                        ImageLoader.getInstance().loadSizedBitmap(Sheng.getInstance(), blindFullAnimDomain.getProFilePath1(), 0, new ImageLoader.LoadBitmapListener() {
                                            @Override
                                            public void onLoadStarted() {

                                            }

                                            @Override
                                            public void onResourceReady(final Bitmap firstAvatar) {

                                                ImageLoader.getInstance().loadSizedBitmap(Sheng.getInstance(), blindFullAnimDomain.getProFilePath2(), 0, new ImageLoader.LoadBitmapListener() {
                                                    @Override
                                                    public void onLoadStarted() {

                                                    }

                                                    @Override
                                                    public void onResourceReady(final Bitmap secondAvatar) {

                                                        // img_3.png and img_4.png get the profile bitmaps;
                                                        // every other image comes from voice_success/images
                                                        // in assets.
                                                        sLottieAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                                                            @Override
                                                            public Bitmap fetchBitmap(LottieImageAsset asset) {
                                                                final String fileName = asset.getFileName();

                                                                if (fileName != null) {

                                                                    if ("img_3.png".equals(fileName)) {
                                                                        return firstAvatar; // 头像1
                                                                    } else if ("img_4.png".equals(fileName)) {
                                                                        return secondAvatar; // 头像2
                                                                    }

                                                                }

                                                                Bitmap bmp = null;
                                                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                                                opts.inScaled = true;
                                                                opts.inDensity = 160;
                                                                try {
                                                                    InputStream assetStream = Sheng.getInstance().getAssets().open("voice_success/images/" + asset.getFileName());
                                                                    bmp = BitmapFactory.decodeStream(assetStream);
                                                                    closeQuietly(assetStream);
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                    return null;
                                                                }
                                                                return bmp;
                                                            }
                                                        });

                                                        LottieComposition.Factory.fromInputStream(Sheng.getInstance(), dataStream, new OnCompositionLoadedListener() {
                                                            @Override
                                                            public void onCompositionLoaded(LottieComposition composition) {

                                                                try {

                                                                    sLottieAnimationView.setVisibility(View.VISIBLE);

                                                                    sLottieAnimationView.setComposition(composition);

                                                                    sLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {

                                                                            try {

                                                                                String nickname2 = blindFullAnimDomain.getNickname2();
                                                                                String nickname1 = blindFullAnimDomain.getNickname1();

                                                                                TextPaint paint = sNicknameTextView.getPaint();
                                                                                WindowManager wm = (WindowManager) sLottieAnimationView.getContext().getSystemService(Context.WINDOW_SERVICE);

                                                                                int width = wm.getDefaultDisplay().getWidth();

                                                                                // The smaller margin leaves more room for each name
                                                                                // than in 80000. With a 1080 px width, 100 dp
                                                                                // converted to 300 px and a 30 px separator, (int)
                                                                                // (1080 - 300 - 30) / 2 = 375 px per name.
                                                                                int maxW = (int) (width - DensityUtil.dipToPx(sLottieAnimationView.getContext(), 100) - paint.measureText(" & ")) / 2;

                                                                                nickname2 = TextUtils.ellipsize(nickname2, paint, maxW, TextUtils.TruncateAt.END).toString();

                                                                                nickname1 = TextUtils.ellipsize(nickname1, paint, maxW, TextUtils.TruncateAt.END).toString();

                                                                                sNicknameTextView.setText(nickname2 + " & " + nickname1);
                                                                                sNicknameTextView.setVisibility(View.VISIBLE);

                                                                            } catch (Exception e) {

                                                                            }

                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            Log.debugTagged("dev_user",
                                                                                    "onAnimationEnd()");
                                                                            if (sLottieAnimationView != null) {
                                                                                // As in 80000, both the animation view and the
                                                                                // nickname view are hidden before the player is
                                                                                // released.
                                                                                synchronized (sGiftNewQueue) {

                                                                                    sLottieAnimationView.setVisibility(View
                                                                                            .GONE);

                                                                                    if (sNicknameTextView != null) {
                                                                                        sNicknameTextView.setVisibility(
                                                                                                View.GONE);
                                                                                    }

                                                                                    sLottieAnimationView.removeAnimatorListener(this);
                                                                                    sGiftNewQueue.notifyAll();
                                                                                }
                                                                            }

                                                                        }

                                                                        @Override
                                                                        public void onAnimationCancel(Animator animation) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationRepeat(Animator animation) {

                                                                        }
                                                                    });

                                                                    sLottieAnimationView.cancelAnimation();

                                                                    sLottieAnimationView.isAnimating();

                                                                    sLottieAnimationView.playAnimation();

                                                                    Log.debugTagged("dev_user",
                                                                            "LottieAnimationView.playAnimation()");

                                                                } catch (Exception e) {
                                                                    synchronized (sGiftNewQueue) {
                                                                        sGiftNewQueue.notifyAll();
                                                                    }
                                                                }
                                                                ;
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onLoadFailed() {
                                                        synchronized (sGiftNewQueue) {
                                                            closeQuietly(dataStream);
                                                            sGiftNewQueue.notifyAll();
                                                            return;
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onLoadFailed() {
                                                synchronized (sGiftNewQueue) {
                                                    closeQuietly(dataStream);
                                                    sGiftNewQueue.notifyAll();
                                                    return;
                                                }
                                            }
                                        });
                                    } else if (80004L == giftDomain.getGiftId()) { // 落雪飘落礼物

                                        // The falling image is loaded from the URI kept in
                                        // giftName. A null bitmap or a failed load skips the
                                        // effect and releases the player.
                                        ImageLoader.getInstance().loadBitmap(Sheng.getInstance(), giftDomain.getGiftName(), 0, new ImageLoader.LoadBitmapListener() {
                                            @Override
                                            public void onLoadStarted() {

                                            }

                                            @Override
                                            public void onResourceReady(Bitmap bitmap) {
                                                if (bitmap != null) {

                                                    // Flakes are built from the loaded bitmap, and the
                                                    // amount from enqueueFallingGift is passed through
                                                    // unchanged.
                                                    sFallingView.startFalling(sFallingView.createFlakes(bitmap), giftDomain.getAmount());

                                                    sFallingView.setVisibility(View.VISIBLE);

                                                    // The falling effect has no end event, so a timer
                                                    // ends it. After 5500 ms, that is 5.5 seconds, the
                                                    // view is hidden, the falling is stopped and the
                                                    // player is released.
                                                    sFallingView.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            sFallingView.setVisibility(View.GONE);
                                                            sFallingView.stopFalling();
                                                            synchronized (sGiftNewQueue) {
                                                                sGiftNewQueue.notifyAll();
                                                            }
                                                        }
                                                    }, 5500);
                                                } else {
                                                    synchronized (sGiftNewQueue) {
                                                        sGiftNewQueue.notifyAll();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onLoadFailed() {
                                                synchronized (sGiftNewQueue) {
                                                    sGiftNewQueue.notifyAll();
                                                }
                                            }
                                        });

                                    } else {
                                        // A downloaded gift reads every image named by its
                                        // animation from the unpacked images folder, using these
                                        // decode options. decodeFile returns null when a file is
                                        // missing, so that image is just left empty.
                                        sLottieAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                                            @Override
                                            public Bitmap fetchBitmap(LottieImageAsset asset) {

                                                Bitmap bmp = null;
                                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                                opts.inScaled = true;
                                                opts.inDensity = 160;
                                                bmp = BitmapFactory.decodeFile(imagesDir + File.separator + asset.getFileName(), opts);
                                                return bmp;
                                            }
                                        });
                                        // inputStream here is the cached data.json opened above;
                                        // it is never null at this point, because the null check
                                        // has already returned.
                                        LottieComposition.Factory.fromInputStream(Sheng.getInstance(), inputStream, new OnCompositionLoadedListener() {
                                            @Override
                                            public void onCompositionLoaded(LottieComposition composition) {

                                                try {

                                                    sLottieAnimationView.setVisibility(View.VISIBLE);

                                                    sLottieAnimationView.setComposition(composition);

                                                    sLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {

                                                            // 播放礼物声音

                                                            String audioPath = dist + File.separator + "data.mp3";
                                                            // Sound is optional: it plays only when the unpacked
                                                            // folder holds data.mp3, and it starts together with
                                                            // the animation. reset() returns the shared player
                                                            // to the idle state that setDataSource requires, and
                                                            // prepare() loads the file synchronously on the main
                                                            // thread before start().
                                                            if (new File(audioPath).exists()) {
                                                                try {
                                                                    mediaPlayer.reset();
                                                                    mediaPlayer.setDataSource(audioPath);
                                                                    mediaPlayer.prepare();
                                                                    mediaPlayer.start();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            // Releases the player when the animation ends, after
                                                            // hiding the view and detaching this listener.
                                                            if (sLottieAnimationView != null) {
                                                                synchronized (sGiftNewQueue) {

                                                                    sLottieAnimationView.setVisibility(View.GONE);

                                                                    sLottieAnimationView.removeAnimatorListener(this);
                                                                    sGiftNewQueue.notifyAll();
                                                                }
                                                            }

                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animation) {

                                                        }
                                                    });

                                                    sLottieAnimationView.cancelAnimation();

                                                    sLottieAnimationView.isAnimating();

                                                    sLottieAnimationView.playAnimation();

                                                } catch (Exception e) {
                                                    synchronized (sGiftNewQueue) {
                                                        sGiftNewQueue.notifyAll();
                                                    }
                                                }
                                                ;
                                            }
                                        });
                                    }
                                    ;
                                }
                            }
                        });
                            // The player thread parks here after posting a gift to the main thread. It
                            // resumes only when some code calls notifyAll on sGiftNewQueue. The monitor
                            // is held from before the post, so no notify can arrive before this wait.
                            // This is what limits the screen to one animation at a time, so every exit
                            // path of the posted runnable must end in such a notify, or no further gift
                            // plays.
                            try {
                                Log.debugTagged("dev_user",
                                        "sGiftNewQueue end sGiftNewQueue.wait();");
                                sGiftNewQueue.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Reached only when take() is interrupted, since the inner wait has its
                        // own catch. The loop then goes back to take() while running stays true.
                        synchronized (sGiftNewQueue) {
                            sGiftNewQueue.notifyAll();
                            sLottieAnimationView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });

        // Both workers start as soon as the class initializes, which happens on first use of any
        // static member. Calling only preloadGifts therefore also starts them.
        sGiftThread.start();
        sGiftNewThread.start();

    }

    /**
     * Unpacks a preloaded zip into dist. Completion and progress messages are only logged, and
     * nothing is queued for playback.
     */
    private static final void unzipGiftFile(String dist, String filePath) {
        File zipFile = new File(filePath);
        try {
            // new Handler(callback) binds to the calling thread's Looper, so this must run on a
            // thread that has one. Otherwise the constructor throws, and the catch below logs it.
            UnZipUtil.unzip(zipFile, dist, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {

                        case UnZipUtil.MSG_COMPLETED: // 解压完成
                            Log.debugTagged("dev_user", "unGiftZipAndPlay COMPLETED");
                            break;

                        case UnZipUtil.MSG_PROGRESS:
                            msg.getData();
                            break;

                        default:
                            break;
                    }
                    return false;
                }
            }), true, false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.debugTagged("dev_user", "unGiftZipAndPlay Exception");
        }
    }

    /**
     * The cache folder is keyed by both the gift id and the md5Sixteen value of url2. A changed
     * url2 for the same id therefore gets a new folder and is downloaded again. preloadGifts
     * builds the same path by hand.
     */
    private static final String getGiftDir(GiftDomain giftDomain) {
        return giftCacheDir + giftDomain.getGiftId() + MD5Utils.md5Sixteen(giftDomain.getUrl2()) + "/";
    }

    /**
     * Closes a stream and ignores both null and close errors, for skip paths where a failed close
     * must not stop the queue.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The data.json inside the gift folder. Its presence decides whether sGiftThread downloads and
     * whether the player skips the gift.
     */
    private static final String getGiftDataPath(GiftDomain giftDomain) {
        return getGiftDir(giftDomain) + "data.json";
    }

    /**
     * Image folder read by the generic branch's delegate; every image name the animation asks for
     * is resolved against this path.
     */
    private static final String getGiftImagesDir(GiftDomain giftDomain) {
        return getGiftDir(giftDomain) + "images/";
    }
}
