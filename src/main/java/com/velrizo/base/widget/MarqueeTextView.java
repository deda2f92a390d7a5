/*
 * A TextView that keeps its marquee running by always reporting that it has focus. It also ignores
 * focus-loss events from both the view and the window.
 */
package com.velrizo.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        // Only focus gains reach the parent class. A focus loss is dropped, so the view never
        // handles losing focus.
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Losing window focus is dropped in the same way, while gaining window focus still reaches
        // the parent class.
        if (focused)
            super.onWindowFocusChanged(focused);
    }

    // Always report focus so the marquee keeps running.
    @Override
    public boolean isFocused() {
        return true;
    }
}
