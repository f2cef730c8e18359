/*
 * Static string checks: emptiness, and regex validation of passwords, mobile numbers and e-mail
 * addresses. Each validator returns false for null before matching its precompiled pattern.
 */
package com.syletro.core.utils;

import java.util.regex.Pattern;

public class TextUtil {

    /**
     * 6 到 20 位的字母、数字、字符（可见 ASCII，不含空格）
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");
    /**
     * 11 位手机号
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Null, "" and all-blank strings count as empty.
     */
    public static boolean isEmpty(String str) {
        // Trimming first makes "   " count as empty, the same as "".
        return str == null || str.trim().length() == 0;
    }

    public static boolean stringIsNotNull(String str) {
        return !isEmpty(str);
    }

    public static boolean rexCheckPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
