/*
 * Holds a clip's path, cover and type, and drives the views that a list row hands it in bindViews.
 * The list's visibility code calls setActive and deactivate, the play button toggles playback, and
 * the TextureVideoView calls back here as the player prepares, completes or fails. Each of these
 * paths ends in showPlaying, which switches the cover, play button and sound-track animation
 * together. activePosition is static, so it records the last activated row across all items.
 */
package cn.welvonia.widget.videolistplayer.model;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.utils.ImageLoader;
import cn.welvonia.widget.videolistplayer.videolist.visibility.items.ListItem;
import cn.welvonia.widget.videolistplayer.videolist.widget.TextureVideoView;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * One row's skill clip, a video or a voice recording, played in the row's views while the row is
 * active. The cover shows while it is not playing; a voice recording animates its sound track and
 * shows its length in seconds.
 */
public class VideoListItem implements ListItem, TextureVideoView.MediaPlayerCallback {
    /** The position of the row that was made active last, shared by all rows of the list. */
    public static int activePosition;

    private String path;
    private String coverUrl;
    /**
     * Fixed at creation, so rebinding never switches an item between the video and voice display.
     */
    private final boolean isAudio;
    private TextureVideoView videoView;
    private ImageView coverImage;
    private ImageButton playButton;
    private GifImageView audioTrackView;
    private TextView voiceTimeText;

    public VideoListItem(String path, String coverUrl, boolean isAudio) {
        this.path = path;
        this.coverUrl = coverUrl;
        this.isAudio = isAudio;
    }

    /** Takes over a row's views (a recycled row passes its views to the item now bound to it). */
    public void bindViews(String coverUrl, TextureVideoView videoView, ImageView coverImage, ImageButton playButton,
                          GifImageView audioTrackView, TextView voiceTimeText) {
        this.coverUrl = coverUrl;
        this.videoView = videoView;
        this.coverImage = coverImage;
        this.playButton = playButton;
        this.audioTrackView = audioTrackView;
        this.voiceTimeText = voiceTimeText;
        // Points the view's player events at this item, replacing any item that used the row
        // before.
        videoView.setMediaPlayerCallback(this);
        ImageLoader.getInstance().loadUrl(coverImage.getContext(), coverUrl, 0, coverImage);
        audioTrackView.setVisibility(isAudio ? View.VISIBLE : View.GONE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
        // A freshly bound row starts in the stopped look, with the cover and play button showing.
        showPlaying(false);
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public boolean isPlaying() {
        // False until bindViews has supplied a view.
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void setActive(View view, int position) {
        // Written before play, so the position is recorded even when there is no view or path to
        // play.
        activePosition = position;
        play();
    }

    @Override
    public void deactivate(View view, int position) {
        if (videoView != null) {
            videoView.stop();
        }
        showPlaying(false);
    }

    private void play() {
        // An item that hasn't been bound, or has no path, does nothing here.
        if (videoView == null || path == null) {
            return;
        }
        // The path is set again before every start, so a play after setVideoPath picks up the new
        // clip.
        videoView.setVideoPath(path);
        videoView.start();
        showPlaying(true);
    }

    private void pause() {
        // Only reached from the play button's listener, which bindViews sets after assigning
        // videoView, so videoView is not null here.
        videoView.pause();
        showPlaying(false);
    }

    private void showPlaying(boolean playing) {
        // Before bindViews, there are no views to update.
        if (coverImage == null) {
            return;
        }
        // A voice clip keeps its cover visible while playing, since there is no picture to show
        // instead; a video hides the cover.
        coverImage.setVisibility(playing && !isAudio ? View.GONE : View.VISIBLE);
        playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        Drawable track = audioTrackView.getDrawable();
        // The sound track animates only when its image is a GIF.
        if (track instanceof GifDrawable) {
            if (playing) {
                ((GifDrawable) track).start();
            } else {
                ((GifDrawable) track).stop();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (isAudio) {
            // The duration is in milliseconds and integer division drops the remainder, so 12,500
            // ms shows as 12".
            voiceTimeText.setText(mp.getDuration() / 1000 + "\"");
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        showPlaying(false);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves info events unhandled here.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Resets to the stopped look and returns true, reporting the error as handled.
        showPlaying(false);
        return true;
    }
}
