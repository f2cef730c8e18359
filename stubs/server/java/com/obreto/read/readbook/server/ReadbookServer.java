// Stand-in for the app's backend (API.APP_ADDR), used by tests and the start.
package com.obreto.read.readbook.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers the app's "/mobile_data/..." calls from readbook-data.json and in-memory state.
 * GET query and form-encoded POST body are read into one parameter map; every answer is the
 * envelope {"respCode","respMsg","dataList"}; unknown paths get 404.
 */
public class ReadbookServer {

    private static final String PREFIX = "/mobile_data/";
    /** Profile fields sent by profile_info (never the password or security answer). */
    private static final String[] PROFILE_FIELDS = {"avatar", "user_name", "phone", "email", "address"};

    private final HttpServer server;
    private final JSONObject data;
    /** Users by id, seeded from the data file. */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Number of app starts per mac_id. */
    private final Map<String, Integer> starts = new HashMap<>();

    private ReadbookServer(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
        JSONArray seed = data.getJSONArray("users");
        for (int i = 0; i < seed.size(); i++) {
            JSONObject user = seed.getJSONObject(i);
            users.put(user.getString("id"), user);
        }
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static ReadbookServer start(int port) {
        try {
            InputStream in = ReadbookServer.class.getResourceAsStream("/readbook-data.json");
            JSONObject data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            in.close();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            final ReadbookServer server = new ReadbookServer(http, data);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ReadbookServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // The app joins APP_ADDR and "/mobile_data/..." into "//mobile_data/...", which URI would
        // read as an authority, so the raw request target is split by hand.
        String target = exchange.getRequestURI().toString();
        int query = target.indexOf('?');
        String path = (query < 0 ? target : target.substring(0, query)).replaceAll("/+", "/");
        Map<String, String> params = new HashMap<>();
        readParams(query < 0 ? null : target.substring(query + 1), params);
        readParams(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        int status = 200;
        JSONObject answer;
        try {
            answer = path.startsWith(PREFIX) ? dispatch(path.substring(PREFIX.length()), params) : null;
            if (answer == null) {
                status = 404;
                answer = error("接口不存在");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = error("服务器错误：" + e);
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Returns the answer for an endpoint, or null when there is no such endpoint. */
    private JSONObject dispatch(String name, Map<String, String> p) {
        switch (name) {
            case "first_start":
                return firstStart(p);
            case "store_channel":
                return channels("store");
            case "news_channel":
                return channels("news");
            case "discovery_channel":
                return channels("discovery");
            case "store_menu":
                return storeMenu(p);
            case "profile_info":
                return profileInfo(p);
            case "logon_signon":
                return logonSignon(p);
            default:
                return null;
        }
    }

    /** Counts the starts of each device (mac_id); dataList is that device's count. */
    private JSONObject firstStart(Map<String, String> p) {
        String macId = p.get("mac_id");
        Integer count = starts.get(macId);
        starts.put(macId, count == null ? 1 : count + 1);
        return ok(starts.get(macId));
    }

    /** dataList: [{channel_id, name, type, url}], url relative to "mobile_h5/". */
    private JSONObject channels(String kind) {
        return ok(data.getJSONObject("channels").getJSONArray(kind));
    }

    /** dataList: [{id, name, sub: [{id, name}]}] for type book, magazine, video or music. */
    private JSONObject storeMenu(Map<String, String> p) {
        JSONArray menu = data.getJSONObject("menus").getJSONArray(p.get("type"));
        if (menu == null) {
            return error("没有该类型的分类");
        }
        return ok(menu);
    }

    private JSONObject profileInfo(Map<String, String> p) {
        JSONObject user = users.get(p.get("user_id"));
        if (user == null) {
            return error("用户不存在");
        }
        JSONObject info = new JSONObject(true);
        for (String field : PROFILE_FIELDS) {
            info.put(field, user.getString(field));
        }
        return ok(info);
    }

    /** password is the md5 hex the app sends; dataList is the user id, imgUrl the avatar. */
    private JSONObject logonSignon(Map<String, String> p) {
        JSONObject user = userByName(p.get("user_name"));
        if (user == null) {
            return error("用户名不存在");
        }
        if (!user.getString("password").equalsIgnoreCase(p.get("password"))) {
            return error("密码错误");
        }
        JSONObject answer = ok(user.getString("id"));
        answer.put("imgUrl", user.getString("avatar"));
        return answer;
    }

    private JSONObject userByName(String userName) {
        for (JSONObject user : users.values()) {
            if (user.getString("user_name").equals(userName)) {
                return user;
            }
        }
        return null;
    }

    /** The success envelope; callers compare respMsg with "SUCCESS" as well as respCode. */
    private static JSONObject ok(Object dataList) {
        JSONObject answer = new JSONObject(true);
        answer.put("respCode", "SUCCESS");
        answer.put("respMsg", "SUCCESS");
        answer.put("dataList", dataList);
        return answer;
    }

    /** The failure envelope, without dataList; msg is shown to the user. */
    private static JSONObject error(String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("respCode", "ERROR");
        answer.put("respMsg", msg);
        return answer;
    }

    /** Adds the pairs of a url-encoded "k=v&k=v" string (query or form body) to params. */
    private static void readParams(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
