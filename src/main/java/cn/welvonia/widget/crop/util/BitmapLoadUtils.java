package cn.welvonia.widget.crop.util;

import java.io.Closeable;
import java.io.IOException;

public class BitmapLoadUtils {

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with a stream that won't close
        }
    }
}
