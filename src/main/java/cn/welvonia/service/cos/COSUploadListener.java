package cn.welvonia.service.cos;

import com.tencent.cos.model.COSRequest;

/**
 * Hears one upload through YYSCOSClient, on the main thread.
 */
public abstract class COSUploadListener {

    /** sent of total bytes have gone out. */
    public abstract void onProgress(COSRequest request, long sent, long total);

    /** The file is missing or can't be read; nothing was sent. */
    public abstract void fileCannotRead();

    /** The file is stored; url fetches it back. */
    public abstract void upLoadSuccess(String url);

    public abstract void upLoadFailed(String message);
}
