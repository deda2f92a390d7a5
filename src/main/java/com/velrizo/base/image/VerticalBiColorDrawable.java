/*
 * Paints horizontal bands of solid color from top to bottom, split at given y positions. The
 * number of colors must be the number of dividers plus one; this is checked whenever both arrays
 * are set, and draw does nothing until both exist. Each band's alpha is its color's own alpha
 * scaled by the drawable alpha.
 */
package com.velrizo.base.image;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * 双颜色From Top To Bottom的Drawable
 */
public class VerticalBiColorDrawable extends Drawable {

    /**
     * 用于控制几个颜色间隔的像素线
     */
    private int[] dividers;
    private int[] colors;
    private Paint paint;
    /**
     * Drawable-level alpha from 0 to 255; draw combines it with each color's own alpha.
     */
    private int alpha = 255;

    public VerticalBiColorDrawable() {
        initPaint();
    }

    public VerticalBiColorDrawable(@NonNull int[] colors, @NonNull int[] dividers) {
        setColorsAndDividers(colors, dividers);
        initPaint();
    }

    public void setColorsAndDividers(@NonNull int[] colors, @NonNull int[] dividers) {
        this.colors = colors;
        this.dividers = dividers;
        // This path checks the counts but does not call invalidateSelf.
        checkCounts();
    }

    private void checkCounts() {
        if (colors.length != dividers.length + 1) {
            throw new IllegalArgumentException(
                    "Guarantee that colorsCount == dividerPositionsCount + 1!"
            );
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * 画图
     * @param canvas    画布
     */
    @Override
    public void draw(Canvas canvas) {
        if (hasData()) {
            Rect bounds = getBounds();
            Rect rect = new Rect(bounds);
            // Dividers are absolute y values, not offsets from bounds.top, and the first band
            // starts at y 0. For example, colors {A, B} with dividers {100} paint A from 0 to 100
            // and B from 100 to bounds.bottom; left and right come from the bounds.
            for (int i = 0, length = colors.length; i < length; i++) {
                if (i == 0) {
                    rect.top = 0;
                } else {
                    rect.top = dividers[i - 1];
                }
                if (i == colors.length - 1) {
                    rect.bottom = bounds.bottom;
                } else {
                    rect.bottom = dividers[i];
                }
                // setColor goes first because it also overwrites the paint alpha. The alpha is
                // then scaled, so a color alpha of 128 with a drawable alpha of 128 gives 64.
                paint.setColor(colors[i]);
                paint.setAlpha(Color.alpha(colors[i]) * alpha / 255);
                canvas.drawRect(rect, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // The value is only stored and shows at the next draw.
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setDividers(int... dividers) {
        // To change the number of bands, use setColorsAndDividers. This setter checks against the
        // current colors array and throws on a count mismatch.
        this.dividers = dividers;
        if (hasData()) {
            checkCounts();
            invalidateSelf();
        }
    }

    public boolean hasData() {
        return colors != null && dividers != null;
    }

    public void setColors(int... colors) {
        this.colors = colors;
        if (hasData()) {
            checkCounts();
            invalidateSelf();
        }
    }
}
