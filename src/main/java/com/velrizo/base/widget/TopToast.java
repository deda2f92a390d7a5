/*
 * Shows a message strip that slides down from the top of an activity as a dialog, keeping at most
 * one toast object per activity in a weak-value map keyed by the activity's hash code. The static
 * show methods resolve the activity, reuse or create its toast, end any running slide, set colors
 * and text, start the slide-in and a delayed slide-out, then show the dialog. The slide-out's end
 * listener clears the showing flag and dismisses, so each show ends by itself after its duration.
 * cancel dismisses early and drops the cached instance.
 */
package com.velrizo.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.util.WeakValueHashMap;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.abs.BaseWrapDialog;

public class TopToast extends BaseWrapDialog {

    // One toast per activity, keyed by the activity's hash code.
    private static WeakValueHashMap<Integer, TopToast> sInstances = new WeakValueHashMap<>();

    /**
     * Millisecond values read once at class load: SHORT is twice the medium animation time, MEDIUM
     * equals it, and LONG is three times the long animation time.
     */
    public static final int SHORT_DURATION = ResUtils.getInteger(R.integer.config_mediumAnimTime) * 2;
    public static final int MEDIUM_DURATION = ResUtils.getInteger(R.integer.config_mediumAnimTime);
    public static final int LONG_DURATION = ResUtils.getInteger(R.integer.config_longAnimTime) * 3;
    /**
     * Integer half of MEDIUM_DURATION, e.g. a 400 ms medium time gives 200 ms.
     */
    public static final int HIDE_DURATION = MEDIUM_DURATION / 2; // 隐藏时滑动用时

    /**
     * Also the scroll distance of both slides, so the strip moves exactly its own height.
     */
    private static final int TOAST_HEIGHT = UnitUtils.dipToPx(56.0);
    private static final int TOAST_PADDING = UnitUtils.dipToPx(13.5);

    private TextView messageView;
    private ObjectAnimator slideInAnimator;
    private ObjectAnimator slideOutAnimator;

    /**
     * True from a show call until the slide-out ends; a new show checks it and ends the previous
     * animations first.
     */
    private boolean showing;

    public static void cancel(Activity activity) {
        // Does nothing when this activity has no cached toast.
        int key = activity.hashCode();
        TopToast toast = sInstances.get(key);
        if (toast != null) {
            toast.dismiss(); // Cancel dialog
            sInstances.remove(key); // Remove from cache
        }
    }

    public static void showToast(Activity activity, String message) {
        showToastWithDuration(activity, message, LONG_DURATION);
    }

    public static void showToastWithDuration(Activity activity, String message, int duration) {
        int textColor = ResUtils.getColor(R.color.text_white);
        int bgColor = ResUtils.getColor(R.color.toast_default_bg);
        showToastWithColors(activity, message, textColor, bgColor, duration);
    }

    public static void showToastFromDialog(Dialog dialog, String message, int textColor,
                                           int bgColor, int duration) {
        // The dialog's context may wrap the Activity, so unwrap it to find the Activity.
        Activity activity = findActivity(dialog.getContext());
        // findActivity returns null when no Activity is in the wrapper chain, and
        // showToastWithColors then returns without showing anything.
        showToastWithColors(activity, message, textColor, bgColor, duration);
    }

    private static Activity findActivity(Context context) {
        // Walks base contexts until an Activity appears and stops at the first context that is not
        // a ContextWrapper; Activity is itself a ContextWrapper, so the inner check catches it.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void showToastWithColors(Activity activity, String message, int textColor,
                                           int bgColor, int duration) {
        // No dialog is attached to a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        CrashUtils.logMessage("Top Toast: " + message);

        TopToast toast = getOrCreate(activity);
        // Running animators are ended first; ending the slide-out runs its end listener, which
        // clears the flag and dismisses, and the lines below set the flag and show the dialog
        // again.
        if (toast.isToastShowing()) {
            toast.stopAnimations();
        }
        toast.setToastShowing(true);
        toast.setMessageColors(textColor, bgColor);
        toast.setMessage(message);
        // The content starts scrolled by TOAST_HEIGHT, so it slides into view as the dialog
        // appears.
        toast.startAnimations(duration);
        toast.showDialog();
    }

    private static TopToast getOrCreate(Activity activity) {
        // Keyed by hashCode, so a new toast is built when none is cached or the map has released
        // the old one.
        int key = activity.hashCode();
        TopToast instance = sInstances.get(key);
        if (instance == null) {
            instance = new TopToast(activity);
            sInstances.put(key, instance);
        }
        return instance;
    }

    private TopToast(Activity activity) {
        super(activity, R.style.Dialog_NoAnim);
    }

    @Override
    protected void initDialog(Activity activity, int themeResId) {
        super.initDialog(activity, themeResId);
        initWindow();
    }

    private void startAnimations(int duration) {
        // Both animators move the content root's scrollY between TOAST_HEIGHT and 0: at
        // TOAST_HEIGHT the content is shifted up out of view, at 0 it is in place; each animator
        // is built once per toast and reused.
        int from = TOAST_HEIGHT;
        if (slideInAnimator == null) {
            slideInAnimator = ObjectAnimator.ofInt(getContentRoot(), "scrollY", from, 0);
            slideInAnimator.setInterpolator(new DecelerateInterpolator(2.0F)); // 减速
            slideInAnimator.setDuration(MEDIUM_DURATION).setStartDelay(0L);
        }
        slideInAnimator.start();

        if (slideOutAnimator == null) {
            slideOutAnimator = ObjectAnimator.ofInt(getContentRoot(), "scrollY", 0, from);
            slideOutAnimator.setInterpolator(new AccelerateInterpolator()); // 加速
            slideOutAnimator.setDuration(HIDE_DURATION);
            slideOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setToastShowing(false);
                    dismiss();
                }
            });
        }
        // The delay is reset on every call and counts from the same moment as the slide-in, so the
        // strip is fully visible for duration minus MEDIUM_DURATION, then slides out over
        // HIDE_DURATION.
        slideOutAnimator.setStartDelay(duration);
        slideOutAnimator.start();
    }

    private void setMessage(String message) {
        ViewUtils.setTextIfChanged(messageView, message);
    }

    private void setMessageColors(int textColor, int bgColor) {
        messageView.setTextColor(textColor);
        messageView.setBackgroundColor(bgColor);
    }

    public boolean isToastShowing() {
        return showing;
    }

    public void setToastShowing(boolean showing) {
        this.showing = showing;
    }

    private void stopAnimations() {
        endAnimations();
    }

    private void endAnimations() {
        if (slideInAnimator != null && slideInAnimator.isRunning()) {
            slideInAnimator.end();
        }
        if (slideOutAnimator != null && slideOutAnimator.isRunning()) {
            slideOutAnimator.end();
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP;
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout rootView) {
        // A centered text view that fills the width at TOAST_HEIGHT, with vertical padding around
        // the text.
        messageView = new AppCompatTextView(activity);
        messageView.setGravity(Gravity.CENTER);
        ViewUtils.setTextSizeRes(messageView, R.dimen.font_size_16_sp);
        messageView.setPadding(messageView.getPaddingLeft(), TOAST_PADDING,
                messageView.getPaddingRight(), TOAST_PADDING);
        messageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, TOAST_HEIGHT));
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes the click.
            }
        });

        return messageView;
    }
}
