/*
 * Chooses the wheel background drawable for a given skin.
 */
package com.obreto.read.readbook.wedgets;

import android.graphics.drawable.Drawable;

public class DrawableFactory {

    public static Drawable createDrawable(WheelView.Skin skin, int width, int height, WheelView.WheelViewStyle drawableStyle, int wheelSize, int itemHeight) {
        // Common gives CommonDrawable, Holo gives HoloDrawable, and any other skin gives
        // WheelDrawable, which is built without wheelSize or itemHeight; a null skin throws
        // NullPointerException.
        return skin.equals(WheelView.Skin.Common) ?
                new CommonDrawable(width, height, drawableStyle, wheelSize, itemHeight) :
                (skin.equals(WheelView.Skin.Holo) ? new HoloDrawable(width, height, drawableStyle, wheelSize, itemHeight) :
                        new WheelDrawable(width, height, drawableStyle));
    }
}
