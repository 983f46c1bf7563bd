/*
 * Hands out app-specific directories under the external files dir, creating them on demand. It
 * also checks whether a path is a regular file. The singleton keeps no state of its own.
 */
package cn.welvonia.utils;

import android.text.TextUtils;

import java.io.File;

import cn.welvonia.Sheng;

/**
 * 应用的文件目录: 聊天图片缓存、伴奏下载目录
 */
public class IFSServiceImpl {
    private static IFSServiceImpl instance;

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized IFSServiceImpl getInstance() {
        if (instance == null) {
            instance = new IFSServiceImpl();
        }
        return instance;
    }

    public static boolean fileExists(String path) {
        // False for null or empty text, for a missing path and for a directory.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    private String dirPath(String name) {
        File dir = new File(Sheng.getInstance().getExternalFilesDir(null), name);
        // Runs on every call; an existing directory is left as is. The returned path ends with the
        // separator, so callers can append a file name directly.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 聊天图片缓存目录, 以 "/" 结尾
     */
    public String getChatPicCachePath() {
        return dirPath("chatpic");
    }

    /**
     * 伴奏目录, 以 "/" 结尾
     */
    public String getKaraokDirPath() {
        return dirPath("karaoke");
    }
}
