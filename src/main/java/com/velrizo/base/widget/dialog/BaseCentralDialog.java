/*
 * A centred, wrap-content dialog with a dimmed window behind it. On Lollipop and later it also
 * enlarges the wrapper's padding and gives the wrapped view an elevation, so the shadow has room
 * to draw. fadeIn and fadeOut hide or show the wrapper while the dialog stays open, and the hidden
 * flag records the current state. dismiss clears that flag and restores visibility, so the next
 * show starts visible.
 */
package com.velrizo.base.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.abs.BaseWrapDialog;

public abstract class BaseCentralDialog extends BaseWrapDialog {
    /**
     * Read once, when the class loads, as a pixel size from resources; padding, elevation and
     * margin changes all use it.
     */
    private static final int ELEVATION = ResUtils.getDimensionPixelSize(R.dimen.central_dialog_elevation);
    private boolean hidden;
    // 淡黑色背景 透明度
    private static final float DIM_AMOUNT_NORMAL = .5f;
    /**
     * Applied when BuildUtils.IS_LOLLIPOP is true; DIM_AMOUNT_NORMAL is used otherwise.
     */
    private static final float DIM_AMOUNT_TABLET = .25f;
    private static final String TAG = "BaseCentralDialog";

    public BaseCentralDialog(Activity activity) {
        super(activity, R.style.Dialog_Dim_ScaleInScaleOut);
    }

    @Override
    protected void initDialog(Activity activity, int themeResId) {
        super.initDialog(activity, themeResId);
        // Runs from the BaseDialog constructor, before this class's constructor body, so it must
        // not depend on fields a subclass sets in its own constructor.
        applyDim();
    }

    private void applyDim() {
        if (BuildUtils.IS_LOLLIPOP) {
            setDimAmount(DIM_AMOUNT_TABLET);
            applyPaddingAndElevation();
        } else {
            setDimAmount(DIM_AMOUNT_NORMAL);
        }
    }

    @SuppressLint("NewApi")
    private void applyPaddingAndElevation() {
        if (BuildUtils.IS_LOLLIPOP) {
            // The starting horizontal padding is twice the elevation, the same amount added at the
            // top and bottom.
            int paddingLeft = 2 * ELEVATION;

            if (getWrappedView() != null && getWrappedView().getLayoutParams() != null) {
                ViewGroup.LayoutParams layoutParams = getWrappedView().getLayoutParams();
                // Caps the side padding at half the free horizontal space. For example, a 1080 px
                // screen, a 900 px wrapped width, zero wrapper padding and an ELEVATION of 16 give
                // min((1080-900)/2, 32) = 32. A wrapped view wider than the screen gives a
                // negative value, and then the block below is skipped.
                paddingLeft = Math.min((ScreenUtils.getScreenWidth() - layoutParams.width - getWrapperView().getPaddingLeft()
                        - getWrapperView().getPaddingRight())
                        / 2, paddingLeft);
            }
            // 留出四周的阴影空间
            if (paddingLeft >= 0) {
                // The new padding is added to the existing padding, so calling this twice would
                // double it.
                getWrapperView().setPadding(getWrapperView().getPaddingLeft() + paddingLeft,
                        getWrapperView().getPaddingTop() + 2 * ELEVATION,
                        getWrapperView().getPaddingRight() + paddingLeft,
                        getWrapperView().getPaddingBottom() + 2 * ELEVATION);
                ((ViewGroup) getWrapperView()).setClipToPadding(false);
                // The shadow draws into the new padding because clipping to padding was turned off
                // just above.
                getWrappedView().setElevation(ELEVATION);
                FrameLayout.LayoutParams layoutParams = getWrappedLayoutParams();
                // Pulls each side margin in by ELEVATION only when the result stays positive. For
                // example, with ELEVATION 16, a left margin of 20 becomes 4, while a margin of 10
                // stays 10.
                if (layoutParams.leftMargin > 0 && layoutParams.leftMargin - ELEVATION > 0) {
                    layoutParams.leftMargin -= ELEVATION;
                }
                if (layoutParams.rightMargin > 0 && layoutParams.rightMargin - ELEVATION > 0) {
                    layoutParams.rightMargin -= ELEVATION;
                }
            }
        }

    }

    /**
     * The amount only takes effect while FLAG_DIM_BEHIND is set, so dimming is switched on
     * together with it.
     */
    protected void setDimAmount(float dimAmount) {
        getDialog().getWindow().setDimAmount(dimAmount);
        setDimEnabled(true);
    }

    // 是否显示背后的淡黑色背景
    protected void setDimEnabled(boolean enabled) {
        if (enabled) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @NonNull
    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Does nothing unless the wrapper was hidden by fadeOut. The wrapper becomes visible over
     * config_shortAnimTime while the dialog stays open.
     */
    public void fadeIn() {
        if (hidden) {
            hidden = false;
            ViewUtils.animateVisibilityWithDuration(getWrapperView(), View.VISIBLE, ResUtils.getInteger(R.integer.config_shortAnimTime));
        }
    }

    /**
     * Makes the wrapper invisible with an animation but does not dismiss the dialog; a second call
     * before fadeIn is ignored.
     */
    public void fadeOut() {
        if (!hidden) {
            hidden = true;
            ViewUtils.animateVisibilityWithDuration(getWrapperView(), View.INVISIBLE, ResUtils.getInteger(R.integer.config_shortAnimTime));
        }
    }

    @Override
    protected void onPostDismiss() {
        super.onPostDismiss();
        // onDismiss is called after the superclass post-dismiss work on every dismissal.
        onDismiss();
    }

    // 每次dismiss之后的回调
    public void onDismiss() {

    }

    @Override
    public void dismiss() {
        // The reset runs after super.dismiss, so a dialog faded out before closing is visible
        // again the next time it is shown.
        super.dismiss();
        hidden = false;
        ViewUtils.setVisibilityRestoringAlpha(getWrapperView(), View.VISIBLE);
    }
}
