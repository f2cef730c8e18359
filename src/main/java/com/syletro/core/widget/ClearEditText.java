/*
 * An EditText that shows a clear icon on the right while it holds text and empties itself when a
 * touch lifts near the right edge. The constructor picks the icon and fixes its bounds once, and
 * onPreDraw then shows or hides it before each draw.
 */
package com.syletro.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.syletro.core.R;

public class ClearEditText extends EditText {
    private Drawable mClearDrawable;

    // 构造函数
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right-hand drawable from the layout; core_delete_selector is the fallback
        // when none is set.
        mClearDrawable = getCompoundDrawables()[2];
     if(mClearDrawable==null) {
         mClearDrawable= getResources().getDrawable(R.drawable.core_delete_selector);
     }
        // setCompoundDrawables uses the drawable's existing bounds, so they must be set here or
        // the icon would not appear.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());

    }


    // 触摸事件：点击右侧80像素内的区域时清空文本
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mClearDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            // The 80 is in pixels, and the check runs even when the icon is hidden: on a
            // 600-pixel-wide view, lifting at x 530 clears the text and at x 500 does not.
            if (x > getWidth()-80)
                setText(null);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onPreDraw() {
        if (TextUtils.isEmpty(getText())) {
            setCompoundDrawables(null, null, null, null);
        } else {
            setCompoundDrawables(null, null, mClearDrawable, null);
        }
        return true;

    }

}
