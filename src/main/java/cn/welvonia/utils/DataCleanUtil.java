/*
 * Deletes the contents of the app's internal cache, external cache and files directories, and
 * measures and formats folder sizes. clearDirectory starts a new thread for each call, so the
 * public clear methods return before deletion finishes. That thread deletes each top-level entry
 * and uses clearDirectoryNow to empty subfolders first; the directory itself is kept.
 * getFolderSize adds file lengths recursively, and formatFileSize turns a byte count into a string
 * with two decimal places.
 */
package cn.welvonia.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 数据清理辅助类
 */
public class DataCleanUtil {

    public interface ICleanAllCacheCallback {
    }

    /**
     * 清除/data/data/com.xxx.xxx/cache下的内容
     */
    public static void clearCache(Context context) {
        clearDirectory(context.getCacheDir());
    }

    /**
     * 清除外部cache下的内容(/mnt/sdcard/android/data/com.xxx.xxx/cache)
     */
    public static void clearExternalCache(Context context) {
        // Clears the external cache only when storage reports MEDIA_MOUNTED; otherwise the call
        // does nothing.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            clearDirectory(context.getExternalCacheDir());
        }
    }


    /**
     * 清除/data/data/com.xxx.xxx/files下的内容
     */
    public static void cleanFiles(Context context) {
        clearDirectory(context.getFilesDir());
    }

    /**
     * 删除目录（包括其下面文件、文件夹）
     *
     * @param directory 要删除的目录
     */
    private static void clearDirectory(final File directory) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // getExternalCacheDir can return null, and listFiles returns null for an
                // unreadable folder, so either case ends the thread without deleting anything.
                if (directory != null && directory.exists() && directory.isDirectory() && directory.listFiles() != null) {
                    for (File item : directory.listFiles()) {
                        if (item.isDirectory()) {
                            // The subfolder is emptied first because File.delete fails on a
                            // directory that still has entries.
                            clearDirectoryNow(item);
                            item.delete();
                        } else if (item.isFile()) {
                            item.delete();
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 在当前线程中删除目录下的文件、文件夹
     */
    private static void clearDirectoryNow(File directory) {
        File[] items = directory.listFiles();
        if (items == null) {
            return;
        }
        for (File item : items) {
            if (item.isDirectory()) {
                clearDirectoryNow(item);
            }
            // Each entry is deleted after its own contents; failed deletes are not reported, so
            // undeletable items stay in place.
            item.delete();
        }
    }

    /**
     * 取得文件夹大小
     *
     * @throws Exception
     */
    public static long getFolderSize(File f) throws Exception {
        long size = 0;
        try {
            File flist[] = f.listFiles();
            // If f is not a readable directory, listFiles gives null, the resulting exception is
            // caught and printed, and the size added so far is returned.
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFolderSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     */
    public static String formatFileSize(double size) {
        // Each step divides by 1024 and stops at the first unit below 1024; for example 1536 bytes
        // gives kiloByte 1.5 and returns "1.50KB", while 500 returns "500.0Byte".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString gives BigDecimal the short decimal form, which is then rounded
            // half-up to two places.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

}
