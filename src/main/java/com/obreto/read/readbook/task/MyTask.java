/*
 * Signs a GET request and hands the reply to a MyInterface callback. get adds an app id and a
 * timestamp to the parameters, sorts the key=value pairs, hashes their joined text with MD5 and
 * appends the hash. run then fetches the URL with OkHttp and passes the body to loadSuccess, while
 * any IOException goes to exception(). setMyInterface must be called before get, because both
 * paths use the stored callback.
 */
package com.obreto.read.readbook.task;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.DateUtils;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.L;
import com.obreto.read.readbook.api.API;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyTask {
    //定义一个接口的对象
    private MyInterface myInterface;

    public void setMyInterface(MyInterface myInterface) {
        this.myInterface = myInterface;
    }

    /**
     * Runs on the calling thread: run blocks until the reply is read, and the callback fires
     * before get returns.
     */
    public void get(String url, RequestParams params) {
        L.e("--URL-->:" + url);
        if (params == null) {
            params = new RequestParams();
        }
        String str = DateUtils.getTime();
        params.put("__appid", "read_book");
        params.put("__timestamp", str + "");
        List<String> list = new ArrayList<>();
        // Each element is one key=value pair from the parameters' text form, including the two
        // keys just added.
        String array[] = params.toString().split("&");
        for (int i = 0; i < array.length; i++) {
            L.e(array + "array");
            list.add(array[i]);
        }
        // Plain String order, so the sort is case-sensitive; for example '_' sorts after 'Z' but
        // before 'a', giving __appid=..., __timestamp=..., then a=2.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i) + "&");
            L.e("--参数array-->:" + list.get(i));
        }
        // 按参数排序后拼接的字符串做 md5 签名
        String signstr = FileLocalCache.md5(sb.delete(sb.length() - 1, sb.length()).toString()).toLowerCase();
        // __signed is put only after hashing, so it is left out of the signed text but is included
        // in the query string built below.
        params.put("__signed", signstr + "");
        try {
            String urlll=API.getAbsoluteUrl(url)+"?"+params;
            Log.e("MyTask完整路径：",urlll);
            run(API.getAbsoluteUrl(url) + "?" + params);
        } catch (IOException e) {
            e.printStackTrace();
            myInterface.exception();
        }
    }

    private String run(String urll) throws IOException     //运行的方法，返回结果的字符串
    {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(urll).build();
        // A non-2xx reply throws like a failed connection; the catch in get then calls exception().
        Response response = okHttpClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response);
        }
        String responsebody = response.body().string();
        myInterface.loadSuccess(responsebody);
        return responsebody;
    }
}
