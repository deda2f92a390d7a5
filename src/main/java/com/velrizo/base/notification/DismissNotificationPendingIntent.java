/*
 * Builds a broadcast PendingIntent that brings a notification's id and message id to the nested
 * receiver. The receiver passes them to AppNotificationManager.cancelNotificationAndMessage, which
 * removes the notification and the stored push message.
 */
package com.velrizo.base.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velrizo.base.content.BaseBroadcastReceiver;

public class DismissNotificationPendingIntent {

    private final static String TAG = "DismissNotificationPI";

    /**
     * These keys are separate from the extra keys AppNotificationManager puts on content intents.
     */
    private final static String KEY_NOTIFICATION_ID = "key_extra_notification_id";
    private final static String KEY_MESSAGE_ID = "key_extra_message_id";

    public static PendingIntent createPendingIntent(int notificationId, long messageId, Context context) {
        Log.d(TAG, "getInstance() called with: " + "notificationId = [" + notificationId + "], context = [" + context + "]");
        final Intent dismissIntent = new Intent(context, DismissNotificationBroadcastReceiver.class);
        dismissIntent.putExtra(KEY_NOTIFICATION_ID, notificationId);
        dismissIntent.putExtra(KEY_MESSAGE_ID, messageId);
        // Using the notification id as request code gives each notification its own PendingIntent;
        // FLAG_CANCEL_CURRENT replaces an earlier one, so the extras are current.
        return PendingIntent.getBroadcast(context, notificationId, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }


    public static class DismissNotificationBroadcastReceiver extends BaseBroadcastReceiver {

        @Override
        public void handleReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() called with: " + "context = [" + context + "], intent = [" + intent + "]");
            // Missing extras default to -1, which cancelNotificationAndMessage treats as nothing
            // to cancel.
            int notificationId = intent.getIntExtra(KEY_NOTIFICATION_ID, -1);
            long messageId = intent.getLongExtra(KEY_MESSAGE_ID, -1L);
            AppNotificationManager.cancelNotificationAndMessage(context, notificationId, messageId);
        }
    }
}
