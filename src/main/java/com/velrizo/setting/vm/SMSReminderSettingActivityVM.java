/*
 * Holds the state of the SMS reminder settings screen: a disabled flag, whether text messages are
 * accepted, and an int text value. These are filled from a backend response by applyResponse, or
 * set directly through the setters. The bound activity reads them through the getters, and release
 * refreshes it when one is bound.
 */
package com.velrizo.setting.vm;

import com.velrizo.account.bean.BackendReminderSettingResponse;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.setting.activity.SMSReminderSettingActivity;

public class SMSReminderSettingActivityVM implements IViewModel {
    private boolean disabled;
    private boolean textMessageEnabled;  // 是否接受短信
    private int text;

    private SMSReminderSettingActivity activity;

    @Override
    public void bindUi(IUI ui) {
        this.setActivity((SMSReminderSettingActivity) ui);
    }

    @Override
    public IUI getUi() {
        return getActivity();
    }

    public void setActivity(SMSReminderSettingActivity activity) {
        this.activity = activity;
    }

    public SMSReminderSettingActivity getActivity() {
        return activity;
    }

    @Override
    public void release() {
        if (activity != null) activity.onUiRefresh();
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isTextMessageEnabled() {
        return textMessageEnabled;
    }

    public void setTextMessageEnabled(boolean textMessageEnabled) {
        this.textMessageEnabled = textMessageEnabled;
    }

    public int getText() {
        return text;
    }

    public void setText(int text) {
        this.text = text;
    }

    public void applyResponse(BackendReminderSettingResponse response) {
        // disabled is the negation of isOpenable. The other two fields are copied only when
        // disabled is true, so after an openable response they keep their previous values.
        // textMessageEnabled is true when getDisableSendTextMessage returns 0: for example, 0
        // gives true and 1 gives false.
        this.disabled = !BackendReminderSettingResponse.isOpenable(ApplicationUtils.getAppContext(), response);
        if (disabled) {
            this.textMessageEnabled = response.getDisableSendTextMessage() == 0;
            this.text = response.getText();
        }
    }
}
