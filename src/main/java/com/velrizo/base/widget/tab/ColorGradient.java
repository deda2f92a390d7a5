package com.velrizo.base.widget.tab;

import android.graphics.Color;

/**
 * A colour ramp of steps + 1 colours, from the start colour at index 0 to the end colour at index
 * steps. Indexes outside the ramp are clamped.
 */
public class ColorGradient {
    private final int[] colors;

    public ColorGradient(int endColor, int startColor, int steps) {
        colors = new int[steps + 1];
        for (int i = 0; i <= steps; i++) {
            float fraction = steps == 0 ? 1f : (float) i / steps;
            colors[i] = Color.argb(
                    mix(Color.alpha(startColor), Color.alpha(endColor), fraction),
                    mix(Color.red(startColor), Color.red(endColor), fraction),
                    mix(Color.green(startColor), Color.green(endColor), fraction),
                    mix(Color.blue(startColor), Color.blue(endColor), fraction));
        }
    }

    private static int mix(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }

    public int getColor(int index) {
        return colors[Math.max(0, Math.min(colors.length - 1, index))];
    }
}
