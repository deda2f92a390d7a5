/*
 * Reads screen and window sizes from display metrics and window frames, and falls back to coarser
 * values when a view has not been laid out yet. It also watches the global layouts of a root view
 * and tells a keyboard listener when the bottom edge of the visible frame moves.
 */
package com.velrizo.base.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.velrizo.ZXApplication;

/**
 * 屏幕尺寸相关的辅助方法。
 */
public class ScreenUtils {

    /**
     * 提供键盘弹出时需要保持可见的底部视图。
     */
    public interface BottomViewHandler {
        View getBottomView();
    }

    private static DisplayMetrics getDisplayMetrics() {
        // Sizes come from the application context, so the methods without arguments do not depend
        // on any activity's resources.
        return ZXApplication.getAppContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /** 活动所在窗口的屏幕高度。 */
    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** 返回 {宽, 高}。 */
    public static int[] getScreenSize() {
        return new int[]{getScreenWidth(), getScreenHeight()};
    }

    public static int getStatusBarHeight() {
        return DisplayUtil.getStatusBarHeight(ZXApplication.getAppContext());
    }

    /** 窗口内容区（不含状态栏）的高度。 */
    public static int getWindowContentHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int height = frame.height();
        // A frame that is not known yet has height 0, and then the activity's screen height minus
        // the status bar is used instead.
        return height > 0 ? height : getScreenHeight(activity) - getStatusBarHeight();
    }

    /** 内容区的最大高度：窗口内容区减去标题栏之外的部分，即 {@link Window#ID_ANDROID_CONTENT} 的高度。 */
    public static int getMaxContentHeight(Activity activity) {
        View content = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        int height = content != null ? content.getHeight() : 0;
        // The content view is 0 high before its first layout, and then the window content height
        // is returned instead.
        return height > 0 ? height : getWindowContentHeight(activity);
    }

    public static int getMaxTextureSize() {
        int[] maxSize = new int[1];
        // maxSize starts at 0, so 0 is returned if the call writes nothing into it.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }

    /**
     * 根据根视图底边的变化判断键盘的显示与隐藏，通知 listener。
     */
    public static void attachKeyboardListener(Activity activity, final View rootView,
                                              final KeyboardUtils.OnKeyboardStatusChangedListener listener) {
        final View content = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        // A one-element array lets the listener keep the last bottom edge from one layout to the
        // next; 0 means there is no baseline yet.
        final int[] lastBottom = new int[1];
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                content.getWindowVisibleDisplayFrame(frame);
                // The first layout only records the baseline, so no change is reported for it.
                if (lastBottom[0] == 0) {
                    lastBottom[0] = frame.bottom;
                    return;
                }
                // The baseline moves on only when KeyboardUtils returns true, so a bottom edge it
                // did not act on is compared again at the next layout.
                if (KeyboardUtils.notifyKeyboardStatus(lastBottom[0], frame.bottom, listener)) {
                    lastBottom[0] = frame.bottom;
                }
            }
        });
    }
}
