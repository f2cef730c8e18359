package com.syletro.core.utils;

public class DateUtils {

    /**
     * Current time in milliseconds since the epoch, as a string (the request timestamp).
     */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
