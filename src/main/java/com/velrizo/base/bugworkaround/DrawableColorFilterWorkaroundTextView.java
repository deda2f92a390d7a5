/*
 * TextView whose background turns gray while pressed after setAllowAutoDark(true), through a
 * ColorFilterWorkaroundHelper. getColorFilterWorkaroundHelper creates the helper on first use,
 * which also covers background calls made by the superclass constructor before fields are set.
 * Plain colors are wrapped in a GradientDrawable so they pass the type check in
 * setBackgroundDrawable.
 */
package com.velrizo.base.bugworkaround;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 编程控制暗色处理TextView：开启后按下时背景显示为暗色，背景须为GradientDrawable
 */
@Deprecated
public class DrawableColorFilterWorkaroundTextView extends AppCompatTextView {
    private ColorFilterWorkaroundHelper helper;

    public DrawableColorFilterWorkaroundTextView(Context context) {
        super(context);
    }

    public DrawableColorFilterWorkaroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableColorFilterWorkaroundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorFilterWorkaroundHelper getColorFilterWorkaroundHelper() {
        // Created lazily because setBackgroundDrawable can run inside the superclass constructor,
        // before any field initializer would.
        if (helper == null) {
            helper = new ColorFilterWorkaroundHelper(this);
        }
        return helper;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getColorFilterWorkaroundHelper().onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Checked only while auto-dark is on: a non-gradient or null background set before
        // enabling is accepted, the same call after enabling throws.
        if (getColorFilterWorkaroundHelper().isEnabled() && !(background instanceof GradientDrawable)) {
            throw new IllegalArgumentException("Background Drawable of " + getClass().getSimpleName()
                    + " must be a GradientDrawable!");
        }
        getColorFilterWorkaroundHelper().setNormalDrawable(background);
        super.setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Wrapping the color keeps setBackgroundColor usable while auto-dark is on, where only
        // GradientDrawable backgrounds are allowed.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(color);
        setBackgroundDrawable(backgroundDrawable);
    }

    public void setAllowAutoDark(boolean enable) {
        // Enabling does not recheck a background that was set earlier.
        getColorFilterWorkaroundHelper().setEnabled(enable);
    }


}
