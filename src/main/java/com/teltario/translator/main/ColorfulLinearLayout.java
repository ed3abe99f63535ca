package com.teltario.translator.main;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The root of memFloat's screen: the coloured spacer behind the status and action bars, then the
 * content, stacked as memFloat.relayoutContent orders them.
 */
public class ColorfulLinearLayout extends LinearLayout {
    /**
     * This is the only constructor, so the class cannot be inflated from a layout XML file.
     */
    public ColorfulLinearLayout(Context context) {
        super(context);
    }
}
