package cn.welvonia.ksyplayer;

/**
 * Plain stand-in for the pull-stream player's callback: prepared, completed, or failed.
 */
public interface StreamListener {

    void onPrepared();

    void onCompletion();

    void onError(StreamError error);

    /** Why the stream failed. */
    class StreamError {
        public final String message;

        public StreamError(String message) {
            this.message = message;
        }
    }
}
