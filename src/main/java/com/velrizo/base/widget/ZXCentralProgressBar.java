/*
 * Centered progress dialog with an optional message, which the user can cancel. setMessage only
 * stores the text; onPreShow copies it into the message view, hides that view when the text is
 * null or empty, and logs the shown text.
 */
package com.velrizo.base.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.abs.BaseDialog;

public class ZXCentralProgressBar extends BaseDialog {

    private TextView messageView;
    /**
     * Stored only; the view picks it up in onPreShow.
     */
    private String message;

    public ZXCentralProgressBar(Activity activity) {
        super(activity, R.style.Dialog_FadeInFadeOut);
    }

    @Override
    protected void initDialog(Activity activity, int theme) {
        super.initDialog(activity, theme);
        // Lets the back key dismiss the progress dialog.
        setCancelable(true);
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout rootView) {
        // Inflated with rootView for layout params but not attached; the caller receives the
        // returned view.
        View retView = LayoutInflater.from(activity).inflate(R.layout.widget_central_progress_bar, rootView, false);
        findMessageView(retView);
        return retView;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void onPreShow() {
        ViewUtils.setVisibilityIfChanged(messageView, TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        ViewUtils.setTextIfChanged(messageView, message);
        logShown();
    }

    private void logShown() {
        CrashUtils.logMessage("Progress Dialog showed: "
                + "text = [" + message + "]");
    }

    private void findMessageView(View contentView) {
        messageView = (TextView) contentView.findViewById(R.id.tv_hint_of_progress_bar);
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
