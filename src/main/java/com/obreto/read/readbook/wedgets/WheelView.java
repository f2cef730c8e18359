package com.obreto.read.readbook.wedgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List-based wheel picker; this class holds the skin and style types that
 * {@link DrawableFactory} builds its backgrounds from.
 */
public class WheelView extends ListView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Background look of the wheel. */
    public enum Skin {
        Common, Holo, None
    }

    /** Colours the wheel backgrounds are drawn with. */
    public static class WheelViewStyle {
        public int backgroundColor = Color.WHITE;
        /** Lines above and below the selected row (Common and Holo skins). */
        public int holoBorderColor = Color.parseColor("#CCCCCC");
        /** Fill of the selected row (Common skin). */
        public int selectedBackgroundColor = Color.parseColor("#F5F5F5");
    }
}
