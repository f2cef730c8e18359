// Part of the stand-in for the app's backend (stubs/server): the account area.
package com.obreto.read.readbook.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sign-up with a security question, the question list, the forgotten and changed password, the
 * profile change and the avatar. Passwords are the md5 hex the app sends, stored and compared as
 * such. Uploaded avatars are kept here and served at AVATARS + file name (.png or .jpg).
 */
class AccountApi {
    private static final String AVATARS = "/avatar/";
    /** Profile fields profile_change may set. */
    private static final String[] CHANGEABLE = {"user_name", "phone", "email", "address"};
    private final ReadbookServer s;
    private final List<String> questions;
    /** Avatar images by file name. */
    private final Map<String, byte[]> avatars = new HashMap<>();

    AccountApi(ReadbookServer s) {
        this.s = s;
        questions = read("/account.json").getJSONArray("questions").toJavaList(String.class);
    }

    void register() {
        s.endpoints.put("logon_question", p -> ReadbookServer.ok(questions));
        s.endpoints.put("logon_signup", this::signup);
        s.endpoints.put("logon_forget_password", this::forgetPassword);
        s.endpoints.put("logon_change_password", this::changePassword);
        s.endpoints.put("profile_change", this::profileChange);
        s.endpoints.put("profile_change_avatar", this::changeAvatar);
        s.serve(AVATARS, this::avatar);
    }

    /** A new user (user_name, password md5, pw_question one of the list, pw_answer, gender); no dataList. */
    private JSONObject signup(Map<String, String> p) {
        String name = p.get("user_name");
        if (isEmpty(name) || isEmpty(p.get("password"))) {
            return ReadbookServer.error("用户名和密码不能为空");
        }
        if (s.userByName(name) != null) {
            return ReadbookServer.error("用户名已存在");
        }
        if (!questions.contains(p.get("pw_question")) || isEmpty(p.get("pw_answer"))) {
            return ReadbookServer.error("请设置密保问题和答案");
        }
        JSONObject user = new JSONObject(true);
        user.put("id", s.nextId());
        user.put("user_name", name);
        user.put("password", p.get("password").toLowerCase());
        user.put("avatar", "");
        user.put("gender", p.containsKey("gender") ? p.get("gender") : "1");
        user.put("phone", "");
        user.put("email", "");
        user.put("address", "");
        user.put("pw_question", p.get("pw_question"));
        user.put("pw_answer", p.get("pw_answer"));
        s.users.put(user.getString("id"), user);
        return ReadbookServer.ok(null);
    }

    /** Checks user_name's security question and answer; dataList is the user id, for the new password. */
    private JSONObject forgetPassword(Map<String, String> p) {
        JSONObject user = s.userByName(p.get("user_name"));
        if (user == null) {
            return ReadbookServer.error("用户名不存在");
        }
        if (!user.getString("pw_question").equals(p.get("pw_question"))
                || !user.getString("pw_answer").equals(p.get("pw_answer"))) {
            return ReadbookServer.error("密保问题或答案错误");
        }
        return ReadbookServer.ok(user.getString("id"));
    }

    /** Sets the password (md5) of user_id. */
    private JSONObject changePassword(Map<String, String> p) {
        JSONObject user = s.users.get(p.get("user_id"));
        if (user == null) {
            return ReadbookServer.error("用户不存在");
        }
        if (isEmpty(p.get("password"))) {
            return ReadbookServer.error("密码不能为空");
        }
        user.put("password", p.get("password").toLowerCase());
        return ReadbookServer.ok(null);
    }

    /** Sets the fields of CHANGEABLE that are sent (XiuGaiInfoActivity sends one) for user_id. */
    private JSONObject profileChange(Map<String, String> p) {
        JSONObject user = s.users.get(p.get("user_id"));
        if (user == null) {
            return ReadbookServer.error("用户不存在");
        }
        JSONObject change = new JSONObject(true);
        for (String field : CHANGEABLE) {
            if (p.containsKey(field)) {
                if (isEmpty(p.get(field))) {
                    return ReadbookServer.error("修改内容不能为空");
                }
                change.put(field, p.get(field));
            }
        }
        if (change.isEmpty()) {
            return ReadbookServer.error("没有可修改的资料");
        }
        JSONObject other = s.userByName(change.getString("user_name"));
        if (other != null && other != user) {
            return ReadbookServer.error("用户名已存在");
        }
        user.putAll(change);
        return ReadbookServer.ok(null);
    }

    /** Keeps avatar (Base64 of a PNG or JPEG) for user_id; dataList is its URL, profile_info's avatar from now on. */
    private JSONObject changeAvatar(Map<String, String> p) {
        JSONObject user = s.users.get(p.get("user_id"));
        if (user == null) {
            return ReadbookServer.error("用户不存在");
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(p.containsKey("avatar") ? p.get("avatar") : "");
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        String type = image.length > 8 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G' ? ".png"
                : image.length > 3 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8 ? ".jpg" : null;
        if (type == null) {
            return ReadbookServer.error("头像须为 PNG 或 JPEG 图片");
        }
        // A new name for each upload, so that no cached copy of the old image is shown.
        String file = user.getString("id") + "-" + s.nextId() + type;
        avatars.put(file, image);
        user.put("avatar", s.baseUrl() + AVATARS.substring(1) + file);
        return ReadbookServer.ok(user.getString("avatar"));
    }

    /** GET AVATARS + file name: the kept image. */
    private void avatar(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring(AVATARS.length());
        byte[] image;
        synchronized (s) {
            image = avatars.get(file);
        }
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", file.endsWith(".png") ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(200, image.length);
        OutputStream out = exchange.getResponseBody();
        out.write(image);
        out.close();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static JSONObject read(String resource) {
        try (InputStream in = AccountApi.class.getResourceAsStream(resource)) {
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
