package com.velrizo.base.widget.progressbar;

import android.content.Context;

import com.velrizo.base.BaseActivity;

/**
 * Shows and hides the central progress bar of the activity a view lives in.
 */
public class CentralProgressBarHelper {

    // context不是BaseActivity时不显示
    public static void showProgressBar(Context context, String message) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showCentralProgress(message);
        }
    }

    public static void hideProgressBar(Context context) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dismissCentralProgress();
        }
    }
}
