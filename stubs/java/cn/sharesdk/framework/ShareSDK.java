/* Stand-in for the ShareSDK framework, which no reachable registry serves: initSDK only records that the SDK was initialised. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static boolean initialized;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
