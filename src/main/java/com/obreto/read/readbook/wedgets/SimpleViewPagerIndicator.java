package com.obreto.read.readbook.wedgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal-width text tabs with a line under the current one. Tapping a tab switches the
 * linked ViewPager; the page listener moves the line through {@link #scroll(int, float)}.
 */
public class SimpleViewPagerIndicator extends LinearLayout {

    private static final int COLOR_INDICATOR = Color.parseColor("#C62828");
    private static final int COLOR_TEXT = Color.parseColor("#333333");

    private String[] mTitles;
    private ViewPager mViewPager;
    private final Paint mPaint = new Paint();
    private final int mLineHeight;
    private float mTranslationX;

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mPaint.setColor(COLOR_INDICATOR);
        mLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    public void setmViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    /**
     * Builds one tab per title; a title changed later needs another call.
     */
    public void setTitles(String[] titles) {
        mTitles = titles;
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tv = new TextView(getContext());
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(COLOR_TEXT);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setText(titles[i]);
            tv.setLayoutParams(lp);
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tv);
        }
    }

    /**
     * Moves the line to follow a page scroll: position is the left page, offset its fraction.
     */
    public void scroll(int position, float offset) {
        mTranslationX = getTabWidth() * (position + offset);
        invalidate();
    }

    private int getTabWidth() {
        return getWidth() / mTitles.length;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawRect(mTranslationX, getHeight() - mLineHeight,
                mTranslationX + getTabWidth(), getHeight(), mPaint);
    }
}
