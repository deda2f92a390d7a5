/*
 * Fills its bounds with diagonal stripes of solid colors that repeat without end. The constructor
 * first checks that colors and widths pair up one to one. It then builds a single Paint whose
 * repeating LinearGradient encodes every stripe, and draw only paints the bounds with that paint.
 * Factory picks a color pair by style and always uses stripes of 8dp and 2dp at 45 degrees.
 */
package com.velrizo.base.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;

/**
 * 颜色条状的Drawable
 */
public class ColorStripeDrawable extends Drawable {
    /**
     * 绘图画笔
     */
    private Paint paint;
    /**
     * 颜色
     */
    private int[] colors;
    /**
     * 控制各颜色条状区间宽度
     */
    private float[] widths;
    /**
     * 角度
     */
    private float angle;

    /**
     * @param color        颜色
     * @param widths       颜色区间宽度
     * @param angle        颜色角度
     */
    public ColorStripeDrawable(@NonNull int[] color, @NonNull float[] widths, float angle) {
        this.colors = color;
        this.widths = widths;
        this.angle = angle;
        // Validation must run before createShader; otherwise a length mismatch would reach
        // LinearGradient as color and position arrays of different sizes.
        validateArrays();
        createShader();
    }

    /**
     * 检测数组参数的正确性
     */
    private void validateArrays() {
        if (colors.length != widths.length) {
            throw new IllegalArgumentException("widths must have same amount of elements as colors!");
        }
    }

    /**
     * 创建Shader
     */
    private void createShader() {
        paint = new Paint();
        paint.setAntiAlias(true);

        // Calculate full bounds for tiling
        float totalwidth = 0;
        // totalwidth is one full period of the pattern, and the gradient vector below has exactly
        // this length, so the stripes repeat every totalwidth pixels measured across them.
        for (float w : widths)
            totalwidth += w;
        // The vector (dx, dy) leans angle degrees away from the vertical axis. Angle 0 gives (0,
        // totalwidth), which makes horizontal stripes; angle 45 with totalwidth 10 gives dx = dy ≈
        // 7.07.
        float dx = (float) (totalwidth * Math.sin(angle / 180 * Math.PI));
        float dy = (float) (totalwidth * Math.cos(angle / 180 * Math.PI));

        // Each component is kept at least Float.MIN_VALUE, so angle 0, where dx is exactly 0,
        // still gives a vector that is not zero.
        dx = Math.max(dx, Float.MIN_VALUE);
        dy = Math.max(dy, Float.MIN_VALUE);

        // Generate repeating color and position data
        int[] c = new int[colors.length * 2];
        for (int i = 0, length = colors.length; i < length; i++) {
            c[i * 2] = colors[i];
            c[i * 2 + 1] = colors[i];
        }
        float[] p = new float[widths.length * 2];
        // For widths of 8 and 2 this gives the positions 0, 0.8, 0.8, 1.
        for (int i = 0, length = widths.length; i < length; i++) {
            p[i * 2] = i == 0 ? 0 : p[i * 2 - 1];
            // Each end stop moves forward by that stripe's share of totalwidth, so the last stop
            // lands on 1, up to float rounding.
            p[i * 2 + 1] = p[i * 2] + widths[i] / totalwidth;
        }

        // Create a repeating LinearGradient
        Shader shader = new LinearGradient(0, 0, dx, dy, c, p, Shader.TileMode.REPEAT);
        // The gradient starts at (0, 0) and has no local matrix, so the stripes line up with the
        // canvas origin rather than with the corner of the bounds. REPEAT carries them across the
        // whole rect.
        paint.setShader(shader);
    }

    /**
     * 画图
     * @param canvas    画布
     */
    @Override
    public void draw(Canvas canvas) {
        // One rect fill covers the bounds; the stripes come entirely from the shader.
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha goes onto the single shared paint, so it fades every stripe alike and stays in
        // effect for later draws.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // This is reported even for opaque colors, and it also covers the transparent stripe of
        // GRAY_TRANSPARENT.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Factory {

        public enum Style {
            GRAY,
            GRAY_TRANSPARENT
        }

        /**
         * Computed once, when Factory is initialized. The constructor keeps this array reference
         * itself, so every drawable made by create shares it.
         */
        private static final float[] defaultWidths = new float[] { UnitUtils.dipToPx(8.0), UnitUtils.dipToPx(2.0) };

        public static ColorStripeDrawable createForStyle(Style style) {
            ColorStripeDrawable drawable;
            // A null style yields a null drawable, not a default one.
            if (style == null) {
                drawable = null;
            } else {
                int color1,color2;
                switch (style) {
                    case GRAY_TRANSPARENT:
                        color1 = ResUtils.getColor(R.color.bg_item_gray__with_white_bg);
                        // The color int 0 is fully transparent, so the narrow stripe lets whatever
                        // is behind the drawable show through.
                        color2 = 0;
                        break;
                    case GRAY:
                    // Any other style falls back to the gray-on-white pair.
                    default:
                        color1 = ResUtils.getColor(R.color.bg_item_gray);
                        color2 = ResUtils.getColor(R.color.bg_white);
                }
                drawable = create(color1, color2);
            }
            return drawable;
        }

        /**
         * color1 fills the 8dp stripes and color2 the 2dp ones.
         */
        public static ColorStripeDrawable create(int color1, int color2) {
            return new ColorStripeDrawable(
                    new int[] { color1, color2 },
                    defaultWidths,
                    45f
            );
        }

    }    // end inner class Factory

}
