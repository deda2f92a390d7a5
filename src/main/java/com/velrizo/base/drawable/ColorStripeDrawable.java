/*
 * Draws diagonal hard-edged stripes by filling the drawable's bounds with a repeating linear
 * gradient. The constructor checks that widths and colors pair up, then builds one Paint whose
 * shader holds every stripe, so draw only fills a rectangle and setAlpha and setColorFilter act on
 * that same Paint. The nested Factory maps each CommonTypes value to a pair of resource colors
 * drawn at 45 degrees with fixed default widths.
 */
package com.velrizo.base.drawable;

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

public class ColorStripeDrawable extends Drawable {

    private int[] colors;
    private float[] widths;
    private float angle;
    private Paint paint;

    public ColorStripeDrawable(@NonNull int[] colors, @NonNull float[] widths, float angle) {
        this.colors = colors;
        this.widths = widths;
        this.angle = angle;
        checkWidthsMatchColors();
        createGradient();
    }

    /**
     * Each color needs exactly one width; a mismatch is rejected before createGradient walks both
     * arrays in step.
     */
    private void checkWidthsMatchColors() {
        if (colors.length != widths.length) {
            throw new IllegalArgumentException("widths must have same amount of elements as colors!");
        }
    }

    private void createGradient() {
        paint = new Paint();
        paint.setAntiAlias(true);
        float sum = 0;
        for (float w : widths) {
            sum += w;
        }
        // The gradient runs from the origin along a vector whose length is one full stripe cycle,
        // pointing angle degrees away from the y axis; at 45 degrees with widths summing to 10,
        // the end is about (7.07, 7.07), so the pattern repeats every 10 units along that
        // diagonal.
        float end_x = (float) (sum * Math.sin(angle / 180f * Math.PI));
        float end_y = (float) (sum * Math.cos(angle / 180f * Math.PI));
        // Each end component is at least Float.MIN_VALUE, so a negative component, as from an
        // angle past 90 degrees, becomes a tiny positive one.
        float endX = Math.max(end_x, Float.MIN_VALUE);
        float endY = Math.max(end_y, Float.MIN_VALUE);

        // Listing each color twice, at its band's start and end positions, keeps the color flat
        // across the band and makes it switch abruptly at the next band instead of blending.
        int[] colors_double = new int[colors.length * 2];
        for (int i = 0, size = colors.length; i < size; i++) {
            colors_double[i * 2] = colors[i];
            colors_double[i * 2 + 1] = colors[i];
        }
        // Each pair holds where that color's band starts and ends. For example, widths 8 and 2
        // give 0, 0.8, 0.8, 1.
        float[] color_positions = new float[widths.length * 2];
        for (int i = 0, size = widths.length; i < size; i++) {
            color_positions[i * 2] = i == 0 ? 0 : color_positions[i * 2 - 1];
            color_positions[i * 2 + 1] = color_positions[i * 2] + widths[i] / sum;
        }

        // REPEAT tiles the cycle beyond the end point, and the coordinates are in canvas space, so
        // the stripes line up from the canvas origin rather than from the corner of the bounds.
        Shader shader = new LinearGradient(0, 0, endX, endY, colors_double, color_positions, Shader.TileMode.REPEAT);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the stripe colors may carry alpha, as the fully
        // transparent second color of GRAY_TRANSPARENT does.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Factory {

        /**
         * Computed once when Factory is loaded and shared by every drawable that create builds: an
         * 8 dip stripe followed by a 2 dip stripe.
         */
        private static final float[] DEFAULT_WIDTHS = new float[]{
                UnitUtils.dipToPx(8.0),
                UnitUtils.dipToPx(2.0)
        };

        /*
         * Commonly used stripe color types.
         */
        public enum CommonTypes {
            GRAY, GRAY_TRANSPARENT,
            EVENT_BLUE, EVENT_GREEN, EVENT_ORANGE, EVENT_PURPLE, EVENT_RED,
        }

        /**
         * Returns null for a null type; GRAY has no case of its own and takes the default colors.
         */
        public static ColorStripeDrawable create(CommonTypes type) {
            ColorStripeDrawable output = null;
            if (type != null) {
                // the two alternating stripe colors, from color resources
                int[] rs = new int[2];
                switch (type) {
                    case GRAY_TRANSPARENT:
                        rs[0] = ResUtils.getColor(R.color.stripe_gray_transparent);
                        rs[1] = 0;
                        break;
                    case EVENT_BLUE:
                        rs[0] = ResUtils.getColor(R.color.event_color_dark_1);
                        rs[1] = ResUtils.getColor(R.color.stripe_blue_light);
                        break;
                    case EVENT_GREEN:
                        rs[0] = ResUtils.getColor(R.color.event_color_dark_3);
                        rs[1] = ResUtils.getColor(R.color.stripe_green_light);
                        break;
                    case EVENT_ORANGE:
                        rs[0] = ResUtils.getColor(R.color.event_color_dark_2);
                        rs[1] = ResUtils.getColor(R.color.stripe_orange_light);
                        break;
                    case EVENT_PURPLE:
                        rs[0] = ResUtils.getColor(R.color.event_color_dark_9);
                        rs[1] = ResUtils.getColor(R.color.stripe_purple_light);
                        break;
                    case EVENT_RED:
                        rs[0] = ResUtils.getColor(R.color.event_color_dark_5);
                        rs[1] = ResUtils.getColor(R.color.stripe_red_light);
                        break;
                    default:
                        rs[0] = ResUtils.getColor(R.color.stripe_default_1);
                        rs[1] = ResUtils.getColor(R.color.stripe_default_2);
                        break;
                }
                output = new ColorStripeDrawable(rs, DEFAULT_WIDTHS, 45f);

            }

            return output;
        }
    }
}
