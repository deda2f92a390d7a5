/*
 * A FrameLayout that passes each change of its size to one optional listener, which a caller sets
 * through the SizeSensitiveViewGroup interface.
 */
package com.velrizo.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.velrizo.base.widget.sizesensitive.SizeSensitiveViewGroup;

public class SizeSensitiveFrameLayout extends FrameLayout implements SizeSensitiveViewGroup {

    public SizeSensitiveFrameLayout(Context context) {
        super(context);
    }

    public SizeSensitiveFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeSensitiveFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SizeSensitiveFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener runs after the parent class has handled the change, and it gets both the
        // new and the old size. When the view is first laid out the old width and height are 0.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    private SizeChangedListener sizeChangedListener;

    /**
     * Only one listener is held: setting a new one replaces the old one, and passing null stops
     * the callbacks.
     */
    @Override
    public void setSizeChangedListener(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }
}
