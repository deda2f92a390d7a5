package com.velrizo.setting.activity.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * A utility class that helps with showing and hiding system UI such as the
 * status bar and navigation/system bar.
 * <p/>
 * {@link #create} returns a SystemUiHider instance appropriate for the
 * current platform.
 */
public abstract class SystemUiHider {

    /**
     * Bit flags for create; they may be combined with |.
     */
    public static final int FLAG_LAYOUT_FULLSCREEN = 1;

    public static final int FLAG_FULLSCREEN = 0x2;

    /**
     * This includes the FLAG_FULLSCREEN bit (0x2 | 0x4 = 0x6), so requesting hidden navigation
     * also turns on the fullscreen handling in the subclasses.
     */
    public static final int FLAG_HIDE_NAVIGATION = 0x2 | 0x4;

    protected Activity activity;

    protected View contentView;

    protected int flags;

    /**
     * Never null. It starts as the no-op listener, and setOnVisibilityChangeListener replaces null
     * with it, so subclasses call it without checks.
     */
    protected OnVisibilityChangeListener visibilityListener = EMPTY_LISTENER;

    private static OnVisibilityChangeListener EMPTY_LISTENER = new OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
        }
    };

    protected SystemUiHider(Activity activity, View contentView, int flags) {
        this.activity = activity;
        this.contentView = contentView;
        this.flags = flags;
    }

    /**
     * HONEYCOMB and above get the View system-UI-flag version, older levels the window-flag
     * version. anchorView becomes contentView.
     */
    public static SystemUiHider create(Activity activity, View anchorView, int flags) {
        int apiLevel = Build.VERSION.SDK_INT;
        SystemUiHider hider;
        if (apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
            hider = new SystemUiHiderHoneycomb(activity, anchorView, flags);
        } else {
            hider = new SystemUiHiderBase(activity, anchorView, flags);
        }
        return hider;
    }

    /**
     * Sets up the system UI hider.
     */
    public abstract void setup();

    /**
     * Decides by isVisible. In the Honeycomb variant that reflects the state last reported by the
     * system, not the last hide or show call.
     */
    public void toggle() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Returns whether the system UI is currently visible.
     */
    public abstract boolean isVisible();

    /**
     * Hides the system UI.
     */
    public abstract void hide();

    /**
     * Shows the system UI.
     */
    public abstract void show();

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        if (listener == null) {
            listener = EMPTY_LISTENER;
        }

        visibilityListener = listener;
    }

    public static interface OnVisibilityChangeListener {
        /**
         * Called when the system UI visibility has changed.
         *
         * @param visible {@code true} to indicate UI elements have become visible;
         *                {@code false} otherwise.
         */
        public void onVisibilityChanged(boolean visible);
    }
}
