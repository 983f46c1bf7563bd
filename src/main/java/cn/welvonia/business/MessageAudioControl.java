/*
 * Keeps one shared MediaPlayer and one listener for voice messages. play stops whatever was
 * playing, builds a fresh player and prepares it asynchronously; on prepare it starts and the
 * listener hears onPlayStart. Completion, playback errors and setup failures all end in stop,
 * which releases the player and tells the listener onPlayEnd; since stop clears the listener
 * before notifying it, each listener hears its end at most once.
 */
package cn.welvonia.business;

import android.content.Context;
import android.media.MediaPlayer;

import cn.welvonia.utils.Log;

import java.io.IOException;

/**
 * Plays chat voice messages, one at a time: playing a new one stops the one before, and each
 * listener hears its own start and end.
 */
public class MessageAudioControl {

    private static MessageAudioControl instance;

    private MediaPlayer player;
    private AudioControlListener listener;

    public interface AudioControlListener {
        void onPlayStart();

        void onPlayEnd();
    }

    /**
     * Synchronized so two first calls on different threads cannot create two instances.
     */
    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new MessageAudioControl();
        }
        return instance;
    }

    public void play(String path, AudioControlListener listener) {
        // Stopping first means the previous message's listener hears onPlayEnd before the new
        // listener is stored.
        stop();
        this.listener = listener;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // Reads the field rather than the parameter, so a listener already ended by stop
                // gets no late start.
                if (MessageAudioControl.this.listener != null) {
                    MessageAudioControl.this.listener.onPlayStart();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("voice message error " + what + "/" + extra);
                stop();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and stop runs only once here.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e("voice message " + path + ": " + e.getMessage());
            stop();
        }
    }

    /** Stops the playing message, if any; its listener hears onPlayEnd. */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Clearing before notifying means an onPlayEnd that calls play or stop again cannot notify
        // this same listener twice.
        AudioControlListener ended = listener;
        listener = null;
        if (ended != null) {
            ended.onPlayEnd();
        }
    }
}
