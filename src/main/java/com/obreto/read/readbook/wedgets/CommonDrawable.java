package com.obreto.read.readbook.wedgets;

import android.graphics.Canvas;

/**
 * Common wheel background: the Holo lines with the middle row filled between them.
 */
public class CommonDrawable extends HoloDrawable {

    public CommonDrawable(int width, int height, WheelView.WheelViewStyle style, int wheelSize, int itemHeight) {
        super(width, height, style, wheelSize, itemHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int top = mItemHeight * (mWheelSize / 2);
        mPaint.setColor(mStyle.selectedBackgroundColor);
        canvas.drawRect(0, top + 1, mWidth, top + mItemHeight - 1, mPaint);
    }
}
