/*
 * Persistent string cache: each key maps to one file in an ACache folder under the app's cache
 * directory. Each get call builds a fresh handle over that folder.
 */
package com.ralrolix.calltapp.utils;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 缓存工具类：每个键一个文件，保存在应用缓存目录下，进程结束后仍然保留
 */
public class ACache {

    private static final String TAG = "ACache";

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        // mkdirs creates the folder on first use and does nothing when it already exists.
        File cacheDir = new File(context.getCacheDir(), "ACache");
        cacheDir.mkdirs();
        return new ACache(cacheDir);
    }

    public void put(String key, String value) {
        try {
            // The file name is the key's hashCode, so key "a" becomes file "97", and each put
            // replaces the whole file. Any failure, including a null key or value, is logged and
            // the value is not stored.
            FileOutputStream out = new FileOutputStream(new File(cacheDir, String.valueOf(key.hashCode())));
            out.write(value.getBytes("utf-8"));
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "put: " + key, e);
        }
    }

    /**
     * @return 缓存的值，不存在时为 null
     */
    public String getAsString(String key) {
        File file = new File(cacheDir, String.valueOf(key.hashCode()));
        if (!file.exists()) {
            return null;
        }
        try {
            // The whole file is read into a buffer sized by its length, so the stored string comes
            // back as it was written.
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
            in.close();
            return new String(data, "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "getAsString: " + key, e);
            return null;
        }
    }
}
