/*
 * Implements the update contract over HTTP: checkVersion asks a configured server for update info
 * and reports it to a listener, while downloadApk streams a file from the same server to disk on a
 * background thread. The thread posts start, progress, finish and failure messages to a Handler,
 * which passes them to the current callback on the thread that created this object. A volatile
 * flag shared by cancelDownload and that thread ends the copy loop after the current chunk.
 */
package cn.welvonia.versionmanager.imp;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import cn.welvonia.domain.CommonDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.versionmanager.IAPKUpdata;
import cn.welvonia.versionmanager.domain.VersionConfig;
import cn.welvonia.versionmanager.domain.VersionServiceInfoDomain;
import cn.welvonia.versionmanager.listener.CommonListener;
import cn.welvonia.versionmanager.listener.IDownloadApkCallBack;

import com.config.app.core.ConfigManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class APKUpdataimpl extends IAPKUpdata {

    /**
     * Read once when the class loads; both URL formats below are built from it per instance.
     */
    private static final String baseUrl = ConfigManager.getConfiguration().getString("update.base.url");
    private String versionUrlFormat = baseUrl + "/api/version/update/android/%s/%s/%s/SH/%s";
    private String fileUrlFormat = baseUrl + "/files/%s";
    private IDownloadApkCallBack callback;
    private volatile boolean downloading = true;

    @Override
    public void checkVersion(String version, String channel, final CommonListener listener) {
        String appId = ConfigManager.getConfiguration().getString("app.id");
        // The placeholders are filled in order with the current version, app id, channel and
        // device model, with SH fixed between channel and model.
        OkHttpUtils.get(String.format(versionUrlFormat, version, appId, channel, Build.MODEL))
                .tag(this)
                .execute(new ResponseCallBack<CommonDomain<VersionServiceInfoDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<VersionServiceInfoDomain> data, Request request, @Nullable Response response) {
                        if (data != null && data.verifyData()) {
                            listener.onSuccess(data.getContent());
                        } else {
                            // A null exception here marks a response that arrived but was missing
                            // or failed verifyData, unlike onError, which forwards the transport
                            // exception.
                            listener.onFailure(null);
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onFailure(e);
                    }
                });
    }

    @Override
    public void downloadApk(String fileName, VersionConfig config, IDownloadApkCallBack callBack) {
        // Each call replaces the callback, so messages from an earlier download still running go
        // to the newest one; the flag is reset so an earlier cancel does not stop this download.
        this.callback = callBack;
        downloading = true;
        new DownloadTask(fileName, config).start();
    }

    @Override
    public void cancelDownload() {
        // Only clears the flag; the thread notices after writing its current chunk and leaves the
        // loop with no finish message, keeping the partial file.
        downloading = false;
    }

    class DownloadTask extends Thread {
        private String downloadUrl;
        private VersionConfig config;

        public DownloadTask(String filename, VersionConfig config) {
            // The argument is a file name on the server's files endpoint, not a local path.
            this.downloadUrl = String.format(fileUrlFormat, filename);
            this.config = config;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // Sent before connecting so the callback can open its progress UI; the Handler's
                // queue then delivers the following progress messages in order.
                handler.sendEmptyMessage(MSG_DOWNLOAD_START);
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // 获取文件大小
                int length = conn.getContentLength();
                // 创建输入流
                is = conn.getInputStream();
                File file = new File(Environment.getExternalStoragePublicDirectory(config.getSavePath()).getPath());
                //判断文件目录是否存在
                if (!file.exists() || !file.isDirectory()) {
                    file.mkdirs();
                }
                String apkFile = config.getSaveFileName();
                File ApkFile = new File(apkFile);
                fos = new FileOutputStream(ApkFile);
                int count = 0;
                // 缓存
                byte buf[] = new byte[1024];
                // 写入到文件中
                do {
                    int numRead = is.read(buf);
                    count += numRead;
                    // 计算进度条位置
                    int progress = (int) (((float) count / (float) length) * 100);
                    handler.obtainMessage(MSG_DOWNLOAD_PROGRESS, progress).sendToTarget();
                    // read returns -1 at end of stream; this check comes after the progress
                    // message, so one last progress value is reported before finish.
                    if (numRead <= 0) {
                        // 下载完成
                        handler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
                        break;
                    }
                    fos.write(buf, 0, numRead);
                } while (downloading);// 点击取消就停止下载
                fos.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_DOWNLOAD_EXCEPTION);
            } catch (Error e1) {
                e1.printStackTrace();
                handler.sendEmptyMessage(MSG_DOWNLOAD_EXCEPTION);
            } finally {
                // On success the streams are already closed and closing again does nothing; on
                // failure this is where they are closed.
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static final int MSG_DOWNLOAD_START = 1;
    private static final int MSG_DOWNLOAD_PROGRESS = 2;
    private static final int MSG_DOWNLOAD_FINISH = 3;
    private static final int MSG_DOWNLOAD_EXCEPTION = 4;

    /**
     * With no Looper argument the Handler binds to the constructing thread, which must have a
     * Looper, so every callback runs on that thread rather than the download thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_START:
                    callback.onDownloadStart();
                    break;
                case MSG_DOWNLOAD_PROGRESS:
                    // The Integer boxed by obtainMessage is unboxed back to int here.
                    int progress = (int) msg.obj;
                    callback.onDownloadProgress(progress);
                    break;
                case MSG_DOWNLOAD_FINISH:
                    callback.onDownloadFinish();
                    break;
                case MSG_DOWNLOAD_EXCEPTION:
                    callback.onDownloadFailed();
                    break;
            }
            super.handleMessage(msg);
        }

    };
}
