/*
 * Posts a list of name/value pairs as a UTF-8 form body to the given path and reports whether the
 * server answered with HTTP 200.
 */
package com.obreto.read.readbook.utils;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * 普通发垃圾信息
 */
public class FabuhttpClient {
    //发送垃圾信息
    public String faburubbishifo(List<NameValuePair> rubbishifo, String path) throws ClientProtocolException, IOException
    {
        // Stays null unless the status is 200, so callers get null for any other status or for an
        // encoding failure, while other I/O errors are thrown to the caller.
        String client = null;
        // A new client is built on every call.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(path);//服务器路径
        try
        {
            httppost.setEntity(new UrlEncodedFormEntity(rubbishifo, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                client = "发布成功";
                Log.i("SMSpassActivity", "连接成功");
            }
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        Log.d("client", String.valueOf(client));
        return client;
    }
}
