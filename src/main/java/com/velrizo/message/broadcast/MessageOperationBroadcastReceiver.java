/*
 * Applies a quick reply to a meeting notification without opening the app. handleReceive reads the
 * operation type and notification ID, then looks up the calendar event through CalendarManager by
 * its uid and original time. TENTATIVE keeps the event pending quietly and cancels the
 * notification at once. DECLINE refuses the event over the network and cancels the notification
 * only after the call returns, opening WelcomeActivity if the call failed.
 */
package com.velrizo.message.broadcast;

import android.content.Context;
import android.content.Intent;

import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.notification.AppNotificationManager;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.main.WelcomeActivity;
import com.velrizo.models.CalendarEventModel;

import org.json.JSONObject;

/**
 * 点击push消息后如果不需要跳转的情况下，对消息进行快速操作
 */

public class MessageOperationBroadcastReceiver extends BaseBroadcastReceiver {

    /**
     * Actions a notification may carry in its Serializable type extra.
     */
    public enum OperationType {
        TENTATIVE, // 保持待议状态
        DECLINE // 拒绝会议
    }

    @Override
    public void handleReceive(final Context context, Intent intent) {
        AppDebugLog.logGetuiPush("onReceive() called with: " + "context = [" + context + "], intent = [" + intent + "]");
        // Null when the extra is absent or is not an OperationType; the cast failure is logged and
        // nothing else happens.
        OperationType type = null;
        try {
            type = (OperationType) intent.getSerializableExtra("intent_key_notification_no_jump_type");
        } catch (Exception e) {
            CrashUtils.logExceptionWithMessage("OperationType解析失败", e);
        }

        // notificationId defaults to -1 and must be final because the DECLINE callbacks read it
        // later.
        if (type != null) {
            // 获得通知的ID
            final int notificationId = intent.getIntExtra("intent_key_need_cancel_notification_id", -1);
            AppDebugLog.logGetuiPush("MessageOperationBroadcastReceiver onReceive() called with: notificationId = [" + notificationId + "]");

            // 事件的uid和originalTime
            String eventUid = intent.getStringExtra("intent_key_event_uid");
            // The uid and the original time together are the lookup key passed to getEventByKey
            // below; the time defaults to -1 when its extra is absent.
            long eventOriginalTime = intent.getLongExtra("intent_key_event_original_time", -1);
            // 通过uid和originalTime获取对应的事件
            CalendarEventModel calendarEventModel = CalendarManager.getInstance().getEventByKey(eventUid, eventOriginalTime);

            // The event is fetched before the switch, so both operation types act on the same
            // lookup result.
            switch (type) {
                // No callback is passed, so the notification is cancelled right after the call is
                // made rather than after it completes.
                case TENTATIVE: {
                    // 保持待议状态
                    CalendarManager.getInstance().tentativeEventQuietly(calendarEventModel, null);
                    // 取消通知
                    AppNotificationManager.cancelNotification(context, notificationId);
                    break;
                }

                case DECLINE: {
                    // 拒绝会议
                    CalendarManager.getInstance().refuseEvent(calendarEventModel, new HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // 取消通知
                            AppNotificationManager.cancelNotification(context, notificationId);
                        }

                        // On failure the notification is still removed, and the app is opened with
                        // the same flags and page extras that FriendOperationBroadcastReceiver
                        // uses.
                        @Override
                        public void onFailure(HttpRequestError error) {
                            // 取消通知
                            AppNotificationManager.cancelNotification(context, notificationId);
                            // 进入app中的消息界面
                            Intent jumpInent = new Intent(context, WelcomeActivity.class);
                            // NEW_TASK is needed because the Context here is not an activity.
                            jumpInent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            jumpInent.putExtra("first_enter_page_index", 1);
                            jumpInent.putExtra("first_enter_message_page_index", 0);
                            context.startActivity(jumpInent);
                        }
                    });
                    break;
                }

                default:
                    break;
            }
        }
    }
}
