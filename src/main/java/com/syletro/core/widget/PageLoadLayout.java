package com.syletro.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of a paged list; the page owner implements OnLoadListener to load the next page.
 */
public class PageLoadLayout extends FrameLayout {

    public PageLoadLayout(Context context) {
        super(context);
    }

    public PageLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnLoadListener {
        void onPageLoad();
    }
}
