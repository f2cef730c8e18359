/*
 * Logging wrappers over android.util.Log that write only while CoreConstants.IS_DEBUG is true, so
 * setting that flag to false silences every method. The one-argument forms log under the fixed tag
 * KEY, and the overloads that take a String tag use the caller's tag. Content is turned into text
 * with toString(), so null content throws NullPointerException whenever logging is on.
 */
package com.syletro.core.utils;

import android.util.Log;

import com.syletro.core.utils.constants.CoreConstants;

public class L {

    private static final String KEY = "--Main--";

    public static void i(Object content) {
        if (CoreConstants.IS_DEBUG) {
            Log.i(KEY, content.toString());
        }
    }

    public static void e(Object content) {
        if (CoreConstants.IS_DEBUG)
            Log.e(KEY, content.toString());
    }

    public static void d(Object content) {
        if (CoreConstants.IS_DEBUG)
            Log.d(KEY, content.toString());
    }

    public static void w(Object content) {
        if (CoreConstants.IS_DEBUG) {
            Log.w(KEY, content.toString());
        }
    }

    /**
     * Hands the throwable to Log.w so its stack trace is written along with the message.
     */
    public static void w(Object content, Throwable exception) {
        if (CoreConstants.IS_DEBUG) {
            Log.w(KEY, content.toString(), exception);
        }
    }

    public static void i(String tag, Object content) {
        if (CoreConstants.IS_DEBUG) {
            Log.i(tag, content.toString());
        }
    }

    public static void d(String tag, Object content) {
        if (CoreConstants.IS_DEBUG) {
            Log.d(tag, content.toString());
        }
    }

    public static void e(String tag, Object content) {
        if (CoreConstants.IS_DEBUG) {
            Log.e(tag, content.toString());
        }
    }

    public static void v(String tag, Object content) {
        if (CoreConstants.IS_DEBUG) {
            Log.v(tag, content.toString());
        }
    }
}
