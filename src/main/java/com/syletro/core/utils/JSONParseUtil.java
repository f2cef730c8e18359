/*
 * Turns JSON text into typed Java objects with fastjson, returning null for null or empty input
 * instead of parsing it.
 */
package com.syletro.core.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JSONParseUtil {

    /**
     * 把一段JSON文本转换为一个数组列表
     *
     * @param jsonString
     * @param cls
     * @return
     */
    public static <T> List<T> parseArray(String jsonString, Class<T> cls) {
        // Stays null for null or empty text; otherwise the parsed result is copied into a new
        // ArrayList.
        List<T> arrayList = null;
        if (!TextUtils.isEmpty(jsonString))
            arrayList = new ArrayList<>(JSONArray.parseArray(jsonString, cls));
        return arrayList;
    }

    /**
     * 把一个包含JSON的文本转换为一个JSONObject
     * 然后再把这个fastJson对象转换为Java的复杂对象
     *
     * @return
     */
    public static <T> T parseObject(String jsonString, Class<T> cls) {
        return TextUtils.isEmpty(jsonString) ? null : JSONObject.parseObject(jsonString, cls);
    }
}
