/*
 * Detects whether the soft keyboard has appeared or gone by comparing a root view's bottom edge
 * before and after a layout change, sets bits of a window's soft-input mode, and scrolls a target
 * view so a chosen bottom view stays visible above the keyboard. notifyKeyboardStatus calls an
 * OnKeyboardStatusChangedListener, and the listener from createKeyboardListener animates the
 * target's scrollY. One static animator is shared by all targets, so starting a new scroll first
 * ends the running one. The soft-input setters change only the state bits or only the adjust bits
 * of the mode and keep all other bits.
 */
package com.velrizo.base.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.base.SharedPreferencesManager;

/**
 * 键盘辅助类
 */
public class KeyboardUtils {
    private static final String TAG = "xs[KeyboardUtils]";
    /**
     * 73dp converted to pixels once, when the class loads; it is the lower bound of the keyboard
     * threshold.
     */
    private static final int minKeyboardHeight = UnitUtils.dipToPx(73.0);
    /**
     * Shared by every target view; it is set back to null when its animation ends.
     */
    private static ObjectAnimator scrollAnimator;

    /**
     * 显示软件盘
     */
    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) ZXApplication.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show even when the request was not made by the
        // user.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏软件盘
     */
    public static void hideKeyboard(View view) {
        if (null == view) return;
        InputMethodManager imm = (InputMethodManager) ZXApplication.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window the view is attached to, found through its window
        // token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 监听键盘状态
     */
    public static boolean notifyKeyboardStatus(int rootViewBottom, int currentBottom,
                                               OnKeyboardStatusChangedListener listener) {
        // A currentBottom of 0, or no change in the bottom, returns false without calling the
        // listener.
        if (currentBottom != 0 && rootViewBottom != currentBottom) {
            // Worked case: screen height 1920 px gives a threshold of 320 px (if that beats 73dp).
            // A root bottom of 1920 and a current bottom of 1000 differ by 920, so the view shrank
            // and the keyboard counts as shown.
            if (rootViewBottom - currentBottom > getKeyboardThreshold()) {
                if (listener != null) {
                    listener.onKeyboardShown();
                }
                return true;
            } else if (rootViewBottom - currentBottom < -getKeyboardThreshold()) {
                // The view grew by more than the threshold, so the keyboard counts as hidden; the
                // growth in pixels is stored under "keyboard_height" before the listener runs.
                SharedPreferencesManager.getDefaultPreferences()
                        .putInt("keyboard_height", currentBottom - rootViewBottom);
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
                return true;
            }
        }
        // Changes within the threshold either way, such as a small resize, are not reported.
        return false;
    }

    private static float getKeyboardThreshold() {
        // 0.16666667 is one sixth of the screen height; at 1920 px that is 320 px, and the larger
        // of this and the 73dp minimum is used.
        return Math.max(0.16666667F * ScreenUtils.getScreenHeight(), minKeyboardHeight);
    }

    /** 键盘总是显示 */
    public static void setSoftInputAlwaysVisible(Activity activity) {
        applyStateMode(activity, WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /** 键盘总是隐藏 */
    public static void setSoftInputAlwaysHidden(Activity activity) {
        applyStateMode(activity, WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private static void applyStateMode(Activity activity, int stateMode) {
        applySoftInputMask(activity, stateMode, WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
    }

    private static void applyAdjustMode(Activity activity, int adjustMode) {
        applySoftInputMask(activity, adjustMode, WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
    }

    /**
     * Replaces only the bits of softInputMode selected by maskToUse, and skips the call to
     * setSoftInputMode when those bits already match.
     */
    private static void applySoftInputMask(Activity activity, int modeToSet, int maskToUse) {
        Window window = activity.getWindow();

        int curMode = window.getAttributes().softInputMode;
        if ((curMode & maskToUse) != (modeToSet & maskToUse)) {
            // Clearing the masked bits first means the XOR works as an OR. Example: current mode
            // 0x14 (ADJUST_RESIZE | STATE_VISIBLE), setting STATE_ALWAYS_HIDDEN (3) with
            // MASK_STATE (0x0f) gives 0x10 ^ 0x03 = 0x13, so the adjust bits are kept.
            window.setSoftInputMode((curMode & ~maskToUse) ^ (modeToSet & maskToUse));
        }
    }

    public static void setSoftInputHidden(Activity activity) {
        applyStateMode(activity, WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static void setAdjustResize(Activity activity) {
        applyAdjustMode(activity, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void setAdjustNothing(Activity activity) {
        applyAdjustMode(activity, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Builds a listener that scrolls target up by just enough to bring the handler's bottom view
     * above the content area when the keyboard shows, and scrolls it back to 0 when it hides.
     */
    @NonNull
    public static OnKeyboardStatusChangedListener createKeyboardListener(Window window, final View target,
                                                                         final ScreenUtils.BottomViewHandler handler) {
        // Looked up once when the listener is created. Its height is read later, on each show.
        final View content = window.findViewById(android.R.id.content);
        return new OnKeyboardStatusChangedListener() {
            @Override
            public void onKeyboardHidden() {
                // Hiding always returns the target to its unscrolled position.
                animateScrollY(target, 0);
            }

            @Override
            public void onKeyboardShown() {
                // A null bottom view leaves the target unscrolled.
                View bottomView = handler.getBottomView();
                if (bottomView != null) {
                    int[] location = new int[2];
                    bottomView.getLocationInWindow(location);
                    int locationY = location[1];
                    // The distance by which the view's bottom edge, in window coordinates, goes
                    // past the content height plus the status bar. Example: y 1500, height 100,
                    // content 1400, status bar 60 gives 1600 - 1460 = 140, so the target scrolls
                    // by 140 px.
                    int deltaY = locationY + bottomView.getHeight() - content.getHeight() - ScreenUtils.getStatusBarHeight();
                    // Zero or a negative delta means the view is already visible, so nothing
                    // moves.
                    if (deltaY > 0) {
                        animateScrollY(target, deltaY);
                    }
                }
            }
        };
    }

    private static void animateScrollY(View view, int scrollY) {
        // Ending a running scroll jumps it to its end value and fires onAnimationEnd, so the next
        // animation starts from that end position.
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.end();
        }
        // Animates from the view's current scrollY, so a second show with no hide in between
        // starts from where the first one stopped.
        scrollAnimator = ObjectAnimator.ofInt(view, "scrollY", view.getScrollY(), scrollY);
        scrollAnimator.setDuration(ResUtils.getInteger(R.integer.config_shortAnimTime));
        scrollAnimator.setInterpolator(new AccelerateInterpolator());
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the shared reference so a finished animator is not ended again on the
                // next call.
                scrollAnimator = null;
            }
        });
        scrollAnimator.start();
    }

    /**
     * Receives the result of notifyKeyboardStatus; each method is called only when the bottom
     * change passes the threshold.
     */
    public static interface OnKeyboardStatusChangedListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
