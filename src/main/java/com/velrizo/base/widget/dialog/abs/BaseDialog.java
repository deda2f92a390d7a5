/*
 * Wraps an android Dialog. The constructor creates an inner CustomBackPressedDialog with the given
 * theme, adds the subclass's content view to that dialog's android.R.id.content frame, applies
 * getGravity to the window, and starts it neither cancelable nor cancelled by an outside tap. The
 * inner dialog sends its own dismiss and its back press to the outer dismiss, so AbsDialog's
 * pre-dismiss and post-dismiss hooks, and any subclass override, run whichever way the dialog
 * closes. performDismiss uses dismissDirectly to actually close the window.
 */
package com.velrizo.base.widget.dialog.abs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.R;

public abstract class BaseDialog extends AbsDialog {
    private CustomBackPressedDialog dialog;
    private static final String TAG = "BaseDialog";
    private FrameLayout content;

    View contentView;

    // 获取Dialog
    public Dialog getDialog() {
        return dialog;
    }

    // 初始化构造函数
    public BaseDialog(Activity activity) {
        this(activity, R.style.Dialog);
    }

    // 该构造函数可以指定dialog的主题
    public BaseDialog(Activity activity, int dialogTheme) {
        super(activity);
        // initDialog runs inside this constructor, before any subclass field initialisers or
        // constructor bodies, so overrides see those fields unset.
        initDialog(activity, dialogTheme);
    }

    /**
     * The inner dialog has to exist before attachContent, because the content goes into its
     * content frame. Overrides call super first and then adjust the ready dialog.
     */
    protected void initDialog(Activity activity, int dialogTheme) {
        // 设置内部的Dialog
        dialog = new CustomBackPressedDialog(activity, dialogTheme);
        // 取得根布局
        FrameLayout dialogContentParent = (FrameLayout) dialog.findViewById(android.R.id.content);
        // 添加子布局
        attachContent(activity, dialogContentParent);
        // 设置对齐方式
        dialog.getWindow().setGravity(getGravity());
        // The starting state; subclasses such as BaseBottomPanel switch both settings on after
        // calling super.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    // 添加content子视图
    protected void attachContent(Activity activity, FrameLayout dialogContentParent) {
        // Kept so getContentView can return it later without another lookup.
        contentView = createContentView(activity, dialogContentParent);
        dialogContentParent.addView(contentView);
    }

    // 设置dialog是否可以取消
    @Override
    public void setCancelable(boolean b) {
        // The field is updated even when the inner dialog does not exist yet; onBackPressed reads
        // it.
        cancelable = b;
        if (dialog != null) {
            dialog.setCancelable(b);
        }
    }

    // 设置dialog点击背景后是否dismiss
    @Override
    public void setCanceledOnTouchOutside(boolean b) {
        // Unlike setCancelable, the flag is recorded only when the inner dialog exists.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(b);
            canceledOnTouchOutside = b;
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    // 设置dialog取消的监听事件
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }

    @Override
    protected void showDialog() {
        dialog.show();
    }

    @Override
    protected void performDismiss() {
        dialog.dismissDirectly();
    }

    @Override
    public boolean isShowing() {
        // False before the inner dialog has been created.
        return dialog == null ? false : dialog.isShowing();
    }
    // 获取父布局容器
    @Override
    protected FrameLayout getContentParent() {
        // The content frame is looked up once and then cached.
        if(content == null) {
            content = (FrameLayout) getDialog().findViewById(android.R.id.content);
        }
        return content;
    }
    // 获取content根布局
    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    protected void onPreShow() {

    }

    @Override
    protected void onPostShow() {

    }

    @Override
    protected void onPreDismiss() {

    }

    @Override
    protected void onPostDismiss() {

    }

    /**
     * Routes framework-initiated closing back through the outer object. A cancel from an outside
     * tap ends in dismiss, so it also arrives at BaseDialog.dismiss.
     */
    private class CustomBackPressedDialog extends Dialog {
        public CustomBackPressedDialog(Context context) {
            super(context);
        }

        public CustomBackPressedDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        protected CustomBackPressedDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        @Override
        public void onBackPressed() {
            // Back closes the dialog only when it is cancelable; otherwise the press is consumed
            // and does nothing.
            if (BaseDialog.this.cancelable) {
                BaseDialog.this.dismiss();
            }
        }

        @Override
        public void dismiss() {
            // Sends every framework dismissal to the outer dismiss so its hooks and any animation
            // run.
            BaseDialog.this.dismiss();
        }

        public void dismissDirectly() {
            // Calls the real Dialog.dismiss and skips the redirect above, which would otherwise
            // loop back into the outer object.
            super.dismiss();
        }
    }
}
