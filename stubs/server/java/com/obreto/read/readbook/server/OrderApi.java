// Part of the stand-in for the app's backend (stubs/server): the cart, address, order and comment area.
package com.obreto.read.readbook.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cart lines (kept in ReadbookServer.carts), the users' delivery addresses, the delivery
 * methods, the orders and their life: un_pay → (pay, never completed here) un_send → send →
 * (receipt) un_judge → (a comment on every product) success; un_pay/un_send → (cancel) close; send →
 * (return application) applying → passApply (the shop's part, seeded) → (goods sent back) backSend →
 * confirm → return; applying/passApply → (application cancelled) cancelApply. Comments (news_comment)
 * on products, articles and topics go to ReadbookServer.comments keyed by the commented id.
 */
class OrderApi {
    /** The placeholder a product's comment shows until it is written; OderTalkActivity compares it. */
    private static final String NO_COMMENT = "显示评价内容";
    private static final List<String> RETURNS = Arrays.asList("applying", "passApply", "notPassApply", "cancelApply", "backSend", "confirm", "return");
    private static final List<String> PAPER = Arrays.asList("book", "magazine");
    private static final List<String> BOTH = Arrays.asList("epbook", "epmagazine");
    private static final int PAGE = 10;
    private final ReadbookServer s;
    private final JSONObject data;
    /** Each user's addresses in the order added, and the id of each user's default address. */
    private final Map<String, List<JSONObject>> contacts = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    /** Every order, oldest first; internal fields beside the bean's: user_id, logistics, reback, body. */
    private final List<JSONObject> orders = new ArrayList<>();

    OrderApi(ReadbookServer s) {
        this.s = s;
        data = read("/orders.json");
        for (Map.Entry<String, Object> e : data.getJSONObject("contacts").entrySet()) {
            for (Object contact : (JSONArray) e.getValue()) {
                addContact(e.getKey(), (JSONObject) contact, false);
            }
        }
        for (Object seed : data.getJSONArray("orders")) {
            JSONObject o = (JSONObject) seed;
            JSONObject order = newOrder(o.getString("user_id"), contact(o.getString("contact")), delivery(o.getString("delivery")));
            order.put("id", o.getString("id"));
            order.put("status", o.getString("status"));
            order.put("changeDate", o.getString("changeDate"));
            for (Object line : o.getJSONArray("products")) {
                JSONObject l = (JSONObject) line;
                addProduct(order, l.getString("id"), l.getString("type"), l.getIntValue("num"));
                if (l.containsKey("content")) {
                    last(order.getJSONArray("products")).put("content", l.getString("content"));
                }
            }
            for (String parcel : new String[]{"logistics", "reback"}) {
                if (o.containsKey(parcel)) {
                    order.put(parcel, o.getJSONObject(parcel));
                }
            }
            totals(order);
            orders.add(order);
            if (!order.getString("status").equals("un_pay") && !order.getString("status").equals("close")) {
                paid(order);
            }
        }
    }

    void register() {
        s.endpoints.put("cart_list", this::cartList);
        s.endpoints.put("cart_delete", this::cartDelete);
        s.endpoints.put("cart_express", this::cartExpress);
        s.endpoints.put("add_address", this::addAddress);
        s.endpoints.put("edit_address", this::editAddress);
        s.endpoints.put("del_address", this::delAddress);
        s.endpoints.put("set_default_address", this::setDefaultAddress);
        s.endpoints.put("cart_commit", this::cartCommit);
        s.endpoints.put("order_pay", this::orderPay);
        s.endpoints.put("order_status", p -> ok(names(data.getJSONArray("statuses"))));
        s.endpoints.put("center_orders", this::centerOrders);
        s.endpoints.put("center_order_cancel", this::cancel);
        s.endpoints.put("center_order_receipt", this::receipt);
        s.endpoints.put("center_order_logistics", this::logistics);
        s.endpoints.put("center_order_return", this::applyReturn);
        s.endpoints.put("center_order_returnx", this::cancelReturn);
        s.endpoints.put("center_get_logistics", p -> ok(data.getJSONArray("couriers")));
        s.endpoints.put("center_reback_product", this::rebackProduct);
        s.endpoints.put("news_comment", this::comment);
    }

    // ---- cart ----

    /** dataList (bean CarBookinfo): the user's lines {cartid, id, name, image, type, price, mobile, num}. */
    private JSONObject cartList(Map<String, String> p) {
        if (!s.users.containsKey(p.get("user_id"))) {
            return ReadbookServer.error("用户不存在");
        }
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject line : s.cart(p.get("user_id"))) {
            JSONObject bean = item(line.getString("id"), line.getString("type"));
            bean.put("cartid", line.getString("cartid"));
            bean.put("mobile", bean.remove("cost"));
            bean.put("num", line.getString("num"));
            lines.add(bean);
        }
        return ok(lines);
    }

    /** Removes the user's lines cartids (comma-separated). */
    private JSONObject cartDelete(Map<String, String> p) {
        List<String> ids = split(p.get("cartids"));
        int before = s.cart(p.get("user_id")).size();
        s.cart(p.get("user_id")).removeIf(line -> ids.contains(line.getString("cartid")));
        if (s.cart(p.get("user_id")).size() == before) {
            return ReadbookServer.error("删除失败");
        }
        return ok(null);
    }

    // ---- addresses and delivery methods ----

    /**
     * dataList: {contact: the user's addresses, the default first, each {id, name, phone,
     * addressPro, addressCity, addressArea, detailAddress}; delivery: the methods {id, name, desc,
     * price}}.
     */
    private JSONObject cartExpress(Map<String, String> p) {
        if (!s.users.containsKey(p.get("user_id"))) {
            return ReadbookServer.error("用户不存在");
        }
        List<JSONObject> list = new ArrayList<>(contacts(p.get("user_id")));
        JSONObject first = contact(defaults.get(p.get("user_id")));
        if (first != null) {
            list.remove(first);
            list.add(0, first);
        }
        JSONObject express = new JSONObject(true);
        express.put("contact", list);
        express.put("delivery", data.getJSONArray("delivery"));
        return ok(express);
    }

    private JSONObject addAddress(Map<String, String> p) {
        if (!s.users.containsKey(p.get("user_id"))) {
            return ReadbookServer.error("用户不存在");
        }
        JSONObject contact = new JSONObject(true);
        contact.put("id", s.nextId());
        String refused = fill(contact, p);
        if (refused != null) {
            return ReadbookServer.error(refused);
        }
        addContact(p.get("user_id"), contact, "1".equals(p.get("is_default")));
        return ok(contact.getString("id"));
    }

    private JSONObject editAddress(Map<String, String> p) {
        JSONObject contact = contact(p.get("address_id"));
        if (contact == null || !contacts(p.get("user_id")).contains(contact)) {
            return ReadbookServer.error("地址不存在");
        }
        JSONObject edited = new JSONObject(true);
        edited.put("id", contact.getString("id"));
        String refused = fill(edited, p);
        if (refused != null) {
            return ReadbookServer.error(refused);
        }
        contact.putAll(edited);
        if ("1".equals(p.get("is_default"))) {
            defaults.put(p.get("user_id"), contact.getString("id"));
        }
        return ok(null);
    }

    /** Removes address_id; when it was the default, the user's first other address becomes it. */
    private JSONObject delAddress(Map<String, String> p) {
        JSONObject contact = contact(p.get("address_id"));
        if (contact == null) {
            return ReadbookServer.error("地址不存在");
        }
        String user = owner(contact);
        contacts(user).remove(contact);
        if (contact.getString("id").equals(defaults.get(user))) {
            defaults.remove(user);
            if (!contacts(user).isEmpty()) {
                defaults.put(user, contacts(user).get(0).getString("id"));
            }
        }
        return ok(null);
    }

    private JSONObject setDefaultAddress(Map<String, String> p) {
        JSONObject contact = contact(p.get("address_id"));
        if (contact == null) {
            return ReadbookServer.error("地址不存在");
        }
        defaults.put(owner(contact), contact.getString("id"));
        return ok(null);
    }

    /** Sets the address fields from the form's parameters; returns the refusal, or null. */
    private static String fill(JSONObject contact, Map<String, String> p) {
        String[][] fields = {{"name", "user_name"}, {"phone", "phone"}, {"addressPro", "address_pro"},
                {"addressCity", "address_city"}, {"addressArea", "address_area"}, {"detailAddress", "address_detail"}};
        for (String[] field : fields) {
            contact.put(field[0], p.containsKey(field[1]) ? p.get(field[1]).trim() : "");
        }
        if (contact.getString("name").isEmpty()) {
            return "请输入收货人姓名";
        }
        if (!contact.getString("phone").matches("1\\d{10}")) {
            return "手机号格式不正确";
        }
        if (contact.getString("detailAddress").isEmpty()) {
            return "未填写详细地址";
        }
        if ((contact.getString("addressPro") + contact.getString("addressCity") + contact.getString("addressArea")).isEmpty()) {
            return "未选择地址";
        }
        return null;
    }

    private void addContact(String user, JSONObject contact, boolean isDefault) {
        contacts(user).add(contact);
        if (isDefault || !defaults.containsKey(user)) {
            defaults.put(user, contact.getString("id"));
        }
    }

    private List<JSONObject> contacts(String user) {
        return contacts.computeIfAbsent(String.valueOf(user), k -> new ArrayList<>());
    }

    private JSONObject contact(String id) {
        for (List<JSONObject> list : contacts.values()) {
            for (JSONObject contact : list) {
                if (contact.getString("id").equals(id)) {
                    return contact;
                }
            }
        }
        return null;
    }

    private String owner(JSONObject contact) {
        for (Map.Entry<String, List<JSONObject>> e : contacts.entrySet()) {
            if (e.getValue().contains(contact)) {
                return e.getKey();
            }
        }
        return null;
    }

    private JSONObject delivery(String id) {
        for (Object delivery : data.getJSONArray("delivery")) {
            if (((JSONObject) delivery).getString("id").equals(id)) {
                return (JSONObject) delivery;
            }
        }
        return null;
    }

    // ---- orders ----

    /**
     * Makes an unpaid order of the lines product_ids/product_nums/product_types (comma lists in the
     * same order) to addressId with the delivery method logistics_id, and takes the cart lines
     * cartids out of the user's cart. dataList: {id} of the order.
     */
    private JSONObject cartCommit(Map<String, String> p) {
        String user = p.get("user_id");
        if (!s.users.containsKey(user)) {
            return ReadbookServer.error("请先登录");
        }
        List<String> ids = split(p.get("product_ids"));
        List<String> nums = split(p.get("product_nums"));
        List<String> types = split(p.get("product_types"));
        if (ids.isEmpty() || ids.size() != nums.size() || ids.size() != types.size()) {
            return ReadbookServer.error("请选择商品");
        }
        JSONObject contact = contact(p.get("addressId"));
        if (contact == null || !contacts(user).contains(contact)) {
            return ReadbookServer.error("请选择收货地址");
        }
        JSONObject delivery = delivery(p.get("logistics_id"));
        if (delivery == null) {
            return ReadbookServer.error("请选择配送方式");
        }
        List<String> cartids = split(p.get("cartids"));
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject line : s.cart(user)) {
            if (cartids.contains(line.getString("cartid"))) {
                lines.add(line);
            }
        }
        if (lines.size() != cartids.size()) {
            return ReadbookServer.error("购物车商品不存在");
        }
        JSONObject order = newOrder(user, contact, delivery);
        for (int i = 0; i < ids.size(); i++) {
            if (!sold(ids.get(i), types.get(i)) || !nums.get(i).matches("[1-9]\\d*")) {
                return ReadbookServer.error("商品不存在");
            }
            addProduct(order, ids.get(i), types.get(i), Integer.parseInt(nums.get(i)));
        }
        order.put("id", s.nextId());
        order.put("status", "un_pay");
        order.put("changeDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        totals(order);
        orders.add(order);
        s.cart(user).removeAll(lines);
        JSONObject answer = new JSONObject(true);
        answer.put("id", order.getString("id"));
        return ok(answer);
    }

    /**
     * dataList (bean OrderPay): the WeChat prepay request of an unpaid order {partnerid, prepayid,
     * noncestr, timestamp, sign}; an order past payment gets no prepayid. Payment itself never
     * completes here (the WeChat stand-in answers unpaid); a paid order would go to un_send and put
     * its products on the shelf (paid()).
     */
    private JSONObject orderPay(Map<String, String> p) {
        JSONObject order = order(p.get("order_id"));
        if (order == null) {
            return ReadbookServer.error("订单不存在");
        }
        JSONObject prepay = new JSONObject(true);
        if (order.getString("status").equals("un_pay")) {
            long timestamp = System.currentTimeMillis() / 1000;
            prepay.put("partnerid", "1900000109");
            prepay.put("prepayid", "wx" + timestamp + order.getString("id"));
            prepay.put("noncestr", md5(order.getString("id") + timestamp).substring(0, 16));
            prepay.put("timestamp", timestamp);
            prepay.put("sign", md5("noncestr=" + prepay.getString("noncestr") + "&package=Sign=WXPay&partnerid="
                    + prepay.getString("partnerid") + "&prepayid=" + prepay.getString("prepayid")
                    + "&timestamp=" + timestamp).toUpperCase());
        }
        return ok(prepay);
    }

    /** One page (cur, from 1; ten a page, newest first) of the user's orders in status ("return": the return flow; none: all). */
    private JSONObject centerOrders(Map<String, String> p) {
        String status = p.get("status");
        int cur = p.containsKey("cur") ? Integer.parseInt(p.get("cur")) : 1;
        List<JSONObject> page = new ArrayList<>();
        int skip = (cur - 1) * PAGE;
        for (int i = orders.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            JSONObject order = orders.get(i);
            String st = order.getString("status");
            if (order.getString("user_id").equals(p.get("user_id"))
                    && (status == null || status.equals(st) || status.equals("return") && RETURNS.contains(st)) && skip-- <= 0) {
                page.add(bean(order));
            }
        }
        return ok(page);
    }

    /** Closes an unpaid or unsent order; one already closed stays so (each order tab may ask). */
    private JSONObject cancel(Map<String, String> p) {
        return move(p.get("order_id"), "close", "订单不能取消", "un_pay", "un_send", "close");
    }

    /** The goods of a sent order arrived: it waits for comments. */
    private JSONObject receipt(Map<String, String> p) {
        JSONObject order = order(p.get("order_id"));
        if (order == null || !order.getString("user_id").equals(p.get("user_id"))) {
            return ReadbookServer.error("订单不存在");
        }
        return move(p.get("order_id"), "un_judge", "订单不能确认收货", "send", "cancelApply", "notPassApply", "un_judge");
    }

    /**
     * dataList (bean WuLiu): {id: tracking number, name: courier} of the parcel sent back (once there
     * is one), else of the delivery; both "暂无更新" while there is none.
     */
    private JSONObject logistics(Map<String, String> p) {
        JSONObject order = order(p.get("order_id"));
        if (order == null) {
            return ReadbookServer.error("订单不存在");
        }
        JSONObject parcel = order.getJSONObject(order.containsKey("reback") ? "reback" : "logistics");
        JSONObject wuliu = new JSONObject(true);
        wuliu.put("id", parcel == null ? "暂无更新" : parcel.getString("id"));
        wuliu.put("name", parcel == null ? "暂无更新" : parcel.getString("name"));
        return ok(wuliu);
    }

    /** Return application (userid, orderid, body) for a sent order. */
    private JSONObject applyReturn(Map<String, String> p) {
        JSONObject order = order(p.get("orderid"));
        if (order == null || !order.getString("user_id").equals(p.get("userid"))) {
            return ReadbookServer.error("订单不存在");
        }
        if (p.get("body") == null || p.get("body").trim().isEmpty() || p.get("body").length() > 255) {
            return ReadbookServer.error("申请内容不能为空");
        }
        JSONObject answer = move(p.get("orderid"), "applying", "订单不能申请退货", "send");
        if (order.getString("status").equals("applying")) {
            order.put("body", p.get("body"));
        }
        return answer;
    }

    private JSONObject cancelReturn(Map<String, String> p) {
        return move(p.get("orderid"), "cancelApply", "退货申请不能取消", "applying", "passApply", "cancelApply");
    }

    /** The goods of an accepted return go back with courier logistics_name, tracking number logistics_id. */
    private JSONObject rebackProduct(Map<String, String> p) {
        JSONObject order = order(p.get("order_id"));
        if (order == null) {
            return ReadbookServer.error("订单不存在");
        }
        if (p.get("logistics_id") == null || p.get("logistics_id").trim().isEmpty()) {
            return ReadbookServer.error("请输入快递单号");
        }
        if (!data.getJSONArray("couriers").contains(p.get("logistics_name"))) {
            return ReadbookServer.error("请选择物流公司");
        }
        JSONObject answer = move(p.get("order_id"), "backSend", "订单不能回寄", "passApply");
        if (order.getString("status").equals("backSend")) {
            JSONObject parcel = new JSONObject(true);
            parcel.put("id", p.get("logistics_id").trim());
            parcel.put("name", p.get("logistics_name"));
            order.put("reback", parcel);
        }
        return answer;
    }

    /** Moves the order to status when it is in one of from (an order already there stays). */
    private JSONObject move(String id, String status, String refused, String... from) {
        JSONObject order = order(id);
        if (order == null) {
            return ReadbookServer.error("订单不存在");
        }
        if (!Arrays.asList(from).contains(order.getString("status"))) {
            return ReadbookServer.error(refused);
        }
        order.put("status", status);
        return ok(null);
    }

    // ---- comments ----

    /**
     * A comment (content) of user_id on article_id: a product of the order order_id (the order
     * completes once each of its products has one), an article or a topic (type), or a reply
     * (comment_id). Stored in ReadbookServer.comments under article_id: {id, avatar, nickname,
     * context, time, user_id, type, comment_id}. dataList: the comment's id.
     */
    private JSONObject comment(Map<String, String> p) {
        JSONObject user = s.users.get(p.get("user_id"));
        if (user == null) {
            return ReadbookServer.error("请先登录");
        }
        String content = p.get("content");
        if (content == null || content.trim().isEmpty()) {
            return ReadbookServer.error("评论内容不能为空");
        }
        if (p.get("article_id") == null || p.get("article_id").isEmpty()) {
            return ReadbookServer.error("评论对象不存在");
        }
        if (p.containsKey("order_id")) {
            JSONObject order = order(p.get("order_id"));
            JSONObject product = null;
            if (order != null && order.getString("user_id").equals(user.getString("id")) && order.getString("status").equals("un_judge")) {
                for (Object o : order.getJSONArray("products")) {
                    if (((JSONObject) o).getString("id").equals(p.get("article_id"))) {
                        product = (JSONObject) o;
                    }
                }
            }
            if (product == null) {
                return ReadbookServer.error("该订单不能评论");
            }
            product.put("content", content);
            boolean all = true;
            for (Object o : order.getJSONArray("products")) {
                all &= !((JSONObject) o).getString("content").equals(NO_COMMENT);
            }
            if (all) {
                order.put("status", "success");
            }
        }
        JSONObject comment = new JSONObject(true);
        comment.put("id", s.nextId());
        comment.put("avatar", user.getString("avatar"));
        comment.put("nickname", user.getString("user_name"));
        comment.put("context", content);
        comment.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        comment.put("user_id", user.getString("id"));
        comment.put("type", p.get("type"));
        if (p.containsKey("comment_id")) {
            comment.put("comment_id", p.get("comment_id"));
        }
        s.comments(p.get("article_id")).add(comment);
        return ok(comment.getString("id"));
    }

    // ---- helpers ----

    private JSONObject newOrder(String user, JSONObject contact, JSONObject delivery) {
        JSONObject order = new JSONObject(true);
        order.put("user_id", user);
        order.put("ps", delivery.getString("price"));
        order.put("realName", contact.getString("name"));
        order.put("address", contact.getString("addressPro") + contact.getString("addressCity")
                + contact.getString("addressArea") + contact.getString("detailAddress"));
        order.put("phone", contact.getString("phone"));
        order.put("products", new JSONArray());
        return order;
    }

    private void addProduct(JSONObject order, String id, String type, int num) {
        JSONObject line = item(id, type);
        line.put("num", String.valueOf(num));
        line.put("content", NO_COMMENT);
        order.getJSONArray("products").add(line);
    }

    /** num (the products' count) and total (their cost plus the delivery fee ps). */
    private static void totals(JSONObject order) {
        int num = 0;
        BigDecimal total = new BigDecimal(order.getString("ps"));
        for (Object o : order.getJSONArray("products")) {
            JSONObject line = (JSONObject) o;
            num += line.getIntValue("num");
            total = total.add(new BigDecimal(line.getString("cost")).multiply(new BigDecimal(line.getString("num"))));
        }
        order.put("num", String.valueOf(num));
        order.put("total", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    /** The products of a paid order go on the user's shelf, except the paper editions. */
    private void paid(JSONObject order) {
        for (Object o : order.getJSONArray("products")) {
            if (!PAPER.contains(((JSONObject) o).getString("type"))) {
                s.shelf(order.getString("user_id")).add(((JSONObject) o).getString("id"));
            }
        }
    }

    /**
     * A product in an edition (type): {id, name, image, type, price: the list price, cost: the sale
     * price}. Paper editions (book, magazine) have the paper prices, the e-editions (ebook,
     * emagazine, video, music) the product's own, and both together (epbook, epmagazine) the sums.
     */
    private JSONObject item(String id, String type) {
        JSONObject product = s.products.get(id);
        JSONObject item = new JSONObject(true);
        item.put("id", id);
        item.put("name", product.getString("name"));
        item.put("image", product.getString("image"));
        item.put("type", type);
        BigDecimal price = new BigDecimal(product.getString("price"));
        BigDecimal cost = new BigDecimal(product.getString("sale_price"));
        if (PAPER.contains(type)) {
            price = new BigDecimal(product.getString("paper_price"));
            cost = new BigDecimal(product.getString("paper_sale_price"));
        } else if (BOTH.contains(type)) {
            price = price.add(new BigDecimal(product.getString("paper_price")));
            cost = cost.add(new BigDecimal(product.getString("paper_sale_price")));
        }
        item.put("price", price.toPlainString());
        item.put("cost", cost.toPlainString());
        return item;
    }

    /** Whether product id is sold in edition type (books and magazines in three, the others in one). */
    private boolean sold(String id, String type) {
        JSONObject product = s.products.get(id);
        if (product == null) {
            return false;
        }
        String base = product.getString("type");
        if (base.equals("book") || base.equals("magazine")) {
            return type.equals(base) || type.equals("e" + base) || type.equals("ep" + base);
        }
        return type.equals(base);
    }

    /** An order as the app reads it (bean OrderInfo.DataListBean). */
    private static JSONObject bean(JSONObject order) {
        JSONObject bean = new JSONObject(true);
        for (String field : new String[]{"id", "status", "ps", "changeDate", "num", "total", "realName", "address", "phone", "products"}) {
            bean.put(field, order.get(field));
        }
        return bean;
    }

    private JSONObject order(String id) {
        for (JSONObject order : orders) {
            if (order.getString("id").equals(id)) {
                return order;
            }
        }
        return null;
    }

    private static List<JSONObject> names(JSONArray statuses) {
        List<JSONObject> list = new ArrayList<>();
        for (Object name : statuses) {
            JSONObject status = new JSONObject(true);
            status.put("name", name);
            list.add(status);
        }
        return list;
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    private static JSONObject last(JSONArray array) {
        return array.getJSONObject(array.size() - 1);
    }

    private static JSONObject ok(Object dataList) {
        return ReadbookServer.ok(dataList);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject read(String resource) {
        try (InputStream in = OrderApi.class.getResourceAsStream(resource)) {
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
