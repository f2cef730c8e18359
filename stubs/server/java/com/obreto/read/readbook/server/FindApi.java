// Part of the stand-in for the app's backend (stubs/server): information and discovery, the reading clubs.
package com.obreto.read.readbook.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reading clubs and their topics (find.json): the topic status that picks the topic page's bar, the
 * offline sign-up (made by the sign-up H5 page's form at /book_mobile/doApply.do), the live room
 * (header, messages, the signed poll for newer messages) and the posts to it; news_share is extended
 * to the news articles and the topics.
 */
class FindApi {
    /** The sign-up page's form target (the page itself is API.BaoMing). */
    static final String APPLY_FORM = "/book_mobile/doApply.do";
    /** How long a signed poll stays valid. */
    private static final long SIGNATURE_MS = 10 * 60 * 1000;
    private final ReadbookServer s;
    private final Map<String, JSONObject> articles = new LinkedHashMap<>();
    private final Map<String, JSONObject> clubs = new LinkedHashMap<>();
    private final Map<String, JSONObject> topics = new LinkedHashMap<>();
    /** Messages by topic or club id, oldest first: {headImgurl, nickName, talkContent, talkTime, talkerType}. */
    private final Map<String, List<JSONObject>> talks = new HashMap<>();
    /** Sign-ups by topic id: user id to {name, phone}. */
    private final Map<String, Map<String, JSONObject>> applies = new HashMap<>();
    /** Entries into each live room. */
    private final Map<String, Integer> clicks = new HashMap<>();
    private String lastTalkTime = "";

    FindApi(ReadbookServer s) {
        this.s = s;
        JSONObject data = read("/find.json");
        for (Object o : data.getJSONArray("articles")) {
            articles.put(((JSONObject) o).getString("id"), (JSONObject) o);
        }
        for (Object o : data.getJSONArray("clubs")) {
            clubs.put(((JSONObject) o).getString("id"), (JSONObject) o);
        }
        for (Object o : data.getJSONArray("topics")) {
            topics.put(((JSONObject) o).getString("id"), (JSONObject) o);
        }
        for (Object o : data.getJSONArray("talks")) {
            JSONObject talk = (JSONObject) o;
            talks(talk.getString("topic_id")).add(talk);
        }
    }

    void register() {
        s.endpoints.put("get_topic_status", this::topicStatus);
        s.endpoints.put("get_is_apply", this::isApply);
        s.endpoints.put("activity_comment", this::activityComment);
        s.endpoints.put("get_active_info.do", this::activeInfo);
        s.endpoints.put("get_active_content.do", this::activeContent);
        s.endpoints.put("update_active_content.do", this::updateActiveContent);
        final ReadbookServer.Endpoint productShare = s.endpoints.get("news_share");
        s.endpoints.put("news_share", p -> articles.containsKey(p.get("id")) || topics.containsKey(p.get("id")) ? share(p) : productShare.answer(p));
        s.serve(APPLY_FORM, this::applyForm);
    }

    /**
     * dataList {key1, key2, key3, key4} of topic_id for user_id: key1 online or offline, key2 the
     * stage (0 sign-up, 1 live talk or closed, 2 discussion), key3 "yes" when the user has signed
     * up, key4 "0" once the topic has ended.
     */
    private JSONObject topicStatus(Map<String, String> p) {
        JSONObject topic = topics.get(p.get("topic_id"));
        if (topic == null) {
            return ReadbookServer.error("话题不存在");
        }
        JSONObject status = new JSONObject(true);
        status.put("key1", topic.getString("topic_type"));
        status.put("key2", topic.getString("stage"));
        status.put("key3", applied(p.get("topic_id"), p.get("user_id")) ? "yes" : "no");
        status.put("key4", ended(topic) ? "0" : "1");
        return ReadbookServer.ok(status);
    }

    /** dataList "yes" when user_id has signed up for topic_id, else "no". */
    private JSONObject isApply(Map<String, String> p) {
        if (!topics.containsKey(p.get("topic_id"))) {
            return ReadbookServer.error("话题不存在");
        }
        return ReadbookServer.ok(applied(p.get("topic_id"), p.get("user_id")) ? "yes" : "no");
    }

    /** The sign-up form (userId, topicId, name, phone) of an offline topic still open for sign-up. */
    private JSONObject apply(Map<String, String> p) {
        JSONObject topic = topics.get(p.get("topicId"));
        if (!s.users.containsKey(p.get("userId"))) {
            return ReadbookServer.error("请先登录");
        }
        if (topic == null || !"offline".equals(topic.getString("topic_type")) || !"0".equals(topic.getString("stage")) || ended(topic)) {
            return ReadbookServer.error("该活动不能报名");
        }
        if (empty(p.get("name"))) {
            return ReadbookServer.error("请填写姓名");
        }
        if (p.get("phone") == null || !p.get("phone").matches("1\\d{10}")) {
            return ReadbookServer.error("请填写正确的手机号");
        }
        if (applied(p.get("topicId"), p.get("userId"))) {
            return ReadbookServer.error("已经报过名");
        }
        JSONObject apply = new JSONObject(true);
        apply.put("name", p.get("name"));
        apply.put("phone", p.get("phone"));
        applies.computeIfAbsent(p.get("topicId"), k -> new LinkedHashMap<>()).put(p.get("userId"), apply);
        return ReadbookServer.ok(null);
    }

    /** A post (talk_content) by talker_id to the live room or discussion of topic_id (a topic or a club). */
    private JSONObject activityComment(Map<String, String> p) {
        JSONObject user = s.users.get(p.get("talker_id"));
        JSONObject topic = topics.get(p.get("topic_id"));
        if (user == null) {
            return ReadbookServer.error("请先登录");
        }
        if (topic == null && !clubs.containsKey(p.get("topic_id"))) {
            return ReadbookServer.error("读书会不存在");
        }
        if (topic != null && ended(topic)) {
            return ReadbookServer.error("活动已结束");
        }
        if (empty(p.get("talk_content"))) {
            return ReadbookServer.error("评论内容不能为空");
        }
        if (p.get("talk_content").length() > 255) {
            return ReadbookServer.error("评论内容不能超过255字");
        }
        JSONObject talk = new JSONObject(true);
        talk.put("headImgurl", user.getString("avatar"));
        talk.put("nickName", user.getString("user_name"));
        talk.put("talkContent", p.get("talk_content"));
        talk.put("talkTime", nextTalkTime());
        talk.put("talkerType", "0");
        talks(p.get("topic_id")).add(talk);
        return ReadbookServer.ok(null);
    }

    /** dataList {title, topicStatus (0 not started, 1 going on, 2 ended), clickNum, topicStartTime, topicEndTime}; counts an entry. */
    private JSONObject activeInfo(Map<String, String> p) {
        JSONObject topic = topics.get(p.get("topic_id"));
        if (topic == null) {
            return ReadbookServer.error("话题不存在");
        }
        Integer count = clicks.get(topic.getString("id"));
        clicks.put(topic.getString("id"), count == null ? 1 : count + 1);
        JSONObject info = new JSONObject(true);
        info.put("title", topic.getString("name"));
        info.put("topicStatus", ended(topic) ? "2" : time(topic.getString("topicStartTime")) > System.currentTimeMillis() ? "0" : "1");
        info.put("clickNum", String.valueOf(clicks.get(topic.getString("id"))));
        info.put("topicStartTime", topic.getString("topicStartTime"));
        info.put("topicEndTime", topic.getString("topicEndTime"));
        return ReadbookServer.ok(info);
    }

    /** dataList: every message of topic_id, oldest first; imgurl the base of relative head images. */
    private JSONObject activeContent(Map<String, String> p) {
        if (!topics.containsKey(p.get("topic_id"))) {
            return ReadbookServer.error("话题不存在");
        }
        return content(talks(p.get("topic_id")));
    }

    /**
     * The messages of topic_id after last_time (all when last_time is no time yet), for a request
     * signed as the app signs it: __appid read_book, __timestamp (ms) recent, __signed the md5 of the
     * other parameters' "k=v" pieces sorted and joined by "&".
     */
    private JSONObject updateActiveContent(Map<String, String> p) {
        List<String> pieces = new ArrayList<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("__signed")) {
                pieces.add(e.getKey() + "=" + e.getValue());
            }
        }
        Collections.sort(pieces);
        if (!"read_book".equals(p.get("__appid")) || p.get("__timestamp") == null || !p.get("__timestamp").matches("\\d{1,18}")
                || Math.abs(System.currentTimeMillis() - Long.parseLong(p.get("__timestamp"))) > SIGNATURE_MS
                || !md5(String.join("&", pieces)).equals(p.get("__signed"))) {
            return ReadbookServer.error("签名错误");
        }
        if (!topics.containsKey(p.get("topic_id"))) {
            return ReadbookServer.error("话题不存在");
        }
        String after = p.get("last_time");
        List<JSONObject> newer = new ArrayList<>();
        for (JSONObject talk : talks(p.get("topic_id"))) {
            if (after == null || !after.matches("\\d{4}-\\d\\d-\\d\\d .*") || talk.getString("talkTime").compareTo(after) > 0) {
                newer.add(talk);
            }
        }
        return content(newer);
    }

    /** dataList {url, title, image} of the article or topic id to share. */
    private JSONObject share(Map<String, String> p) {
        JSONObject item = articles.containsKey(p.get("id")) ? articles.get(p.get("id")) : topics.get(p.get("id"));
        JSONObject share = new JSONObject(true);
        share.put("url", articles.containsKey(p.get("id")) ? "book_mobile/newsDel.do?newsId=" + item.getString("id") + "&mobile_type=wap"
                : "book_mobile/goActiveDetail.do?topic_id=" + item.getString("id") + "&mobile_type=wap");
        share.put("title", item.getString("name"));
        share.put("image", s.baseUrl() + item.getString("image"));
        return ReadbookServer.ok(share);
    }

    /** Serves the sign-up form: its fields from the query or the form-encoded body, the answer as JSON. */
    private void applyForm(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        for (String encoded : new String[]{query, new String(body.toByteArray(), StandardCharsets.UTF_8)}) {
            for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject answer;
        synchronized (s) {
            answer = apply(p);
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject content(List<JSONObject> list) {
        JSONObject answer = ReadbookServer.ok(list);
        answer.put("imgurl", s.baseUrl());
        return answer;
    }

    /** A talk time after every earlier one (ms apart at least), so "after last_time" misses none. */
    private String nextTalkTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        long now = System.currentTimeMillis();
        String time = format.format(new Date(now));
        while (time.compareTo(lastTalkTime) <= 0) {
            time = format.format(new Date(++now));
        }
        lastTalkTime = time;
        return time;
    }

    private boolean applied(String topicId, String userId) {
        return applies.containsKey(topicId) && applies.get(topicId).containsKey(userId);
    }

    private static boolean ended(JSONObject topic) {
        return time(topic.getString("topicEndTime")) < System.currentTimeMillis();
    }

    private static long time(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<JSONObject> talks(String id) {
        return talks.computeIfAbsent(String.valueOf(id), k -> new ArrayList<>());
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject read(String resource) {
        try (InputStream in = FindApi.class.getResourceAsStream(resource)) {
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
