/*
 * Shows one drawable in every state and dims it while pressed, setting the container alpha from a
 * fraction between 0 and 1.
 */
package com.velrizo.base.image;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class PressedAlphaStateListDrawable extends StateListDrawable {

    private double alpha;

    public PressedAlphaStateListDrawable(Drawable draw, double alpha) {
        this.alpha = alpha;
        // The same drawable serves both entries, so pressing changes only the alpha.
        addState(new int[]{android.R.attr.state_pressed}, draw);
        addState(new int[0], draw);
    }

    @Override
    protected boolean onStateChange(final int[] states) {
        boolean isPressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                isPressed = true;
            }
        }
        // An alpha of 0.5 gives (int) 127.5 = 127 while pressed; release restores 255.
        if (isPressed) {
            // 按下时
            setAlpha((int) (alpha * 255));
        } else {
            // 松开后恢复
            setAlpha(255);
        }
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the view deliver state changes here.
        return true;
    }
}
