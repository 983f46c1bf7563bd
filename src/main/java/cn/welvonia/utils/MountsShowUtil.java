/*
 * Plays queued mount shows one at a time. A worker thread started when the class loads takes each
 * entry from domainQueue and posts its playback to the main thread. On the main thread the entry's
 * image is loaded, its audio is started, and the image is drawn once as a frame sequence in the
 * bound animation view. The end of the animation, a failed load, or an exception while starting
 * the load sets showDone and calls notifyAll on domainQueue, which releases the worker to take the
 * next entry. bindViews must run before enqueue will accept entries, and release clears the bound
 * flag so the worker stops waiting between entries.
 */
package cn.welvonia.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.rastermill.FrameSequenceDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;

import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 坐骑展示工具类
 */
public class MountsShowUtil {


    /**
     * 播放列表
     */
    public static LinkedBlockingDeque<MountsShowDomain> domainQueue = new LinkedBlockingDeque<>();
    /**
     * 背景容器
     */
    public static RelativeLayout mountsContainer;
    /**
     * 封面预览图
     */
    public static ImageView previewImage;
    /**
     * 标题
     */
    public static TextView titleText;
    /**
     * 副标题
     */
    public static TextView subtitleText;
    /**
     * 动画视图
     */
    public static ImageView animationView;
    /**
     * Bound to the main looper, so the worker's posted runnables touch the views and the media
     * player on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared player is reused for every show, and it is set not to loop.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();

    static {
        mediaPlayer.setLooping(false);
    }

    /**
     * The worker loop checks this before each take; it starts true.
     */
    public static boolean running = true;
    /**
     * 视图已绑定时为 true，此时才入列，并在每次播放后等待结束
     */
    public static boolean viewsBound = false;
    /**
     * 依次取出队列并切换到主线程播放的线程
     */
    public static Thread workerThread;
    /**
     * Set when the current show has ended; guarded by domainQueue.
     */
    private static boolean showDone = false;

    /**
     * Routes the audio URL through VideoCacheUtil's proxy server and starts playback in onPrepared
     * once prepareAsync finishes. Any exception is printed and swallowed, so a failed audio never
     * blocks the animation or the worker.
     */
    private static void playAudio(String mAudioFilePath) {
        // Recreates the player if the field has been set to null.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            /*setDataSource：设置要播放的文件的路径*/
            mediaPlayer.stop();
            // reset returns the player to Idle whatever state the previous show left it in, which
            // setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            String proxyUrl = VideoCacheUtil.getHttpProxyCacheServer().getProxyUrl(mAudioFilePath);
            mediaPlayer.setDataSource(proxyUrl);

            mediaPlayer.prepareAsync();/*prepare/prepareAsync:准备一下,同步/异步    MediaPlayer进入Prepared状态，可以被播放。*/
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();/*开始播放*/
                }
            });
            // The completion listener is empty; a show ends when its animation finishes, not when
            // its audio does.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from stop are ignored, for example when the player has never been prepared.
     */
    private static void stopAudio() {
        try {
            mediaPlayer.stop();
        } catch (Exception e) {

        }

    }

    static {
        // Handles one entry per pass: it blocks on take, posts the playback, then waits for
        // showDone while views are bound.
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final MountsShowDomain domain = domainQueue.take();
                        // showDone is cleared before the post, so a done signal left over from the
                        // previous entry cannot end this wait early.
                        synchronized (domainQueue) {
                            showDone = false;
                        }
                        mainHandler.post(new Runnable() {// 切换到主线程
                            @Override
                            public void run() {
                                try {
                                    final String url = domain.imageUrl;
                                    // R.drawable.img_bg_default is passed to the loader along with
                                    // the image URL.
                                    ImageLoader.getInstance().loadDrawable(Sheng.getInstance(), url, R.drawable.img_bg_default,
                                            new ImageLoader.LoadDrawableListener() {
                                                @Override
                                                public void onResourceReady(android.graphics.drawable.Drawable resource) {
                                                    /*播放音频*/
                                                    playAudio(domain.audioUrl);

                                                    // The loaded resource must be a WebpDrawable; the frame
                                                    // sequence is built from its buffer.
                                                    WebpDrawable drawable = (WebpDrawable) resource;

                                                    // The WebP bytes are copied out of the drawable's
                                                    // buffer so FrameSequenceDrawable can decode them
                                                    // from a stream.
                                                    byte[] data = ByteBufferUtil.toBytes(drawable.getBuffer());
                                                    ByteArrayInputStream stream = new ByteArrayInputStream(data);
                                                    FrameSequenceDrawable fsDrawable = new FrameSequenceDrawable(stream);
                                                    fsDrawable.setLoopCount(1);
                                                    fsDrawable.setLoopBehavior(1);
                                                    // This listener is the normal end of a show: it
                                                    // hides the container, stops the audio and wakes the
                                                    // worker.
                                                    fsDrawable.setOnFinishedListener(new FrameSequenceDrawable.OnFinishedListener() {
                                                        @Override
                                                        public void onFinished(FrameSequenceDrawable drawable) {
                                                            mountsContainer.setVisibility(View.INVISIBLE);
                                                            stopAudio();
                                                            synchronized (domainQueue) {
                                                                showDone = true;
                                                                domainQueue.notifyAll();
                                                            }
                                                        }
                                                    });

                                                    // The container is made visible before the drawable
                                                    // is set, so the first frame appears inside a shown
                                                    // layout.
                                                    mountsContainer.setVisibility(View.VISIBLE);
                                                    animationView.setImageDrawable(fsDrawable);

                                                }

                                                @Override
                                                public void onLoadStarted() {

                                                }

                                                @Override
                                                public void onLoadFailed() {
                                                    // A failed load still signals done; otherwise the
                                                    // worker would wait forever on this entry.
                                                    synchronized (domainQueue) {
                                                        showDone = true;
                                                        domainQueue.notifyAll();
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    // Any exception thrown while starting the load also marks the
                                    // show done, so the queue keeps moving.
                                    synchronized (domainQueue) {
                                        showDone = true;
                                        domainQueue.notifyAll();
                                    }
                                }
                            }
                        });

                        // When views are not bound, the worker does not wait and goes straight on
                        // to the next take.
                        if (viewsBound) {
                            synchronized (domainQueue) {
                                // The loop guards against spurious wakeups. It also covers the
                                // case where the main thread set showDone before the worker got
                                // here, and it exits once release clears viewsBound.
                                while (viewsBound && !showDone) {
                                    domainQueue.wait();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including an interrupt during take or wait, wakes other
                        // waiters and the loop goes on.
                        synchronized (domainQueue) {
                            domainQueue.notifyAll();
                        }
                    }
                }
            }
        });
        // Started from the static initializer, so the thread runs as soon as the class is first
        // used.
        workerThread.start();
    }


    /**
     * 绑定预览图
     *
     * @param mountsContainer
     * @param previewImage
     * @param titleText
     * @param subtitleText
     * @param animationView
     */
    public static void bindViews(RelativeLayout mountsContainer, ImageView previewImage, TextView titleText, TextView subtitleText, ImageView animationView) {
        // Setting viewsBound to true turns on both enqueue and the per-item wait in the worker.
        MountsShowUtil.mountsContainer = mountsContainer;
        MountsShowUtil.previewImage = previewImage;
        MountsShowUtil.titleText = titleText;
        MountsShowUtil.subtitleText = subtitleText;
        MountsShowUtil.animationView = animationView;
        // Set last, after every view is stored, because enqueue and the worker's wait check only
        // this flag.
        MountsShowUtil.viewsBound = true;
    }

    /**
     * 入列
     */
    public static void enqueue(final MountsShowDomain domain) {
        // Below KitKat, enqueue does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Only entries still waiting in the queue are compared. An entry already taken by
                // the worker is no longer in the queue, so the same key can be queued again while
                // it plays. A null key on a queued entry throws, and the empty catch then drops
                // the new entry.
                for (MountsShowDomain temp : domainQueue) {
                    if (temp.key.equals(domain.key)) {
                        return;
                    }
                }
                // Entries are dropped while views are unbound.
                if (viewsBound) {
                    domainQueue.put(domain);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 释放资源
     */
    public static void release() {
        // Clearing the flag and then calling notifyAll lets a worker stuck waiting for showDone
        // leave its wait loop. The queue is not cleared, so the worker keeps taking any remaining
        // entries without waiting.
        viewsBound = false;
        stopAudio();
        synchronized (domainQueue) {
            domainQueue.notifyAll();
        }
    }

    /**
     * 坐骑展示领域
     */
    public class MountsShowDomain {
        String title;
        String key;
        String description;
        String imageUrl;
        String audioUrl;

        public MountsShowDomain(String title, String key, String description, String imageUrl, String audioUrl) {
            this.title = title;
            this.key = key;
            this.description = description;
            this.imageUrl = imageUrl;
            this.audioUrl = audioUrl;
        }
    }

}
