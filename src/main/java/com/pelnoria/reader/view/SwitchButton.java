/*
 * A CheckBox subclass with only the two constructors, so it keeps CheckBox's checked-state
 * behaviour and can be created in code or inflated from layout XML.
 */
package com.pelnoria.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch of the reader settings screen.
 */
public class SwitchButton extends CheckBox {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
