/*
 * Colour arithmetic on packed ARGB ints: alpha scaling, per-channel blending, RGB distance, and
 * pressed-state ColorStateLists. blend and blendColorByAlpha both go through blendColors, and
 * createSelectorFromColor uses applyAlpha for its pressed colour.
 */
package com.velrizo.base.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;

/**
 * 颜色运算：透明度、混合、颜色距离与按下态选择器。
 */
public class XsColorUtils {

    /** 按下态文字使用的透明度比例。 */
    private static final double PRESSED_ALPHA = 0.5;

    /**
     * 把颜色原有的透明度乘以 alpha（0~1）。
     */
    public static int applyAlpha(int color, double alpha) {
        // Scales the colour's existing alpha. For example, alpha 0x80 (128) times 0.5 gives 64. A
        // factor above 1 or below 0 is clamped to 0..255 on the next line.
        int a = (int) Math.round(Color.alpha(color) * alpha);
        a = Math.max(0, Math.min(255, a));
        // Keeps the RGB bits and puts the new alpha in the top byte. An alpha of 128 or more makes
        // the int negative, as with any ARGB int whose top bit is set.
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /**
     * 按比例混合两种颜色：结果 = color1 * ratio + color2 * (1 - ratio)，各通道（含透明度）分别计算。
     */
    public static int blendColors(int color1, double ratio, int color2) {
        // A ratio of 1 gives color1's channels and 0 gives color2's. For example, red 200 and red
        // 100 at ratio 0.25 give round(50 + 75) = 125.
        double inverse = 1 - ratio;
        int a = (int) Math.round(Color.alpha(color1) * ratio + Color.alpha(color2) * inverse);
        int r = (int) Math.round(Color.red(color1) * ratio + Color.red(color2) * inverse);
        int g = (int) Math.round(Color.green(color1) * ratio + Color.green(color2) * inverse);
        int b = (int) Math.round(Color.blue(color1) * ratio + Color.blue(color2) * inverse);
        return Color.argb(a, r, g, b);
    }

    /** 两种颜色各取一半。 */
    public static int blend(int color1, int color2) {
        return blendColors(color1, 0.5, color2);
    }

    /**
     * 把带透明度的前景色叠加在背景色上，得到不透明的结果色。
     */
    public static int blendColorByAlpha(int foreground, int background) {
        double ratio = Color.alpha(foreground) / 255.0;
        // Both colours are forced opaque, so the result is opaque. A foreground alpha of 0x40
        // gives a ratio of about 0.25: a quarter foreground and three quarters background.
        return blendColors(foreground | 0xFF000000, ratio, background | 0xFF000000);
    }

    /** RGB 空间中的欧氏距离，取整。 */
    public static int colorDistance(int color1, int color2) {
        int dr = Color.red(color1) - Color.red(color2);
        int dg = Color.green(color1) - Color.green(color2);
        int db = Color.blue(color1) - Color.blue(color2);
        // Alpha is ignored. Black to white is sqrt(3 * 255²) ≈ 441.67, which rounds to 442.
        return (int) Math.round(Math.sqrt(dr * dr + dg * dg + db * db));
    }

    /** 任意两种颜色之间可能的最大距离（黑与白）。 */
    public static int maxColorDistance() {
        // Evaluated on each call and gives 442, as traced in colorDistance.
        return colorDistance(Color.BLACK, Color.WHITE);
    }

    /**
     * 按下时以 color 作为颜色滤镜，平时不加滤镜（0）。
     */
    public static ColorStateList createDarkerSelector(int color) {
        // State sets are matched in order, so the pressed set comes first and the empty set acts
        // as the fallback. The value 0 is fully transparent.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{color, 0});
    }

    /**
     * 文字颜色选择器：平时为 color，按下时为半透明的 color。
     */
    public static ColorStateList createSelectorFromColor(int color) {
        // The pressed colour keeps the RGB and halves the alpha. For example, 0xFF336699 becomes
        // 0x80336699, because 255 * 0.5 rounds to 128.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{applyAlpha(color, PRESSED_ALPHA), color});
    }
}
