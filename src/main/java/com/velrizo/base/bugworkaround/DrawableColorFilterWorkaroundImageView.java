/*
 * ImageView that grays its background while pressed once setAllowAutoDark(true) is called, by
 * delegating to ColorFilterWorkaroundHelper. Touch events reach the helper before the normal
 * handling, and every background set is recorded as the helper's normal drawable.
 */
package com.velrizo.base.bugworkaround;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 编程控制暗色处理ImageView：开启后按下时背景显示为暗色
 */
@Deprecated
public class DrawableColorFilterWorkaroundImageView extends ImageView {
    private ColorFilterWorkaroundHelper helper = new ColorFilterWorkaroundHelper(this);

    public DrawableColorFilterWorkaroundImageView(Context context) {
        super(context);
    }

    public DrawableColorFilterWorkaroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableColorFilterWorkaroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public DrawableColorFilterWorkaroundImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        helper.onTouchEvent(event);
        // The helper changes the background first, then the superclass handles press and click as
        // usual.
        return super.onTouchEvent(event);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The super constructor may set a background before the helper exists.
        if (helper != null) {
            helper.setNormalDrawable(background);
        }
        // The background always reaches the superclass, also when the helper does not exist yet.
        super.setBackgroundDrawable(background);
    }

    public void setAllowAutoDark(boolean enable) {
        // Auto-dark is off by default, so touches do nothing to the background until this passes
        // true.
        helper.setEnabled(enable);
    }

}
