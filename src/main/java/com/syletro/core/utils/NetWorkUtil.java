/*
 * Shared mutable network flags that start as connected and not on Wi-Fi.
 */
package com.syletro.core.utils;

public class NetWorkUtil {
    public static boolean NETWORK = true;
    public static boolean WIFI = false;
}
