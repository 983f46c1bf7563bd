package cn.welvonia.httputils.download;

import android.content.Context;

import cn.welvonia.utils.IFSServiceImpl;

/**
 * Holds the app's one DownloadManager, which saves into the karaoke folder.
 */
public class DownloadService {

    private static DownloadManager downloadManager;

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(IFSServiceImpl.getInstance().getKaraokDirPath());
        }
        return downloadManager;
    }
}
