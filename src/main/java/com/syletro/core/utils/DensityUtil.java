/*
 * Reads the screen size in pixels from the resources' display metrics, returned as a two-element
 * array with the width first and the height second.
 */
package com.syletro.core.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    /**
     * Screen size in pixels: {width, height}.
     */
    public static int[] getDisplay(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
