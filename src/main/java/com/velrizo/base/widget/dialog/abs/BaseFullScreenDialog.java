/*
 * A dialog whose window fills the screen and whose content uses match-parent layout params. Inside
 * initDialog it calls the superclass setup first, then sizes the window with setWindowFullScreen,
 * then writes getGravity into the content view's FrameLayout params. Subclasses change the sizing
 * by overriding setWindowFullScreen and the placement by overriding getGravity.
 */
package com.velrizo.base.widget.dialog.abs;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BaseFullScreenDialog extends BaseWrapDialog {
    private static final String TAG = "BaseFullScreenDialog";

    public BaseFullScreenDialog(Activity activity) {
        super(activity);
    }

    public BaseFullScreenDialog(Activity activity, int dialogTheme) {
        super(activity, dialogTheme);
    }

    @Override
    protected void initDialog(Activity activity, int themeResId) {
        super.initDialog(activity, themeResId);
        // Runs after super.initDialog so the dialog and content view exist;
        // BaseBottomOffsetFullScreenDialog replaces this step with offset-based sizing.
        setWindowFullScreen();
        applyGravity();
    }

    /**
     * The content view's params must be FrameLayout.LayoutParams, or this cast throws.
     */
    protected void applyGravity() {
        ((FrameLayout.LayoutParams) getContentView().getLayoutParams()).gravity = resolveGravity();
    }

    private final int resolveGravity() {
        return getGravity();
    }

    protected void setWindowFullScreen() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    protected int getGravity() {
        // 0 sets no gravity flags on the content params.
        return 0;
    }

    @NonNull
    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected final void onCreated() {

    }
}
