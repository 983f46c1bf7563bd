package cn.welvonia.httputils.download;

import cn.welvonia.httputils.listener.DownloadListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one download task per URL, saving into one folder.
 */
public class DownloadManager {

    private final String folder;
    private final Map<String, DownloadTask> tasks = new HashMap<>();

    DownloadManager(String folder) {
        this.folder = folder;
    }

    /**
     * Starts downloading url, unless a task for it already exists. A song from the library has
     * its downloaded file recorded (KaraokeBeanDaoHelper).
     */
    public synchronized void addTask(String url, DownloadListener listener, Object song) {
        if (tasks.containsKey(url)) {
            return;
        }
        DownloadTask task = new DownloadTask(new DownloadInfo(url, listener), folder, song);
        tasks.put(url, task);
        task.start();
    }

    public synchronized DownloadInfo getTaskByUrl(String url) {
        DownloadTask task = tasks.get(url);
        return task == null ? null : task.info;
    }

    /** Stops the task, forgets it and deletes its file. */
    public synchronized void removeTask(String url) {
        DownloadTask task = tasks.remove(url);
        if (task != null) {
            task.cancel();
            task.getFile().delete();
        }
    }

    /** Downloads url again from the start, keeping its info and listener. */
    public synchronized void restartTask(String url) {
        DownloadTask old = tasks.get(url);
        if (old == null) {
            return;
        }
        old.cancel();
        DownloadTask task = new DownloadTask(old.info, folder, old.song);
        tasks.put(url, task);
        task.start();
    }
}
