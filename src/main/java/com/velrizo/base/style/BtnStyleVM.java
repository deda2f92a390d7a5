/*
 * Mutable style description for a button background. Setters record fill color, corner radius,
 * stroke width and color, pressed color and a grayscale flag, and createDrawable turns them into a
 * rounded rectangle with a stroke. reset restores the defaults; until it is called, a new instance
 * has every int at 0 and the flag false.
 */
package com.velrizo.base.style;

import android.graphics.drawable.Drawable;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;

public class BtnStyleVM {

    /**
     * Resolved once at class load from resources and screen density: a 3dp corner radius and a
     * 0.5dp stroke, converted to pixels.
     */
    public static final int defaultBackgroundColor = ResUtils.getColor(R.color.bg_btn_white);
    public static final int defaultCornerRadius = UnitUtils.dipToPx(3.0);
    public static final int defaultStrokeWidth = UnitUtils.dipToPx(0.5);

    private int pressedColor;
    private int cornerRadius;
    private int backgroundColor;
    private int strokeWidth;
    private boolean grayscale;
    private int strokeColor;

    public void reset() {
        pressedColor = 0;
        cornerRadius = defaultCornerRadius;
        backgroundColor = defaultBackgroundColor;
        strokeColor = 0;
        strokeWidth = defaultStrokeWidth;
        grayscale = false;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public boolean isGrayscale() {
        return grayscale;
    }

    public void setGrayscale(boolean grayscale) {
        this.grayscale = grayscale;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public Drawable createDrawable() {
        // Reads through the getters, so the drawable reflects whatever the last setter or reset
        // left.
        Drawable d = ViewUtils.createRoundedRectWithStroke(
                getBackgroundColor(), getCornerRadius(), getStrokeWidth(), getStrokeColor());

        // When the grayscale flag is set, the rounded rectangle is wrapped by
        // ViewUtils.wrapWithRippleSelf; otherwise it is returned unchanged.
        return isGrayscale() ? ViewUtils.wrapWithRippleSelf(d) : d;
    }
}
