/*
 * Paints the bounds as stacked horizontal bands, one per color, split at the y positions held in
 * dividers, so colors must have one more element than dividers. Colors and dividers can be given
 * together or set one at a time; until both are set, draw does nothing.
 */
package com.velrizo.base.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public class VerticalBiColorDrawable extends Drawable {
    private int[] colors;
    private int[] dividers;
    private Paint paint;

    public VerticalBiColorDrawable() {
        initPaint();
    }

    public VerticalBiColorDrawable(@NonNull int[] colors, @NonNull int[] dividers) {
        setColorsAndDividers(colors, dividers);
        initPaint();
    }

    /**
     * Unlike setColors and setDividers, this does not call invalidateSelf, so a redraw has to be
     * requested separately.
     */
    public void setColorsAndDividers(@NonNull int[] colors, @NonNull int[] dividers) {
        this.colors = colors;
        this.dividers = dividers;
        checkCounts();
    }

    private void checkCounts() {
        if (colors.length != dividers.length + 1) {
            throw new IllegalArgumentException("Guarantee that colorsCount == dividerPositionsCount + 1!");
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!hasData()) {
            return;
        }

        Rect bounds = getBounds();
        Rect inner = new Rect(bounds);
        // With colors A, B and C, dividers 40 and 70, and a bounds bottom of 100, A fills y 0 to
        // 40, B fills 40 to 70 and C fills 70 to 100; left and right come from the bounds.
        for (int i = 0, length = colors.length; i < length; i++) {
            // top
            if (i == 0) {
                // The first band starts at y 0, not at bounds.top.
                inner.top = 0;
            } else {
                inner.top = dividers[i - 1];
            }

            // bottom
            if (i == colors.length - 1) {
                inner.bottom = bounds.bottom;
            } else {
                inner.bottom = dividers[i];
            }

            paint.setColor(colors[i]);
            canvas.drawRect(inner, paint);
        }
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
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * When both arrays exist the counts are checked immediately, so changing the number of bands
     * one setter at a time throws; setColorsAndDividers replaces both arrays before checking.
     */
    public void setDividers(int... dividers) {
        this.dividers = dividers;
        if (hasData()) {
            checkCounts();
            invalidateSelf();
        }
    }

    public boolean hasData() {
        return !(colors == null || dividers == null);
    }

    public void setColors(int... colors) {
        this.colors = colors;
        if (hasData()) {
            checkCounts();
            invalidateSelf();
        }
    }
}
