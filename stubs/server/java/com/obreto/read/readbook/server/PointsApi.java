// Part of the stand-in for the app's backend (stubs/server): the points area.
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
 * Points exchange: each user's points and each exchangeable product's points price come from
 * points.json; an exchange takes the points and puts the product on the user's shelf.
 */
class PointsApi {
    private final ReadbookServer s;
    /** Points by user id; a user not listed has none. */
    private final Map<String, Integer> points = new HashMap<>();
    /** Points price by product id; only these products can be exchanged. */
    private final Map<String, Integer> prices = new HashMap<>();

    PointsApi(ReadbookServer s) {
        this.s = s;
        JSONObject data = read("/points.json");
        for (Map.Entry<String, Object> e : data.getJSONObject("points").entrySet()) {
            points.put(e.getKey(), Integer.valueOf(e.getValue().toString()));
        }
        for (Map.Entry<String, Object> e : data.getJSONObject("prices").entrySet()) {
            prices.put(e.getKey(), Integer.valueOf(e.getValue().toString()));
        }
    }

    void register() {
        s.endpoints.put("score_product_exchange", this::exchange);
    }

    /**
     * Exchanges productid for the user's points (user_id); integral is the points price the page
     * showed. dataList (bean Jifen): "success" (points taken, product on the shelf), "integral" (not
     * enough points) or "error" (unknown user or product, not exchangeable, price not the one
     * shown, or already owned).
     */
    private JSONObject exchange(Map<String, String> p) {
        String user = p.get("user_id");
        String product = p.get("productid");
        Integer price = prices.get(product);
        if (!s.users.containsKey(user) || !s.products.containsKey(product) || price == null) {
            return refused("error", "该商品不能兑换");
        }
        if (!String.valueOf(price).equals(p.get("integral"))) {
            return refused("error", "兑换积分不符");
        }
        if (s.shelf(user).contains(product)) {
            return refused("error", "已经拥有该商品");
        }
        int have = points.getOrDefault(user, 0);
        if (have < price) {
            return refused("integral", "积分不足");
        }
        points.put(user, have - price);
        s.shelf(user).add(product);
        return ReadbookServer.ok("success");
    }

    private static JSONObject refused(String status, String msg) {
        JSONObject answer = ReadbookServer.error(msg);
        answer.put("dataList", status);
        return answer;
    }

    private static JSONObject read(String resource) {
        try (InputStream in = PointsApi.class.getResourceAsStream(resource)) {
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
