/*
 * A FrameLayout with only the three standard constructors and no behaviour of its own, so it can
 * be inflated from layout XML and its children stack on top of each other.
 */
package com.syletro.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container for loading / error tips over a page.
 */
public class TipInfoLayout extends FrameLayout {

    public TipInfoLayout(Context context) {
        super(context);
    }

    public TipInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
