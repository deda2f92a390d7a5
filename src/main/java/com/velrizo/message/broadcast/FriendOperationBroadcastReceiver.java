/*
 * Accepts a friend request straight from a notification action, without opening the app.
 * handleReceive reads the operation type, notification ID and sender ID from the intent extras,
 * then calls ContactRequest.acceptFriend. The notification is cancelled once the request returns,
 * whatever the outcome. A successful response goes to SyncManager; a failure opens WelcomeActivity
 * so the user can continue inside the app.
 */
package com.velrizo.message.broadcast;

import android.content.Context;
import android.content.Intent;

import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.notification.AppNotificationManager;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.contact.ContactRequest;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.main.WelcomeActivity;
import com.velrizo.sync.SyncManager;

import org.json.JSONObject;

/**
 * 在不needJump的情况下处理好友操作的广播接收器
 */

public class FriendOperationBroadcastReceiver extends BaseBroadcastReceiver {

    /**
     * Operation types this receiver handles; the sender puts one into the intent as a Serializable
     * extra.
     */
    public enum OperationType {

        ACCEPT_FRIEND // 接受好友请求

    }

    @Override
    public void handleReceive(final Context context, Intent intent) {
        AppDebugLog.logGetuiPush("onReceive() called with: " + "context = [" + context + "], intent = [" + intent + "]");
        // Stays null when the extra is missing or is not an OperationType: the cast failure is
        // logged and the receiver does nothing further.
        OperationType type = null;
        try {
            type = (OperationType) intent.getSerializableExtra("intent_key_notification_no_jump_type");
        } catch (Exception e) {
            CrashUtils.logExceptionWithMessage("OperationType解析失败", e);
        }

        // Both IDs default to -1 when their extras are absent. context and notificationId are
        // final because the HTTP callbacks read them after handleReceive has returned.
        if (type != null) {
            // 获得通知的ID
            final int notificationId = intent.getIntExtra("intent_key_need_cancel_notification_id", -1);
            AppDebugLog.logGetuiPush("FriendOperationBroadcastReceiver onReceive() called with: notificationId = [" + notificationId + "]");

            // 发送者的ID
            long senderId = intent.getLongExtra("intent_key_sender_id", -1);

            switch (type) {
                case ACCEPT_FRIEND: {
                    // 接收好友请求
                    ContactRequest.acceptFriend(senderId, new HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // 取消通知
                            AppNotificationManager.cancelNotification(context, notificationId);
                            // The notification is cancelled before the response is processed; null
                            // is passed as the second argument.
                            SyncManager.processResponse(response, null);

                        }

                        @Override
                        public void onFailure(HttpRequestError error) {
                            // 取消通知
                            AppNotificationManager.cancelNotification(context, notificationId);
                            // 进入app中的好友消息界面
                            Intent jumpInent = new Intent(context, WelcomeActivity.class);
                            // NEW_TASK is required to start an activity from a receiver's
                            // non-activity Context. CLEAR_TOP closes any activities above an
                            // existing WelcomeActivity instead of stacking a new copy on top.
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
