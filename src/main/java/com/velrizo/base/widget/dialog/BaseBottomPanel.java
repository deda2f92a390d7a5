/*
 * A full-screen, bottom-anchored panel that slides its wrapper view in and out by animating
 * scrollY over a distance of getPanelHeight pixels, while the superclass fades the background. It
 * can be cancelled by back or by an outside tap, and it offers two empty hooks: onPanelShown after
 * showing and onRelease after dismissal.
 */
package com.velrizo.base.widget.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velrizo.base.interpolator.BestHighLevelDecelerateInterpolator;
import com.velrizo.base.widget.dialog.abs.BaseBottomOffsetFullScreenDialog;

public abstract class BaseBottomPanel extends BaseBottomOffsetFullScreenDialog {
    private static final String TAG4 = "xs[BaseBottomPanel]";

    public BaseBottomPanel(Activity activity) {
        super(activity);
    }

    @Override
    protected void initDialog(Activity activity, int themeResId) {
        super.initDialog(activity, themeResId);
        // Runs after super.initDialog, so it overrides BaseDialog's starting state, which is
        // neither cancelable nor cancelled on an outside tap.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void animateDismiss() {
        super.animateDismiss();
        // A negative scrollY moves the content down, so going from 0 to -height pushes the panel
        // off the bottom edge while the background fades out.
        slide(0, -getPanelHeight());
    }

    @Override
    protected void animateShow() {
        super.animateShow();
        // The reverse of dismissal: the panel starts one height below its place and scrolls up to
        // 0.
        slide(-getPanelHeight(), 0);
    }

    private void slide(int from, int to) {
        animateScrollY(getWrapperView(), getAnimDuration(), from, to);
    }

    /**
     * The "scrollY" property is driven through the view's setScrollY. The direction picks the
     * curve: a show such as -300 to 0 has from < to and gets BestHighLevelDecelerateInterpolator,
     * while a dismissal from 0 to -300 gets DecelerateInterpolator with factor 2.
     */
    public static void animateScrollY(final View view, long duration, int from, int to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(view, "scrollY", from, to);
        if (from < to) {
            objectAnimator.setInterpolator(new BestHighLevelDecelerateInterpolator());
        } else {
            objectAnimator.setInterpolator(new DecelerateInterpolator(2));
        }
        objectAnimator.setDuration(duration).start();
    }

    // 面板滑入滑出的距离
    protected abstract int getPanelHeight();

    @Override
    protected void onPostShow() {
        super.onPostShow();
        onPanelShown();
    }

    // 面板显示后的回调
    protected void onPanelShown() {

    }

    @Override
    protected void onPostDismiss() {
        super.onPostDismiss();
        // Runs after the superclass post-dismiss work, so the panel has already been torn down
        // when onRelease is called.
        onRelease();
    }

    // 面板关闭后的回调, 释放面板持有的数据
    protected void onRelease() {

    }
}
