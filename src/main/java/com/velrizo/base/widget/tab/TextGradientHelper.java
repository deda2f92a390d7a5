/*
 * Colours, and optionally resizes, a tab label as a switch progresses. applyGradient takes a view
 * and a progress value and finds the TextView, which is either the view itself or its
 * tab_text_view child. It picks a colour from a 100-step ColorGradient built from the two colours.
 * When both sizes are positive, it also sets a pixel text size interpolated from startSize toward
 * endSize. The constructor and configure set colours first, then sizes, and setPaused(true) makes
 * applyGradient do nothing until it is cleared.
 */
package com.velrizo.base.widget.tab;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.velrizo.R;

/**
 * 基于颜色变化的同时，实现字体大小相关渐变
 */
public class TextGradientHelper {

    private ColorGradient gradient;
    private float endSize = -1f;
    private float startSize = -1f;
    private int startColor = -1;
    private int endColor = -1;
    /**
     * Cached endSize minus startSize, refreshed on every setSizes call, so computeTextSize needs
     * only one multiply-add.
     */
    private float sizeDelta = -1f;
    private boolean paused;
    float textSize;

    public TextGradientHelper(float endSize, float startSize, int startColor, int endColor) {
        configure(endSize, startSize, startColor, endColor);
    }

    public void configure(float endSize, float startSize, int startColor, int endColor) {
        setColors(startColor, endColor);
        setSizes(endSize, startSize);
    }

    public final TextGradientHelper setSizes(float endSize, float startSize) {
        this.endSize = endSize;
        this.startSize = startSize;
        this.sizeDelta = endSize - startSize;
        return this;
    }

    public final TextGradientHelper setColors(int startColor, int endColor) {
        if (startColor != this.startColor || endColor != this.endColor) {
            this.startColor = startColor;
            this.endColor = endColor;
            // Rebuilt only when a colour differs from the stored one, so repeated setColors calls
            // with the same pair reuse the existing gradient.
            gradient = new ColorGradient(endColor, startColor, 100);
        }
        return this;
    }

    public TextView findTextView(View view) {
        // 如果直接就是TextView，就直接返回，否则找到id为tab_text_view的TextView
        return view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.tab_text_view);
    }

    public void applyGradient(View view, float percent) {
        if (paused) return;

        if (view == null) {
            return;
        }

        TextView textView = findTextView(view);
        if (textView == null) {
            return;
        }

        // Progress is scaled to a gradient index and truncated, e.g. 0.257 gives 25 and 1.0 gives
        // 100.
        int index = (int) (percent * 100);
        textView.setTextColor(gradient.getColor(index));

        if (startSize > 0f && endSize > 0f) {
            textSize = computeTextSize(percent);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    protected float computeTextSize(float percent) {
        // Linear interpolation: with startSize 14 and endSize 18 (delta 4), percent 0.5 gives 14 +
        // 4 × 0.5 = 16 px.
        return lerp(startSize, sizeDelta, percent);
    }

    private static float lerp(float start, float delta, float interpolation) {
        return start + delta * interpolation;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

}
