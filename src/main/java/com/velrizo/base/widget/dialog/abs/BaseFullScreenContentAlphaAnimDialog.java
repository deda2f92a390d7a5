/*
 * Adds a fade of the content, from getAnimatedView, to the background fade, using the same
 * duration and interpolator, so content and background appear and disappear together.
 */
package com.velrizo.base.widget.dialog.abs;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.annotation.CallSuper;
import android.view.View;

public abstract class BaseFullScreenContentAlphaAnimDialog extends BaseFullScreenAnimDialog {
    public BaseFullScreenContentAlphaAnimDialog(Activity activity) {
        super(activity);
    }

    @Override
    @CallSuper
    protected void animateDismiss() {
        super.animateDismiss();
        // No listener is attached, so the dismissal still finishes when the background fade ends.
        startAlphaAnimation(getAnimDuration(), 1, 0, null);
    }

    @Override
    @CallSuper
    protected void animateShow() {
        super.animateShow();
        startAlphaAnimation(getAnimDuration(), 0, 1, null);
    }

    protected void startAlphaAnimation(long duration, float from, float to, AnimatorListenerAdapter adapter) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(getAnimatedView(), "alpha", from, to);
        if (adapter != null) {
            animator.addListener(adapter);
        }
        // getInterpolator is non-null unless createInterpolator is overridden to return null.
        if (getInterpolator() != null) {
            animator.setInterpolator(getInterpolator());
        }
        // The start alpha is set before the animator starts so the view does not flash at its old
        // alpha.
        getAnimatedView().setAlpha(from);
        animator.setDuration(duration).start();
    }

    /**
     * Override this to fade a different view than the wrapped content.
     */
    protected View getAnimatedView() {
        return getWrappedView();
    }
}
