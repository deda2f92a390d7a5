/*
 * Turns an HttpRequestError into a localized message with the application context, then shows it
 * as a toast or a dialog, or only logs it.
 */
package com.velrizo.base.network;

import android.app.Activity;

import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.http.HttpRequestError;

public class HttpErrorHandler {
    /**
     * Prefixed to logged errors, giving lines like HttpErrorHandler:<error>.
     */
    private static final String tag = HttpErrorHandler.class.getSimpleName();

    public static void showErrorToast(HttpRequestError error) {
        ViewUtils.showShortToast(getErrorMessage(error));
        CrashUtils.logMessage(tag + ":" + error);
    }

    /**
     * 如果UI处理并不需要特殊处理，只需打印错误即可
     *
     * @param error
     */
    public static void logError(HttpRequestError error) {
        CrashUtils.logMessage(tag + ":" + error);
    }

    /**
     * Unlike showErrorToast, the dialog variants do not log the error.
     */
    public static void showErrorDialog(Activity activity, HttpRequestError error) {
        InformAlertDialog.show(activity, getErrorMessage(error));
    }

    public static void showErrorDialogWithTitle(Activity activity, String title, HttpRequestError error) {
        InformAlertDialog.show(activity, getErrorMessage(error));
    }

    /**
     * Uses the application context, so a message can be built without any Activity.
     */
    public static String getErrorMessage(HttpRequestError error) {
        return HttpRequestError.safelyGetLocalizedMessage(ApplicationUtils.getAppContext(), error);
    }
}
