// Stand-in for the app's backend (API.APP_ADDR), used by tests and the start.
package com.obreto.read.readbook.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the app's "/mobile_data/..." calls from readbook-data.json and in-memory state.
 * GET query and form-encoded POST body are read into one parameter map; every answer is the
 * envelope {"respCode","respMsg","dataList"}; unknown paths get 404. This class holds the state the
 * areas share (users, products, shelves, favourites, carts, comments); each area's own endpoints are
 * in a class beside it.
 */
public class ReadbookServer {

    private static final String PREFIX = "/mobile_data/";
    /** Profile fields sent by profile_info (never the password or security answer). */
    private static final String[] PROFILE_FIELDS = {"avatar", "user_name", "phone", "email", "address"};

    /** One endpoint: the answer for the request's parameters. */
    interface Endpoint {
        JSONObject answer(Map<String, String> p);
    }

    private final HttpServer server;
    final JSONObject data;
    /** Endpoints by the name after "/mobile_data/"; each area of the app registers its own. */
    final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Users and products by id, seeded from the data file. */
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** What each user owns (bought or exchanged): product ids by user id. */
    final Map<String, Set<String>> shelves = new HashMap<>();
    /** Each user's favourite product ids. */
    final Map<String, Set<String>> favorites = new HashMap<>();
    /** Each user's cart lines: {cartid, id, num, type}. */
    final Map<String, List<JSONObject>> carts = new HashMap<>();
    /** Comments by the id of what they are on: {id, avatar, nickname, context, time}. */
    final Map<String, List<JSONObject>> comments = new HashMap<>();
    /** Reads or plays per product id. */
    final Map<String, Integer> reads = new HashMap<>();
    /** Number of app starts per mac_id. */
    private final Map<String, Integer> starts = new HashMap<>();
    /** The parameters of the last call of each endpoint. */
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    /** The request line's target (path and query, never the body) of each path's last call. */
    private final Map<String, String> lastTargets = new HashMap<>();
    private int lastId = 50000;

    private ReadbookServer(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
        for (Object user : data.getJSONArray("users")) {
            users.put(((JSONObject) user).getString("id"), (JSONObject) user);
            JSONArray owned = ((JSONObject) user).getJSONArray("shelf");
            if (owned != null) {
                shelf(((JSONObject) user).getString("id")).addAll(owned.toJavaList(String.class));
            }
        }
        for (Object product : data.getJSONArray("products")) {
            products.put(((JSONObject) product).getString("id"), (JSONObject) product);
        }
        endpoints.put("first_start", this::firstStart);
        endpoints.put("store_channel", p -> channels("store"));
        endpoints.put("news_channel", p -> channels("news"));
        endpoints.put("discovery_channel", p -> channels("discovery"));
        endpoints.put("store_menu", this::storeMenu);
        endpoints.put("profile_info", this::profileInfo);
        endpoints.put("logon_signon", this::logonSignon);
        endpoints.put("store_product_detail", this::productDetail);
        endpoints.put("cart_bookmark", this::cartBookmark);
        endpoints.put("cancel_favorite", this::cancelFavorite);
        endpoints.put("add_read_number", this::addReadNumber);
        endpoints.put("news_share", this::newsShare);
        endpoints.put("store_book_comment", this::bookComments);
        endpoints.put("cart_insert", this::cartInsert);
        new StoreApi(this).register();
        new PointsApi(this).register();
        new AccountApi(this).register();
        new VideoApi(this).register();
        new BookApi(this).register();
        new OrderApi(this).register();
        new FindApi(this).register();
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

    /** Serves another path than "/mobile_data/" (an area's files) with handler. */
    void serve(String path, HttpHandler handler) {
        server.createContext(path, handler);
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
        lastTargets.put(path, target);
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
        } catch (Refused e) {
            status = 404;
            answer = error(e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = error("服务器错误：" + e);
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Each answer closes its connection, so no client reuses a stale pooled one.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Returns the answer for an endpoint, or null when there is no such endpoint. */
    private JSONObject dispatch(String name, Map<String, String> p) {
        Endpoint endpoint = endpoints.get(name);
        lastRequests.put(name, p);
        return endpoint == null ? null : endpoint.answer(p);
    }

    /** The parameters of the last call of the endpoint name, or null when it was not called. */
    public synchronized Map<String, String> lastRequest(String name) {
        return lastRequests.get(name);
    }

    /** The target (path and query) of the last call of the endpoint name, or null when it was not called. */
    public synchronized String lastTarget(String name) {
        return lastTargets.get(PREFIX + name);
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
        JSONObject info = new JSONObject(true);
        for (String field : PROFILE_FIELDS) {
            // No user (the logged-out Me tab asks with an empty user_id): empty fields, the default head.
            info.put(field, user == null ? "" : user.getString(field));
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

    /**
     * dataList: a book, magazine, video or music with its prices, and for the user (user_id) isBuy
     * ("true" when on the shelf) and favorite. Books and magazines: code epub (mobile the list price,
     * price the sale price) and code paper. Videos and music: code epub for the detail's labels and
     * a second entry, coded with the type, for buy now; both with mobile the sale price (what an
     * order charges) and price the list price.
     */
    private JSONObject productDetail(Map<String, String> p) {
        JSONObject product = products.get(p.get("id"));
        if (product == null) {
            throw new Refused("商品不存在");
        }
        JSONObject detail = new JSONObject(true);
        detail.putAll(product);
        // The file or media is served by this server at url + path.
        detail.put("url", baseUrl());
        List<JSONObject> prices = new ArrayList<>();
        if (product.containsKey("paper_price")) {
            prices.add(price("epub", product.getString("price"), product.getString("sale_price")));
            prices.add(price("paper", product.getString("paper_price"), product.getString("paper_sale_price")));
        } else {
            prices.add(price("epub", product.getString("sale_price"), product.getString("price")));
            prices.add(price(product.getString("type"), product.getString("sale_price"), product.getString("price")));
        }
        detail.put("prices", prices);
        detail.put("isBuy", String.valueOf(shelf(p.get("user_id")).contains(product.getString("id"))));
        detail.put("favorite", favorites(p.get("user_id")).contains(product.getString("id")));
        detail.put("commentNum", String.valueOf(comments(product.getString("id")).size()));
        Integer count = reads.get(product.getString("id"));
        detail.put("readNum", String.valueOf(count == null ? 0 : count));
        return ok(detail);
    }

    private static JSONObject price(String code, String mobile, String price) {
        JSONObject bean = new JSONObject(true);
        bean.put("code", code);
        bean.put("mobile", mobile);
        bean.put("price", price);
        return bean;
    }

    /** Adds the products (ids, comma-separated) to the user's favourites. */
    private JSONObject cartBookmark(Map<String, String> p) {
        if (!users.containsKey(p.get("user_id")) || p.get("ids") == null) {
            return error("收藏失败");
        }
        for (String id : p.get("ids").split(",")) {
            if (products.containsKey(id)) {
                favorites(p.get("user_id")).add(id);
            }
        }
        return ok(null);
    }

    private JSONObject cancelFavorite(Map<String, String> p) {
        if (!favorites(p.get("user_id")).remove(p.get("id"))) {
            return error("取消收藏失败");
        }
        return ok(null);
    }

    /** Counts a read or a play of product_id; dataList is the new count. */
    private JSONObject addReadNumber(Map<String, String> p) {
        Integer count = reads.get(p.get("product_id"));
        reads.put(p.get("product_id"), count == null ? 1 : count + 1);
        return ok(reads.get(p.get("product_id")));
    }

    /** dataList: {url, title, image} of the product or article to share (id, type). */
    private JSONObject newsShare(Map<String, String> p) {
        JSONObject product = products.get(p.get("id"));
        if (product == null) {
            return error("不能分享");
        }
        JSONObject share = new JSONObject(true);
        share.put("url", "mobile_h5/detail.do?id=" + product.getString("id") + "&type=" + p.get("type"));
        share.put("title", product.getString("name"));
        share.put("image", product.getString("image"));
        return ok(share);
    }

    /** One page (cur, from 1) of the comments on id, ten a page, newest first. */
    private JSONObject bookComments(Map<String, String> p) {
        List<JSONObject> all = comments(p.get("id"));
        int cur = p.containsKey("cur") ? Integer.parseInt(p.get("cur")) : 1;
        List<JSONObject> page = new ArrayList<>();
        for (int i = all.size() - 1 - (cur - 1) * 10; i >= 0 && page.size() < 10; i--) {
            page.add(all.get(i));
        }
        return ok(page);
    }

    /** Puts product_id (product_num, product_type) in the user's cart, adding to a line of the same type. */
    private JSONObject cartInsert(Map<String, String> p) {
        if (!users.containsKey(p.get("user_id")) || !products.containsKey(p.get("product_id"))) {
            return error("加入购物车失败");
        }
        int num = p.containsKey("product_num") ? Integer.parseInt(p.get("product_num")) : 1;
        for (JSONObject line : cart(p.get("user_id"))) {
            if (line.getString("id").equals(p.get("product_id")) && line.getString("type").equals(p.get("product_type"))) {
                line.put("num", String.valueOf(line.getIntValue("num") + num));
                return ok(line.getString("cartid"));
            }
        }
        JSONObject line = new JSONObject(true);
        line.put("cartid", nextId());
        line.put("id", p.get("product_id"));
        line.put("num", String.valueOf(num));
        line.put("type", p.get("product_type"));
        cart(p.get("user_id")).add(line);
        return ok(line.getString("cartid"));
    }

    Set<String> shelf(String userId) {
        return shelves.computeIfAbsent(String.valueOf(userId), k -> new LinkedHashSet<>());
    }

    Set<String> favorites(String userId) {
        return favorites.computeIfAbsent(String.valueOf(userId), k -> new LinkedHashSet<>());
    }

    List<JSONObject> cart(String userId) {
        return carts.computeIfAbsent(String.valueOf(userId), k -> new ArrayList<>());
    }

    List<JSONObject> comments(String id) {
        return comments.computeIfAbsent(String.valueOf(id), k -> new ArrayList<>());
    }

    /** A new id of the server's own. */
    String nextId() {
        return String.valueOf(++lastId);
    }

    JSONObject userByName(String userName) {
        for (JSONObject user : users.values()) {
            if (user.getString("user_name").equals(userName)) {
                return user;
            }
        }
        return null;
    }

    /** A refusal the app sees only as an HTTP failure (its exception() path): answered 404 with msg. */
    static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    /** The success envelope; callers compare respMsg with "SUCCESS" as well as respCode. */
    static JSONObject ok(Object dataList) {
        JSONObject answer = new JSONObject(true);
        answer.put("respCode", "SUCCESS");
        answer.put("respMsg", "SUCCESS");
        answer.put("dataList", dataList);
        return answer;
    }

    /** The failure envelope, without dataList; msg is shown to the user. */
    static JSONObject error(String msg) {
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
