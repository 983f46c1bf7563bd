/*
 * Callbacks for a decode job: start, progress, finish and failure.
 */
package cn.welvonia.imp;

/**
 * 伴奏解码进度
 */
public interface DecodeView {
    void onDecodeStart();

    void updateProgress(int progress);

    void onDecodeFinished();

    void onDecodeFailed();
}
