/*
 * A full-screen animated dialog whose window can be shortened by a vertical offset. An offset
 * under 1 lets the window fill the screen. A larger offset anchors the window at the top with a
 * height of the screen height minus the offset, leaving a strip of that size uncovered at the
 * bottom. Changing the offset resizes the window at once.
 */
package com.velrizo.base.widget.dialog.abs;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.velrizo.base.utils.ScreenUtils;

public abstract class BaseBottomOffsetFullScreenDialog extends BaseFullScreenAnimDialog {
    // vertical offset 垂直偏移量
    private int offset;
    private static final String TAG3 = "xs[BaseOffsetFSD]";
    public BaseBottomOffsetFullScreenDialog(Activity activity) {
        super(activity);
    }

    public BaseBottomOffsetFullScreenDialog(Activity activity, int vo) {
        this(activity);
        setOffset(vo);
    }

    @Override
    protected void setWindowFullScreen() {
        // Replaces the superclass's plain full-screen sizing and runs during initDialog, while the
        // offset is still 0.
        updateWindowLayout();
    }

    private void updateWindowLayout() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        // For example, a 1920 px screen with an offset of 200 gives a top-anchored window 1720 px
        // tall; an offset of 0 or below fills the screen.
        if(offset < 1) {
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.gravity = Gravity.TOP;
            params.height = ScreenUtils.getScreenHeight(getActivity()) - offset;
        }
        refreshWrapperLayout();
        getDialog().getWindow().setAttributes(params);
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Only a changed value resizes the window. Because the field starts at 0, setOffset(0) on a
     * fresh dialog does nothing, and the two-argument constructor resizes only after the
     * superclass constructor has already laid out a full window.
     */
    public void setOffset(int offset) {
        if(offset != this.offset) {
            this.offset = offset;
            updateWindowLayout();
        }
    }

    @NonNull
    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        // Full width with wrapped height; the height comes from the content rather than from the
        // window.
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }
}
