/*
 * Adds nothing to LocoNumberShortCut. Each constructor passes straight to the matching superclass
 * constructor, so all drawing and behaviour come from LocoNumberShortCut.
 */
package com.evvadex.d9000.control;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Draws the throttle id as the same rounded badge LocoNumberShortCut draws for the loco address;
 * an id of 0 draws nothing.
 */
public class ThrottleIDShortCut extends LocoNumberShortCut {

    public ThrottleIDShortCut(Context context) {
        super(context);
    }

    public ThrottleIDShortCut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThrottleIDShortCut(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
