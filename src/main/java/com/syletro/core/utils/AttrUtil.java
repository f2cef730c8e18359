/*
 * Reads one color attribute from the context's theme, giving transparent when that index holds no
 * color.
 */
package com.syletro.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public class AttrUtil {

    public static int getValueOfColorAttr(Context context, int[] styleID, int position) {
        TypedArray a = context.obtainStyledAttributes(styleID);
        return a.getColor(position, Color.TRANSPARENT);
    }
}
