// Part of the stand-in for the app's backend (stubs/server): the store browsing area.
package com.obreto.read.readbook.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Store browsing: pv_log keeps a view count per resource (type and id) as the store's H5 items are
 * tapped; find_detail describes a writer (store.json) for the writer page's header.
 */
class StoreApi {
    private final ReadbookServer s;
    /** Writers by id: {name, desc, avatar}. */
    private final JSONObject writers;
    /** Views by "resourceType:resourceId". */
    private final Map<String, Integer> views = new HashMap<>();

    StoreApi(ReadbookServer s) {
        this.s = s;
        writers = read("/store.json").getJSONObject("writers");
    }

    void register() {
        s.endpoints.put("pv_log", this::pvLog);
        s.endpoints.put("find_detail", this::findDetail);
    }

    /** Counts a view of resourceId (resourceType; typeId and nodeId name the shelf and column); dataList is the new count. */
    private JSONObject pvLog(Map<String, String> p) {
        if (p.get("resourceId") == null || p.get("resourceId").isEmpty()) {
            return ReadbookServer.error("缺少资源编号");
        }
        String key = p.get("resourceType") + ":" + p.get("resourceId");
        Integer count = views.get(key);
        views.put(key, count == null ? 1 : count + 1);
        return ReadbookServer.ok(views.get(key));
    }

    /**
     * dataList: {name, desc, avatar} of the writer auther_id (type names the page's list, "hot" for
     * the writer's popular works, and does not change the header). An unknown writer is refused.
     */
    private JSONObject findDetail(Map<String, String> p) {
        JSONObject writer = writers.getJSONObject(String.valueOf(p.get("auther_id")));
        if (writer == null) {
            throw new ReadbookServer.Refused("作者不存在");
        }
        return ReadbookServer.ok(writer);
    }

    private static JSONObject read(String resource) {
        try (InputStream in = StoreApi.class.getResourceAsStream(resource)) {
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
