/*
 * A LinearLayout that reports size changes to an optional listener and clips all of its drawing,
 * background and children alike, to a rectangle tied to its scroll offset.
 */
package com.velrizo.base.widget.customDrawRect;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ClipBottomLinearLayout extends LinearLayout {
    public ClipBottomLinearLayout(Context context) {
        super(context);
    }

    public ClipBottomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipBottomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ClipBottomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private OnSizeChangedListener sizeChangedListener;
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener runs after the base class has handled the change and gets the same new and
        // old sizes. Only one listener is kept, and setting null removes it.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping before super.draw limits the background and children alike. The bottom edge at
        // height plus scrollY follows the visible bottom when the content is scrolled, e.g. height
        // 300 and scrollY 50 clip at 350.
        canvas.clipRect(0, 0, getWidth(), getHeight()+ getScrollY());
        super.draw(canvas);
    }

    public interface OnSizeChangedListener {

        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
