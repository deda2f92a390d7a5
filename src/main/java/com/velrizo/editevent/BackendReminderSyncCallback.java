/*
 * Shows a confirmation toast once a sync has finished and the saved event has text reminders. It
 * reads the just-saved event back from CalendarManager. If that stored copy has reminders and a
 * dirty flag of zero, it queries the backend for the user's reminder settings. When the settings
 * are valid and allow text reminders, the toast wording depends on whether the event was newly
 * created. A failed settings request is ignored, and the debug log line is written whether or not
 * a query was made.
 */
package com.velrizo.editevent;

import com.velrizo.account.UserRequest;
import com.velrizo.account.bean.BackendReminderSettingResponse;
import com.velrizo.account.callback.BackendReminderCallback;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.sync.SyncCallback;

class BackendReminderSyncCallback extends SyncCallback {

    /**
     * savedEventModel is read from this view model when the sync completes, not when this callback
     * is built, so it reflects the most recent persistEvent result.
     */
    final EditEventViewModel viewModel;

    BackendReminderSyncCallback(EditEventViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onCompleted() {
        if (viewModel.savedEventModel != null) {
            CalendarEventModel eventModel = CalendarManager.getInstance().getEvent(viewModel.savedEventModel.id);
            // The reminder and dirty checks run on the copy fetched by id rather than on
            // savedEventModel itself; a nonzero dirty value or an event with no reminders skips
            // the backend query.
            if (eventModel != null && eventModel.hasReminders() && eventModel.dirty == 0) {
                // 查询短信提醒设置
                UserRequest.getBackendReminderInfo(
                        new BackendReminderCallback(ApplicationUtils.getAppContext()) {
                            @Override
                            public void onSuccess2(BackendReminderSettingResponse setting) {

                                if (BackendReminderSettingResponse.isValid(
                                        ApplicationUtils.getAppContext(), setting
                                )) {

                                    int textEnabled = setting.getText();
                                    int disableSendTextMessage = setting.getDisableSendTextMessage();

                                    // Both conditions must hold. For example, text 1 with disable
                                    // 0 shows a toast, while text 1 with disable 1, or text 0 with
                                    // disable 0, shows nothing.
                                    if (disableSendTextMessage == 0 && textEnabled > 0) {
                                        if (viewModel.isNewEvent()) {
                                            ViewUtils.showShortToast("已成功创建日程短信提醒");
                                        } else {
                                            ViewUtils.showShortToast("已成功修改日程短信提醒");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpRequestError error) {
                            }
                        }
                );
            }
        }
        AppDebugLog.logSmsReminderSetting("mBackendReminderCallback" + " onCompleted() called with: ");
    }
}
