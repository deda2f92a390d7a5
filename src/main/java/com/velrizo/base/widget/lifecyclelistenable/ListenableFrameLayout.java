/*
 * FrameLayout whose onSizeChanged first runs the framework handling, then forwards the new and old
 * width and height to the single listener set by setOnSizeChangedListener. A later call replaces
 * that listener, and null stops the reports.
 */
package com.velrizo.base.widget.lifecyclelistenable;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports each size change to one listener.
 */
public class ListenableFrameLayout extends FrameLayout {
    private SizeChangedListener sizeChangedListener;

    public ListenableFrameLayout(Context context) {
        super(context);
    }

    public ListenableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListenableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 只保留一个监听, null表示移除
    public void setOnSizeChangedListener(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Nothing is reported while no listener is set, and earlier changes are not replayed when
        // one is set.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
