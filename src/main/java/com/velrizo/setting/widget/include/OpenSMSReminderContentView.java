/*
 * Shows an SMS reminder offer whose single button acts according to whether the signed-in account
 * has a valid phone number. createView inflates the layout, finds the views, attaches the click
 * listener and styles the texts, in that order, because the later steps use the views found.
 * bindViewModel stores the view model and picks a Mode from the stored phone number, and setMode
 * changes the button label. In OPENABLE mode a click sends the open request behind a progress bar
 * and then runs the view model's callback; in NEED_BIND_PHONE mode it opens the phone binding
 * screen. onUiRefresh rebinds the last view model, so the mode follows changes to the phone
 * number.
 */
package com.velrizo.setting.widget.include;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.account.bean.BackendReminderSettingResponse;
import com.velrizo.account.callback.BackendReminderCallback;
import com.velrizo.base.IView;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.Utils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.progressbar.CentralProgressBarHelper;
import com.velrizo.http.HttpRequestError;
import com.velrizo.setting.activity.BindPhoneActivity;
import com.velrizo.setting.vm.OpenSMSReminderContentViewModel;

public class OpenSMSReminderContentView implements IView<OpenSMSReminderContentViewModel>{
    private View rootView;
    private TextView openButton;
    private TextView bindDescText;
    /**
     * Starts as NOT_INITIALIZED, so the first real setMode always differs from it and writes a
     * label; clicks made in this state do nothing.
     */
    @NonNull
    private Mode mode = Mode.NOT_INITIALIZED;
    private OpenSMSReminderContentViewModel viewModel;

    /**
     * The context argument is ignored; getContext takes the context from the inflated view
     * instead.
     */
    public OpenSMSReminderContentView(Context context) {
    }

    @Override
    public OpenSMSReminderContentView createView(Context context, ViewGroup viewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.include_content_open_sms_reminder,viewGroup,false);
        bindViews();
        setupClickListener();
        styleTexts();
        return this;
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    private void styleTexts() {
        String content = "绑定手机即可领取1000条短信提醒";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        // The highlight covers just the four digits: they follow eight characters, so start is 8
        // and end is 12.
        int start = content.indexOf("1000");
        int end = start + "1000".length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either edge
        // of the span.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ResUtils.getColor(R.color.text_blue)),
                start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ViewUtils.setTextIfChanged(bindDescText,spannableStringBuilder);

        final Drawable drawable = ViewUtils.createRoundedRect(
                ResUtils.getColor(R.color.bg_btn_blue), UnitUtils.dipToPx(3.0));
        // The button gets a blue rounded rectangle with 3dp corners, wrapped with a ripple.
        openButton.setBackgroundDrawable(ViewUtils.wrapWithRippleSelf(drawable));

    }

    private void setupClickListener() {
        ViewUtils.setClickListenerNoFast(openButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NOT_INITIALIZED has no case here, so a click before bindViewModel has set a mode
                // is ignored.
                switch (mode) {
                    case OPENABLE:
                        requestOpenReminder();
                        break;
                    case NEED_BIND_PHONE:
                        openBindPhone();
                        break;
                }
            }
        });
    }

    private void openBindPhone() {
        // The cast needs the layout to have been inflated with an Activity context, or this throws
        // ClassCastException.
        BindPhoneActivity.start(((Activity) getContext()),-1);
    }

    private void requestOpenReminder() {
        // The progress bar shows before the request; both callbacks below hide it, so it is hidden
        // on success, on a null response and on failure.
        CentralProgressBarHelper.showProgressBar(getContext(),"");

        UserRequest.openBackendReminder(0, new BackendReminderCallback(ApplicationUtils.getAppContext()) {
            @Override
            public void onSuccess2(BackendReminderSettingResponse response) {
                CentralProgressBarHelper.hideProgressBar(OpenSMSReminderContentView.this.getContext());
                // A null response shows an error toast and does not run the view model's callback.
                if(response != null){
                    ViewUtils.showShortToast("开通成功");
                    runCallback();
                }else{
                    ViewUtils.showShortToast("开通免费短信提醒出错，请检查后重试");
                }
            }

            @Override
            public void onFailure(HttpRequestError error) {
                CentralProgressBarHelper.hideProgressBar(OpenSMSReminderContentView.this.getContext());
                HttpErrorHandler.showErrorToast(error);
                // The callback also runs after an HTTP failure, once the error toast has been
                // shown, so callers refresh whether or not the request worked.
                runCallback();
            }

            public void runCallback() {
                // Both checks are needed because a click can come before bindViewModel, and a view
                // model may carry no callback.
                if (viewModel != null && viewModel.getCallback() != null) {
                    viewModel.getCallback().run();
                }
            }
        });
    }

    /**
     * Only valid after createView, since rootView is null before that.
     */
    public Context getContext() {
        return getAndroidView().getContext();
    }

    private void bindViews() {
        openButton = (TextView) rootView.findViewById(R.id.tv_btn_open_sms_reminder);
        bindDescText = (TextView) rootView.findViewById(R.id.tv_bind_desc);
    }

    public void setMode(@NonNull Mode mode) {
        // Setting the current mode again does nothing, so repeated binds rewrite no text.
        if (this.mode != mode) {
            this.mode = mode;

            // Only the two usable modes set a label; NOT_INITIALIZED is not handled and would
            // leave the old text.
            switch (mode) {
                case OPENABLE:
                    ViewUtils.setTextIfChanged(openButton, "开启短信提醒");
                    break;
                case NEED_BIND_PHONE:
                    ViewUtils.setTextIfChanged(openButton, "去绑定手机");
                    break;
            }
        }
    }

    @Override
    public void bindViewModel(OpenSMSReminderContentViewModel vm) {
        viewModel = vm;
        // The phone number is read again from AccountManager on each bind, so binding after the
        // phone has been bound switches the button to OPENABLE.
        if (Utils.isValidPhoneNumber(AccountManager.getPhone(ApplicationUtils.getAppContext()))) {
            setMode(Mode.OPENABLE);
        } else {
            setMode(Mode.NEED_BIND_PHONE);
        }
    }

    @Override
    public void onUiRefresh() {
        // Does nothing until bindViewModel has stored a view model.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    private enum Mode {
        NOT_INITIALIZED,
        OPENABLE,
        NEED_BIND_PHONE;
    }
}
