/*
 * Extracts every entry of a zip file into a target directory, posting a progress message to an
 * optional Handler after each entry and a completion message at the end. Any entry whose canonical
 * path would fall outside the target makes it throw an IOException. That exception ends extraction
 * before the zip is deleted or completion is sent. An existing file is kept unless overwrite is
 * set, and directory entries are created as they are met.
 */
package cn.welvonia.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压 zip。进度发 MSG_PROGRESS(data 里 "progress" 为 0-100), 完成发 MSG_COMPLETED
 */
public class UnZipUtil {
    public static final int MSG_PROGRESS = 10001;
    public static final int MSG_COMPLETED = 10002;

    /**
     * @param overwrite 已有同名文件时覆盖
     * @param deleteZip 解压完成后删除 zip
     */
    public static void unzip(File zip, String destDir, Handler handler, boolean overwrite, boolean deleteZip)
            throws IOException {
        File dest = new File(destDir);
        // The trailing separator makes the prefix check below reject a sibling such as destDir +
        // "2", whose path only starts with the same characters.
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            int total = zipFile.size();
            int done = 0;
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                // Catches names like "../x" that resolve above dest once canonicalised.
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (overwrite || !out.exists()) {
                    // Entries can come before their directory entry, so the parent is created here
                    // as well.
                    out.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            os.write(buffer, 0, n);
                        }
                    } finally {
                        os.close();
                        in.close();
                    }
                }
                done++;
                if (handler != null) {
                    Message msg = handler.obtainMessage(MSG_PROGRESS);
                    Bundle data = new Bundle();
                    // This is the integer percent of entries handled, including skipped files:
                    // entry 3 of 8 gives 300 / 8 = 37. total is at least 1 here, because the loop
                    // only runs when the zip has entries.
                    data.putInt("progress", done * 100 / total);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        } finally {
            zipFile.close();
        }
        // Reached only when every entry succeeded.
        if (deleteZip) {
            zip.delete();
        }
        if (handler != null) {
            handler.sendEmptyMessage(MSG_COMPLETED);
        }
    }
}
