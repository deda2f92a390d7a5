/*
 * Shows a centered alert for turning on SMS reminders: an inflated frame with a close button,
 * inside which a separately built content view is placed. createContentView runs its steps in
 * order, finding the views, styling them, then adding the content, because the later two use the
 * container found first. Both the close button and the content view's callback dismiss the dialog.
 */
package com.velrizo.setting.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.BaseCentralDialog;
import com.velrizo.setting.vm.OpenSMSReminderContentViewModel;
import com.velrizo.setting.widget.include.OpenSMSReminderContentView;

public class OpenSMSReminderAlertDialog extends BaseCentralDialog {

    private View rootView;
    private ViewGroup container;
    private View closeButton;
    private OpenSMSReminderContentView contentView;

    public OpenSMSReminderAlertDialog(Activity context) {
        super(context);
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout container) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_alert_open_sms_reminder, container, false);
        findViews();
        setupViews();
        addContentView(activity, container);
        return rootView;
    }

    private void addContentView(Activity activity, FrameLayout container) {
        // The dialog's frame is passed only as the inflation parent; the content is then added to
        // the inner container, not to that frame.
        contentView = new OpenSMSReminderContentView(activity).createView(activity, container);
        OpenSMSReminderContentViewModel viewModel = new OpenSMSReminderContentViewModel();
        // Gives the content a way to close the dialog from its own actions.
        viewModel.setCallback(new Runnable() {
            @Override
            public void run() {
                OpenSMSReminderAlertDialog.this.dismiss();
            }
        });
        contentView.bindViewModel(viewModel);
        this.container.addView(contentView.getAndroidView());
    }

    private void findViews() {
        container = (ViewGroup) rootView.findViewById(R.id.ll_root_container);
        closeButton = rootView.findViewById(R.id.iv_close);
    }

    private void setupViews() {
        // White background with 7dp rounded corners, drawn on the inner container.
        container.setBackgroundDrawable(ViewUtils.createRoundedRect(ResUtils.getColor(R.color.bg_white), UnitUtils.dipToPx(7.0)));
        ViewUtils.setClickListenerNoFast(closeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenSMSReminderAlertDialog.this.dismiss();
            }
        });
    }
}
