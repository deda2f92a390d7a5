package com.velrizo.setting.activity.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * A base implementation of {@link SystemUiHider}. Uses APIs available in all
 * API levels to show and hide the status bar.
 */
public class SystemUiHiderBase extends SystemUiHider {
    /**
     * Whether or not the system UI is currently visible. This is a cached value
     * from calls to {@link #hide()} and {@link #show()}.
     */
    private boolean visible = true;

    /**
     * Constructor not intended to be called by clients. Use
     * {@link SystemUiHider#create} to obtain an instance.
     */
    protected SystemUiHiderBase(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);
    }

    @Override
    public void setup() {
        // The window is laid out in screen with no limits only when FLAG_LAYOUT_FULLSCREEN is
        // absent. With that flag set, setup does nothing.
        if ((flags & FLAG_LAYOUT_FULLSCREEN) == 0) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void hide() {
        // Without FLAG_FULLSCREEN no window flags change. Only the listener is notified and the
        // cached state updated.
        if ((flags & FLAG_FULLSCREEN) != 0) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The listener runs before visible is updated, so isVisible still returns the old value
        // inside the callback.
        visibilityListener.onVisibilityChanged(false);
        visible = false;
    }

    @Override
    public void show() {
        if ((flags & FLAG_FULLSCREEN) != 0) {
            // setFlags(0, mask) clears FLAG_FULLSCREEN and leaves the other window flags alone.
            activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        visibilityListener.onVisibilityChanged(true);
        visible = true;
    }
}
