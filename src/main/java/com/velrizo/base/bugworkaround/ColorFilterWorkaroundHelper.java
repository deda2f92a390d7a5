/*
 * Swaps a view's background for a grayed copy while pressed and back on release, for views that
 * forward their touch events and background changes here. The owning view calls onTouchEvent from
 * its own and setNormalDrawable from setBackgroundDrawable; setState then sets the background
 * itself under the updatingBackground guard, so the resulting callback cannot replace the stored
 * normal drawable with the pressed one. The gray copy is built lazily and cached until a new
 * normal drawable arrives.
 */
package com.velrizo.base.bugworkaround;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.velrizo.base.utils.ImageUtils;

public class ColorFilterWorkaroundHelper {
    private View view;
    private boolean enabled;

    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private ColorFilterWorkaroundHelper.State state;
    private boolean updatingBackground;

    public ColorFilterWorkaroundHelper(View view) {
        this.view = view;
    }

    /**
     * Nothing happens until setEnabled(true); moves and other actions leave the state as it is.
     */
    public void onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setState(ColorFilterWorkaroundHelper.State.PRESSED);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setState(ColorFilterWorkaroundHelper.State.NORMAL);
                break;
        }
    }

    private void setState(ColorFilterWorkaroundHelper.State state) {
        this.state = state;

        // Only handle explicitly set background.
        // Background from attr will not be handled.
        if (normalDrawable != null) {
            // Raised around the view's own setBackgroundDrawable so setNormalDrawable ignores the
            // call it triggers.
            updatingBackground = true;
            switch (state) {
                case NORMAL:
                    view.setBackgroundDrawable(normalDrawable);
                    break;
                case PRESSED:
                    view.setBackgroundDrawable(getPressedDrawable());
                    break;
            }
            updatingBackground = false;
        }
    }

    /**
     * Built once from normalDrawable and reused until a new normal drawable clears it.
     */
    private Drawable getPressedDrawable() {
        if (pressedDrawable == null) {
            pressedDrawable = createPressedDrawable(normalDrawable);
        }
        return pressedDrawable;
    }

    public void setNormalDrawable(Drawable normal) {
        // Calls caused by setState are ignored; a real change of background drops the cached
        // pressed copy so it is rebuilt from the new one.
        if (updatingBackground) {
            return;
        }
        normalDrawable = normal;
        pressedDrawable = null;
    }

    private static Drawable createPressedDrawable(Drawable normal) {
        return ImageUtils.createGrayDrawable(normal);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private enum State {
        NORMAL,
        PRESSED
    }
}
