package com.tools;

import android.content.Context;

public class CommonTools {

    /**
     * Height of the system status bar in pixels, or 0 when the system does not define it.
     */
    public static int getStatusbarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
