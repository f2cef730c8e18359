/*
 * Draws the plain background first, then two 2-pixel lines in the border colour that bound the
 * middle row, whose place comes from the visible row count and the row height.
 */
package com.obreto.read.readbook.wedgets;

import android.graphics.Canvas;

/**
 * Holo wheel background: the background colour with a line above and below the middle row.
 */
public class HoloDrawable extends WheelDrawable {

    protected int mWheelSize;
    protected int mItemHeight;

    public HoloDrawable(int width, int height, WheelView.WheelViewStyle style, int wheelSize, int itemHeight) {
        super(width, height, style);
        mWheelSize = wheelSize;
        mItemHeight = itemHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Height of the rows above the middle one, by integer division: wheelSize 5 and itemHeight
        // 40 give 5 / 2 = 2, so the lines sit at y 80 and y 120.
        int top = mItemHeight * (mWheelSize / 2);
        mPaint.setColor(mStyle.holoBorderColor);
        mPaint.setStrokeWidth(2);
        canvas.drawLine(0, top, mWidth, top, mPaint);
        canvas.drawLine(0, top + mItemHeight, mWidth, top + mItemHeight, mPaint);
    }
}
