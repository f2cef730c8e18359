package com.syletro.core.utils;

import android.content.Context;

import com.syletro.core.utils.constants.CoreConstants;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keyed file cache. Each object is serialized to one file named by its key; the int argument picks
 * the directory (CoreConstants.CACHE_DIR_SYSTEM or CACHE_DIR_SD). init must be called once at
 * start-up, before any other method.
 */
public class FileLocalCache {

    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    private static File getCacheDir(int type) {
        if (type == CoreConstants.CACHE_DIR_SD) {
            return mContext.getExternalCacheDir();
        }
        return mContext.getCacheDir();
    }

    /**
     * Returns null when nothing is stored under the key or it cannot be read back.
     */
    public static synchronized Object getSerializableData(int type, String key) {
        File file = new File(getCacheDir(type), key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            L.w("read cache " + key, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * value must be Serializable (null is allowed); a previous value under the key is replaced.
     */
    public static synchronized void setSerializableData(int type, Object value, String key) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(getCacheDir(type), key)));
            out.writeObject(value);
            out.flush();
        } catch (IOException e) {
            L.w("write cache " + key, e);
        } finally {
            close(out);
        }
    }

    public static synchronized void delSerializableData(int type, String key) {
        File file = new File(getCacheDir(type), key);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Keeps the last response text of a request, in a file named by the md5 of its url.
     */
    public static synchronized void saveFile(String url, String body) {
        File dir = new File(getCacheDir(CoreConstants.CACHE_DIR_SYSTEM), "http");
        FileUtil.checkDir(dir.getAbsolutePath());
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, md5(url))), "UTF-8");
            writer.write(body);
            writer.flush();
        } catch (IOException e) {
            L.w("save " + url, e);
        } finally {
            close(writer);
        }
    }

    /**
     * Lower-case hex md5 of the UTF-8 bytes of str.
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
