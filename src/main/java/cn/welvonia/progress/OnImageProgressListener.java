package cn.welvonia.progress;

import com.bumptech.glide.load.engine.GlideException;

/** Progress of an image load: percent 0-100, whether it has ended, and the failure if it failed. */
public interface OnImageProgressListener {
    void onProgress(int progress, boolean isFinished, GlideException exception);
}
