/*
 * Shows one drawable in every state and tints it with a color filter taken from a ColorStateList
 * for the current states. Both constructors register the drawable and apply a filter right away.
 * Every later state change looks the color up again before the container handles the change.
 */
package com.velrizo.base.image;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class PressedColorFilterStateListDrawable extends StateListDrawable {

    private ColorStateList colorStateList;
    public PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

    public PressedColorFilterStateListDrawable(Drawable drawable, int normalColor, int pressedColor) {
        // The pressed entry must come first, because ColorStateList takes the first matching spec
        // and the empty spec matches any state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{},
        };
        int[] colors = new int[]{
                pressedColor,
                normalColor,
        };
        colorStateList = new ColorStateList(states, colors);
        addStateDrawable(drawable);
    }

    public PressedColorFilterStateListDrawable(Drawable drawable, ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        addStateDrawable(drawable);
    }

    /**
     * 增加Drawable， 当状态改变时，可显示相应的Drawable
     * 所以外部调用一个就行，本类会自动添加两个状态下的Drawable。
     */
    public void addStateDrawable(Drawable drawable) {
        addState(new int[]{android.R.attr.state_pressed}, drawable);
        addState(new int[0], drawable);
        // Applies the filter for the wildcard state set immediately, so the drawable is tinted
        // before any real state change arrives.
        onStateChange(StateSet.WILD_CARD) ;
    }

    @Override
    protected boolean onStateChange(final int[] states) {
        for (int state : states) {
        }
        applyColorFilter(states);
        return super.onStateChange(states);
    }

    private void applyColorFilter(final int[] states) {
        if (colorStateList != null) {
            int color = colorStateList.getColorForState(states, 0);
            // A color of 0, which is also the default when no spec matches, removes the filter
            // instead of tinting.
            if (color == 0) {
                super.clearColorFilter();
            } else {
                super.setColorFilter(color, mode);
            }
        }
    }

    /**
     * 设置Mode
     */
    public void setMode(PorterDuff.Mode mode) {
        // The new mode only takes effect at the next state change; the current filter is not
        // reapplied here.
        this.mode = mode;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

}
