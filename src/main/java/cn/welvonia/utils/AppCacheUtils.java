/*
 * Writes byte arrays and serialized objects into files under one cache directory, one file per
 * key. Instances are kept in a static map keyed by the directory's absolute path, so every
 * getInstance call for the same directory returns the same object. saveObject serializes the
 * object in memory and hands the bytes to saveBytes, which picks the file name through
 * getCacheFile. Failures are printed and swallowed, so callers get no signal that a write did not
 * happen.
 */
package cn.welvonia.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AppCacheUtils {
    /**
     * Maps an absolute directory path to its single instance; the check-then-put in getInstance
     * has no locking.
     */
    private static Map<String, AppCacheUtils> instances = new HashMap<>();
    private File directory;

    private AppCacheUtils(File dir) {
        directory = dir;
        // Creates the directory and any missing parents on first use, so later writes can open
        // files directly inside it.
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public static AppCacheUtils getInstance(Context context) {
        // Puts the cache in an "appCache" subfolder of the app's cache directory, so it shares an
        // instance with getInstance(File) for that same path.
        return getInstance(new File(context.getCacheDir(), "appCache"));
    }

    public static AppCacheUtils getInstance(File file) {
        // Looks up by absolute path, so a relative and an absolute File naming the same folder
        // resolve to one instance.
        AppCacheUtils instance = instances.get(file.getAbsolutePath());
        if (instance == null) {
            instance = new AppCacheUtils(file);
            instances.put(file.getAbsolutePath(), instance);
        }
        return instance;
    }

    public void saveBytes(String key, byte[] bytes) {
        // Null or empty data, or an empty key, returns without touching any file, so an existing
        // entry for that key is left as it was.
        if (bytes == null || bytes.length == 0 || TextUtils.isEmpty(key)) {
            return;
        }
        File cache = getCacheFile(key);
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates any existing file, so saving a key twice keeps only the
            // latest bytes.
            fos = new FileOutputStream(cache);
            fos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveObject(String key, Serializable obj) {
        if (TextUtils.isEmpty(key)
                || obj == null) {
            return;
        }
        ByteArrayOutputStream baos;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // The whole object is serialized into memory first; if writeObject throws, saveBytes
            // is never reached and no file is created.
            saveBytes(key, baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                oos.close();
            } catch (IOException e) {
            }
        }
    }

    private File getCacheFile(String key) {
        // The file name comes from MD5Utils.md5ForFileName applied to the key, so the same key
        // always maps to the same file in this directory.
        return new File(directory, MD5Utils.md5ForFileName(key));
    }
}
