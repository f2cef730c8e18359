/* Stand-in for the Baidu map SDK, which no reachable registry serves: initialize only records the application context it was given. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        SDKInitializer.context = context;
    }

    public static boolean isInitialized() {
        return context != null;
    }
}
