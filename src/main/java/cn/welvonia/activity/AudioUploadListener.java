/*
 * Relays an audio upload's outcome to the activity's UI handler: on success it stores the returned
 * URL and this listener's duration on the activity and posts message 5, while an unreadable file
 * or a failed upload posts message 9.
 */
package cn.welvonia.activity;

import android.os.Message;

import cn.welvonia.service.cos.COSUploadListener;

import com.tencent.cos.model.COSRequest;

class AudioUploadListener extends COSUploadListener {
    /**
     * The caller must set this before the upload reports back, because each callback except
     * onProgress dereferences it.
     */
    YYSDisplayUserInfoActivity activity;
    long audioDuration;
    @Override
    public void onProgress(COSRequest cosRequest, long progress, long max) {

    }

    @Override
    public void fileCannotRead() {
        Message msg = activity.uiHandler.obtainMessage(9);
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void upLoadSuccess(String url) {
        activity.audioPath =url;
        activity.audioDuration = audioDuration;
        Message msg = activity.uiHandler.obtainMessage(5);
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void upLoadFailed(String error) {
        Message msg = activity.uiHandler.obtainMessage(9);
        activity.uiHandler.sendMessage(msg);
    }
}
