/*
 * Shrinks the activity's content view to the visible window area while the soft keyboard covers
 * part of it, and restores the full height when the keyboard goes away. A global layout listener
 * runs possiblyResizeContent on every layout pass, and keyboardHeight remembers the last handled
 * difference so layout params change only when that difference changes.
 */
package com.velrizo.base.bugworkaround;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Android Bug: 全屏模式下，键盘弹出时界面不动，输入框被挡住。
 * 监听布局变化，键盘弹出时把内容视图的高度改为可见区域的高度。
 */
@SuppressLint("NewApi")
public class AndroidBug5497Workaround {

    /**
     * Call once per activity after its content is set; the instance stays alive through the
     * registered listener.
     */
    public static void assist(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View contentView;
    private int keyboardHeight;

    private AndroidBug5497Workaround(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeContent();
            }
        });
    }

    private void possiblyResizeContent() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);

        // The keyboard counts as shown when the hidden part is over a third of the root height.
        // Root 1920 and visible height 1000 gives a difference of 920, above 640, so content
        // becomes 1000; visible 1860 gives 60, so content goes back to 1920.
        int screenHeight = contentView.getRootView().getHeight();

        //计算出可见屏幕的高度
        int contentHeight = r.bottom - r.top;

        //获得屏幕其他部分的高度（当键盘有显示时，它就为键盘的高度。）
        int heightDiff = screenHeight - contentHeight;

        //当键盘弹出时
        if (heightDiff > screenHeight / 3 && heightDiff != keyboardHeight) {
            //处理方案：将contentView的高度设置为可见屏幕的高度（变小）
            contentView.getLayoutParams().height = screenHeight - heightDiff;
            contentView.requestLayout();
            // Storing the difference stops the layout pass caused by requestLayout from setting
            // the same height again.
            keyboardHeight = heightDiff;
        } else if (heightDiff != keyboardHeight) {
            contentView.getLayoutParams().height = screenHeight;
            contentView.requestLayout();
            keyboardHeight = heightDiff;
        }
    }
}
