/*
 * Exposes a DEBUG constant fixed at false and static methods whose bodies perform no work.
 */
package com.tools;

public class DebugTools {
    public static final boolean DEBUG = false;
    private static final String TAG = "DebugUtils";

    public static void test() {
    }

    public static void d(String info) {
    }

    public static void e(String info) {
    }
}
