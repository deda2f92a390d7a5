/*
 * Styles buttons through one shared static BtnStyleVM, chooses enter and exit animation pairs for
 * activity and fragment transitions, and sets pressed and alpha state on views. Every style method
 * resets the shared model before setting its fields, so no setting carries over from an earlier
 * call. getButtonStyle returns that same object, which the next style call resets and overwrites.
 */
package com.velrizo.base.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.style.BtnStyleVM;
import com.velrizo.base.style.EnterDirection;

/**
 * 应用一些自定义样式
 */
public class StyleUtils {
    /**
     * A single shared instance, reused by every style call instead of making a new one.
     */
    private static final BtnStyleVM btnStyleVm = new BtnStyleVM();

    public static BtnStyleVM getButtonStyle() {
        // The caller gets the shared instance after a reset, and any later style call in this
        // class will overwrite it.
        btnStyleVm.reset();
        return btnStyleVm;
    }

    private static void applyStyle(TextView textView, BtnStyleVM btnStyleVm) {
        if (null != textView) {
            // A pressed color of 0 counts as unset, and the text color is left as it is.
            if (btnStyleVm.getPressedColor() != 0) {
                textView.setTextColor(btnStyleVm.getPressedColor());
            }
            Drawable drawable = btnStyleVm.createDrawable();
            //noinspection deprecation
            textView.setBackgroundDrawable(drawable);
        }
    }

    public static void applyBtnStyle(TextView textView, @ColorInt int backgroundColor) {
        btnStyleVm.reset();
        btnStyleVm.setPressedColor(backgroundColor);
        btnStyleVm.setStrokeColor(backgroundColor);
        applyStyle(textView, btnStyleVm);
    }

    public static void applyBtnStyle(TextView textView, @ColorInt int backgroundColor, int cornerRadius) {
        btnStyleVm.reset();
        btnStyleVm.setPressedColor(backgroundColor);
        btnStyleVm.setStrokeColor(backgroundColor);
        btnStyleVm.setCornerRadius(cornerRadius);
        applyStyle(textView, btnStyleVm);
    }

    public static void applyInvertedBtnStyle(TextView textView, @ColorInt int backgroundColor) {
        btnStyleVm.reset();
        btnStyleVm.setPressedColor(backgroundColor);
        btnStyleVm.setStrokeColor(backgroundColor);
        btnStyleVm.setGrayscale(true);
        applyStyle(textView, btnStyleVm);
    }

    public static Drawable createBtnDrawable(@ColorInt int backgroundColor) {
        btnStyleVm.reset();
        btnStyleVm.setBackgroundColor(backgroundColor);
        btnStyleVm.setGrayscale(true);
        // Unlike applyBtnStyle, this sets the background color rather than the pressed and stroke
        // colors, and it returns the drawable instead of applying it.
        return btnStyleVm.createDrawable();
    }

    public static void overridePageTransition(Activity activity, EnterDirection direction, boolean isEnter) {
        if (null == activity) return;
        int[] transitions = getTransitionAnimations(direction, isEnter);
        // A direction without animations gives null, and then the pending transition is left
        // unchanged.
        if (null != transitions) {
            activity.overridePendingTransition(transitions[0], transitions[1]);
        }
    }

    public static FragmentTransaction beginTransition(FragmentActivity activity, EnterDirection direction, boolean isEnter) {
        if (null == activity) {
            return null;
        }
        int[] animations = getTransitionAnimations(direction, isEnter);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (null != animations) {
            // The first id is the enter animation and the second is the exit animation; with no
            // pair, the transaction keeps its default animations.
            transaction.setCustomAnimations(animations[0], animations[1]);
        }
        return transaction;
    }

    /**
     * Returns {enter, exit} animation ids, or null for any direction other than RIGHT2LEFT and
     * BOTTOM2TOP. Example: closing a RIGHT2LEFT page slides the page below in from the left while
     * the current page slides out to the right.
     */
    public static int[] getTransitionAnimations(EnterDirection direction, boolean isEnter) {
        int[] animations = null;
        if (isEnter) {
            switch (direction) {
                case RIGHT2LEFT:
                    animations = new int[]{R.anim.slide_in_from_right, R.anim.hold};
                    break;
                case BOTTOM2TOP:
                    animations = new int[]{R.anim.slide_in_from_bottom, R.anim.hold};
                    break;
            }
        } else {
            switch (direction) {
                case RIGHT2LEFT:
                    animations = new int[]{R.anim.slide_in_from_left, R.anim.slide_out_to_right};
                    break;
                case BOTTOM2TOP:
                    animations = new int[]{R.anim.hold, R.anim.slide_out_to_bottom};
                    break;
            }
        }
        return animations;
    }

    /**
     * 开启或关闭视图的按下效果：关闭后视图不再响应触摸进入按下状态。
     */
    public static void setPressedEffectEnabled(View view, boolean enabled) {
        // A view that is not clickable no longer goes into the pressed state when touched.
        view.setClickable(enabled);
        if (!enabled) {
            // Clears any press already in progress so the view doesn't stay shown as pressed.
            view.setPressed(false);
        }
    }

    public static void setDimmed(View view, boolean shouldDimWhenTrue) {
        if (null != view) {
            // true dims the view to half alpha, and false restores full opacity.
            view.setAlpha(shouldDimWhenTrue ? 0.5f : 1f);
        }
    }

    public static void setDimmedIfNot(View view, boolean shouldDimWhenTrue) {
        if (null != view) {
            // The reverse of setDimmed: true gives full opacity and false dims the view to half
            // alpha.
            view.setAlpha(shouldDimWhenTrue ? 1f : 0.5f);
        }
    }
}
