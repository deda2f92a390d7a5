/*
 * Shows a simple informational AlertDialog with one confirm button. The shorter overloads fill in
 * a default title, default button text and no listener, then call the full overload.
 */
package com.velrizo.base.widget;

import android.app.Activity;
import android.view.View;

import com.velrizo.base.widget.dialog.AlertDialogVM;

/**
 * 简单提醒用户时使用的对话框
 */

public class InformAlertDialog {

    private InformAlertDialog() {
    }

    public static void show(Activity mActivity , String message ) {
        show(mActivity, message, "提示", "确定", null);
    }

    public static void show(Activity mActivity , String message, String title) {
        show(mActivity, message, title, "确定", null);

    }
    public static void show(Activity mActivity , String message , View.OnClickListener okListener) {
        show(mActivity, message, "提示", "确定", okListener);

    }
    /**
     * A null activity shows nothing. The dialog cannot be cancelled, so the confirm button is the
     * only way to close it. That button calls okListener with a null View and then dismisses the
     * dialog.
     */
    public static void show(Activity mActivity , String message , String title , String Confirm , final View.OnClickListener okListener) {
        if(mActivity != null) {
            AlertDialogVM alertDialogVM = new AlertDialogVM()
                    .setCancelable(false)
                    .setTitle((CharSequence) title)
                    .setMessage(message)
                    .setPositiveButtonText(Confirm, new AlertDialog.OnBtnClickWithInputListener() {
                        @Override
                        public void onClick(AlertDialog alertDialog, String text) {
                            if (okListener != null) {
                                okListener.onClick(null);
                            }
                            alertDialog.dismiss();
                        }
                    });

            AlertDialog alertDialog = new AlertDialog(mActivity);
            alertDialog.setViewModel(alertDialogVM);
            alertDialog.show();
        }
    }

}
