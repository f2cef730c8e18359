/*
 * Keeps one Base64 string under a single key in a private SharedPreferences file, and converts
 * between Base64 text and Bitmap objects. putBase64 and CleanBase64 write that value, and the
 * Context overload of getBase64 reads it. getBitmap decodes Base64 text into an image, and the
 * Bitmap overload of getBase64 turns an image into text.
 */
package com.obreto.read.readbook.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class SharePrefrenceTools {

    /**
     * bitmap的存储
     * 配置SharedPrefrences
     */
    private static final String SHARE_NAME = "picture";
    private static final String KEY = "photo";

    /**
     * 保存base64的字符串
     *
     * @param context
     * @param base64
     */
    public static void putBase64(Context context, String base64) {
        SharedPreferences share = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(KEY, base64);
        // commit writes synchronously and blocks until the value is saved.
        edit.commit();
    }

    /**
     * 获取base64的字符串
     *
     * @param context
     * @return
     */
    public static String getBase64(Context context) {
        SharedPreferences share = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        // A key that was never set and one that was cleared both read back as the empty string.
        return share.getString(KEY, "");
    }

    /**
     * 将base64数值 归0
     * @param mContext
     */
    public static void CleanBase64(Context mContext) {
        SharedPreferences share = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Clears the value by storing an empty string rather than removing the key.
        edit.putString(KEY, "");
        edit.commit();
    }

    public static Bitmap getBitmap(String base64)
    {
        byte[] arr= Base64.decode(base64,Base64.DEFAULT);
        ByteArrayInputStream in=new ByteArrayInputStream(arr);
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeStream(in);
    }

    /**
     * bitmap--base64 转换
     *
     * @param bitmap
     * @return
     */
    public static String getBase64(Bitmap bitmap)
    {
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 60 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 60, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

}
