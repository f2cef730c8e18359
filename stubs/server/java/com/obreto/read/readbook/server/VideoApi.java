// Part of the stand-in for the app's backend (stubs/server): the video and music area.
package com.obreto.read.readbook.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Videos and music use the shared endpoints (store_product_detail, store_book_comment,
 * add_read_number, cart_bookmark, cancel_favorite, news_share, cart_insert); this area only seeds
 * the comments on them from video.json.
 */
class VideoApi {
    private final ReadbookServer s;

    VideoApi(ReadbookServer s) {
        this.s = s;
    }

    void register() {
        JSONObject comments = read("/video.json").getJSONObject("comments");
        for (Map.Entry<String, Object> e : comments.entrySet()) {
            s.comments(e.getKey()).addAll(((JSONArray) e.getValue()).toJavaList(JSONObject.class));
        }
    }

    private static JSONObject read(String resource) {
        try (InputStream in = VideoApi.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
