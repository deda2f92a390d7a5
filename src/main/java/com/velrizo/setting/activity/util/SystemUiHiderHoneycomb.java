package com.velrizo.setting.activity.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Drives visibility through setSystemUiVisibility on contentView. Its own visible field is changed
 * only by the system callback registered in setup.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase {
    /**
     * Flags for {@link View#setSystemUiVisibility(int)} to use when showing the
     * system UI.
     */
    private int showFlags;

    /**
     * Flags for {@link View#setSystemUiVisibility(int)} to use when hiding the
     * system UI.
     */
    private int hideFlags;

    /**
     * Flags to test against the first parameter in
     * {@link View.OnSystemUiVisibilityChangeListener#onSystemUiVisibilityChange(int)}
     * to determine the system UI visibility state.
     */
    private int testFlags;

    /**
     * Whether or not the system UI is currently visible. This is cached from
     * {@link View.OnSystemUiVisibilityChangeListener}.
     */
    private boolean visible = true;

    /**
     * Constructor not intended to be called by clients. Use
     * {@link SystemUiHider#create} to obtain an instance.
     */
    protected SystemUiHiderHoneycomb(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);

        showFlags = View.SYSTEM_UI_FLAG_VISIBLE;
        hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        // testFlags decides when a system report counts as hidden. Low profile always counts, and
        // hidden navigation counts too when it was requested.
        testFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

        // FLAG_HIDE_NAVIGATION contains the FLAG_FULLSCREEN bit, so passing it runs both blocks.
        if ((this.flags & FLAG_FULLSCREEN) != 0) {
            // If the client requested fullscreen, add the fullscreen flags.
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if ((this.flags & FLAG_HIDE_NAVIGATION) != 0) {
            // If the client requested hiding navigation, add it in.
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            testFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void setup() {
        // If setup is never called, isVisible stays true and the visibility listener is never
        // notified.
        contentView.setOnSystemUiVisibilityChangeListener(systemUiListener);
    }

    @Override
    public void hide() {
        // This only requests the change. The state and listener update arrive later through
        // systemUiListener.
        contentView.setSystemUiVisibility(hideFlags);
    }

    @Override
    public void show() {
        contentView.setSystemUiVisibility(showFlags);
    }

    /**
     * Returns this class's own field, not the base class copy. hide and show do not set it.
     */
    @Override
    public boolean isVisible() {
        return visible;
    }

    private View.OnSystemUiVisibilityChangeListener systemUiListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int vis) {
            if ((vis & testFlags) != 0) {
                // Before JELLY_BEAN the action bar and window fullscreen flag are handled directly
                // here. This requires the activity to have an action bar.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // Pre-Jelly Bean: hide the action bar and use the
                    // window flags API.
                    activity.getActionBar().hide();
                    activity.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                // Notify the registered visibility listener.
                visibilityListener.onVisibilityChanged(false);

                visible = false;
            } else {
                // Reapplies showFlags so the requested layout flags stay set after the system
                // makes the UI visible.
                contentView.setSystemUiVisibility(showFlags);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // Pre-Jelly Bean: show the action bar and use the
                    // window flags API.
                    activity.getActionBar().show();
                    activity.getWindow().setFlags(
                            0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                // Notify the registered visibility listener.
                visibilityListener.onVisibilityChanged(true);

                visible = true;
            }
        }
    };
}
