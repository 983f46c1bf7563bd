/*
 * Keeps one MediaPlayer at a time on the TextureView's surface. openVideo builds a fresh player
 * only when both a path and a live Surface exist, so setVideoPath and onSurfaceTextureAvailable
 * may arrive in either order. The prepared flag guards each call into the player, and
 * startWhenPrepared holds an early start() until the prepared listener runs; pause and stop cancel
 * that pending start. Player events are passed on to the optional MediaPlayerCallback. Video size
 * changes and view size changes both feed applyScale, which rewrites the view transform.
 * Destroying the surface releases the player and the Surface together.
 */
package cn.welvonia.widget.videolistplayer.videolist.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video (file path or URL) on a TextureView with a MediaPlayer, which it opens once both the
 * path and the surface are there; start() before the video is prepared starts it when prepared.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface MediaPlayerCallback {
        void onPrepared(MediaPlayer mp);

        void onCompletion(MediaPlayer mp);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        void onVideoSizeChanged(MediaPlayer mp, int width, int height);

        boolean onInfo(MediaPlayer mp, int what, int extra);

        boolean onError(MediaPlayer mp, int what, int extra);
    }

    private MediaPlayer mediaPlayer;
    private MediaPlayerCallback callback;
    private Surface surface;
    private String path;
    /**
     * Set only by the current player's prepared listener and cleared by release and by an error,
     * so while it is true mediaPlayer is non-null and start, pause and isPlaying may touch it.
     */
    private boolean prepared;
    private boolean startWhenPrepared;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private int videoWidth;
    private int videoHeight;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        applyScale();
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        this.callback = callback;
    }

    public void setVideoPath(String path) {
        this.path = path;
        openVideo();
    }

    /**
     * Before preparation this only records the request. If pause() or stop() comes before
     * preparation, the flag is cleared and the player never starts.
     */
    public void start() {
        if (prepared) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * The player is discarded, not just stopped. Playing again needs openVideo to run again,
     * through setVideoPath or a newly available surface, since the path stays stored.
     */
    public void stop() {
        startWhenPrepared = false;
        release();
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /**
     * Whichever of path and surface arrives second triggers the open.
     */
    private void openVideo() {
        if (path == null || surface == null) {
            return;
        }
        // Releasing first means a repeated setVideoPath replaces the current player instead of
        // keeping two. It also resets prepared, so a start() made now waits for the new player.
        release();
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // The callback runs before the pending start, so it sees the player prepared but
                // not yet playing.
                prepared = true;
                if (callback != null) {
                    callback.onPrepared(player);
                }
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    player.start();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (callback != null) {
                    callback.onCompletion(player);
                }
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer player, int percent) {
                if (callback != null) {
                    callback.onBufferingUpdate(player, percent);
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                // Stored so that a later view size change can rescale without waiting for a new
                // video size event.
                videoWidth = width;
                videoHeight = height;
                applyScale();
                if (callback != null) {
                    callback.onVideoSizeChanged(player, width, height);
                }
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                // With no callback, the event is reported as not handled (false).
                return callback != null && callback.onInfo(player, what, extra);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                // Clearing prepared stops start, pause and isPlaying from touching the failed
                // player. Returning false, as happens when no callback is set, lets MediaPlayer go
                // on to call the completion listener.
                prepared = false;
                return callback != null && callback.onError(player, what, extra);
            }
        });
        try {
            mp.setDataSource(path);
            mp.setSurface(surface);
            mp.prepareAsync();
        } catch (Exception e) {
            release();
            if (callback != null) {
                callback.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** FIT_CENTER: shrinks one axis so the video keeps its aspect ratio inside the view. */
    private void applyScale() {
        // Nothing happens until both the video and the view have a size. onVideoSizeChanged and
        // onSurfaceTextureSizeChanged call this again later.
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // TextureView stretches the frame over the whole view, so each axis is scaled back to the
        // share the fitted video should take. Example: view 720x1280, video 1280x720, fit =
        // min(0.5625, 1.778) = 0.5625. The x scale is 1280*0.5625/720 = 1.0 and the y scale is
        // 720*0.5625/1280 ≈ 0.316, which gives a full-width band centred vertically.
        float fit = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * fit / getWidth(), videoHeight * fit / getHeight(),
                getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is released before the Surface so that it no longer draws into it. Returning
        // true tells TextureView it may release the SurfaceTexture itself.
        release();
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
