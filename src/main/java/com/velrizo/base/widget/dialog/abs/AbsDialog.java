/*
 * The base for dialogs tied to an Activity. show and dismiss are fixed sequences whose steps
 * subclasses supply. show checks canShow, then calls onPreShow, reapplies the stored cancelable
 * flag, and calls showDialog and onPostShow. Dismissal runs onPreDismiss, performDismiss and
 * onPostDismiss, but only while there is a live activity and the dialog reports that it is
 * showing. cancel always goes through dismiss, so an overridden dismiss also handles cancels.
 */
package com.velrizo.base.widget.dialog.abs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.base.BaseActivity;

public abstract class AbsDialog implements DialogInterface {
    private Activity activity;
    protected boolean cancelable;
    protected boolean canceledOnTouchOutside;

    // 获取父Activity
    public final BaseActivity getBaseActivity() {
        // Throws ClassCastException if the dialog was built with an Activity that is not a
        // BaseActivity.
        return (BaseActivity) activity;
    }

    // 获取父Activity
    public final Activity getActivity() {
        return activity;
    }

    // activity是否销毁了
    public final boolean isActivityDestroyed() {
        // An Activity that is not a BaseActivity always counts as not destroyed.
        return activity instanceof BaseActivity ? ((BaseActivity) activity).isMarkedDestroyed() : false;
    }

    // 创建content的根布局
    protected abstract View createContentView(Activity activity, FrameLayout contentParent);

    public abstract View getContentView();

    // show之前的回调
    protected abstract void onPreShow();

    // show的回调
    protected abstract void showDialog();

    // show之后的回调
    protected abstract void onPostShow();

    public abstract boolean isShowing();

    // dismiss之前的回调
    protected abstract void onPreDismiss();

    // dismiss的回调
    protected abstract void performDismiss();

    // dimiss之后的回调
    protected abstract void onPostDismiss();

    // 获取content的父布局
    protected abstract FrameLayout getContentParent();

    // 设置dialog是否可以dismiss
    public abstract void setCancelable(boolean b);

    // 设置点击dialog外部是否会dismiss
    public abstract void setCanceledOnTouchOutside(boolean b);

    // 设置外部监听,用于监听dialog dismiss的动作
    public abstract void setOnDismissListener(DialogInterface.OnDismissListener listener);

    // 获取content的gravity
    protected abstract int getGravity();

   // 构造函数
    public AbsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (canShow()) {
            onPreShow();
            // Pushes the stored flag to the implementation again just before showing, so a value
            // set earlier is in force when the dialog appears.
            setCancelable(cancelable);
            showDialog();
            onPostShow();
        }
    }

    protected final void dismissInternal() {
        // Silently ignored when there is no activity, it is destroyed, or the dialog is not
        // showing. A finishing activity still dismisses, so the window is not leaked.
        if (activity == null || isActivityDestroyed() || !isShowing()) {
            return;
        }
        onPreDismiss();
        performDismiss();
        onPostDismiss();
    }

    @Override
    public final void cancel() {
        // cancel is final and only calls dismiss, so any dismiss override, such as an animated
        // one, also covers cancels.
        dismiss();
    }

    @Override
    public void dismiss() {
        dismissInternal();
    }

    protected boolean canShow() {
        // Refuses to show when there is no activity, when it is finishing or destroyed, or when
        // the dialog is already showing. A finishing activity blocks show but not dismissal.
        return !(activity == null || activity.isFinishing() || isActivityDestroyed()) && !isShowing();
    }

}
