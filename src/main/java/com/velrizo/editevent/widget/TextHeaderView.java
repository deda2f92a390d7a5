/*
 * Paints a filled circle with a short label taken from a name. setName works out both the label
 * and the circle colour once and invalidates, and onDraw only paints them, scaled to the view's
 * smaller side.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round avatar stand-in for a person without a picture: a coloured circle with the last one or
 * two characters of the name.
 */
public class TextHeaderView extends View {

    private static final int[] COLORS = {0xFF4A90E2, 0xFF50C2A0, 0xFFF5A623, 0xFFE86A5F, 0xFF9B7FD9};

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String name;
    private String text = "";

    public TextHeaderView(Context context) {
        this(context, null);
    }

    public TextHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setColor(COLORS[0]);
    }

    public void setName(String name) {
        this.name = name;
        if (TextUtils.isEmpty(name)) {
            text = "";
        } else {
            String trimmed = name.trim();
            // Keeps the last two characters of the trimmed name, so "abcd" becomes "cd"; a name of
            // one or two characters stays whole.
            text = trimmed.length() > 2 ? trimmed.substring(trimmed.length() - 2) : trimmed;
        }
        // The colour index comes from the name's hash, so the same name picks the same entry each
        // time; a null name uses index 0.
        circlePaint.setColor(COLORS[Math.abs(name == null ? 0 : name.hashCode()) % COLORS.length]);
        invalidate();
    }

    public String getName() {
        return name;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, size / 2f, circlePaint);
        // The text size is a third of the diameter. Subtracting the average of ascent and descent
        // moves the baseline so the glyphs are centred vertically on cy.
        textPaint.setTextSize(size / 3f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
