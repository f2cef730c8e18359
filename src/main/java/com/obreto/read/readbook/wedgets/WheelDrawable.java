/*
 * Fills its given width and height with the style's background colour. HoloDrawable and
 * CommonDrawable call this draw first and paint over it, sharing the size, style and paint fields
 * declared here.
 */
package com.obreto.read.readbook.wedgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Plain wheel background: the style's background colour over the whole size.
 */
public class WheelDrawable extends Drawable {

    protected int mWidth;
    protected int mHeight;
    protected WheelView.WheelViewStyle mStyle;
    /**
     * One paint serves the whole class chain; subclasses change its colour and stroke width, and
     * draw sets the colour again on each call.
     */
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelDrawable(int width, int height, WheelView.WheelViewStyle style) {
        mWidth = width;
        mHeight = height;
        mStyle = style;
    }

    @Override
    public void draw(Canvas canvas) {
        mPaint.setColor(mStyle.backgroundColor);
        canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter go to the shared paint, so subclass drawing made with it gets
        // them too.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent rather than opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
