package cn.welvonia.activity;

import android.os.Message;

import cn.welvonia.service.cos.COSUploadListener;

import com.tencent.cos.model.COSRequest;

/**
 * activity and audioDuration must be set before any callback runs. Callbacks only post messages 5
 * and 9 to the activity's handler, which updates the views.
 */
class AudioUploadListener extends COSUploadListener {
    YYSDisplayUserInfoActivity activity;
    long audioDuration;
    @Override
    public void onProgress(COSRequest cosRequest, long l, long l1) {

    }

    @Override
    public void fileCannotRead() {
        Message msg = activity.uiHandler.obtainMessage(9);
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void upLoadSuccess(String s) {
        activity.audioPath =s;
        activity.audioDuration = audioDuration;
        Message msg = activity.uiHandler.obtainMessage(5);
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void upLoadFailed(String s) {
        Message msg = activity.uiHandler.obtainMessage(9);
        activity.uiHandler.sendMessage(msg);
    }
}
