/*
 * Static helpers that post, cancel and clear system notifications for app messages.
 * showNotification turns one message into a notification titled with the app name, shows the
 * sender's name as its text, and uses the message id as the notification id; cancelNotification
 * needs that same int id to remove it, and cancelAllNotifications removes every notification this
 * app has posted.
 */
package com.velrizo.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.velrizo.R;
import com.velrizo.models.MessageEntity;
import com.velrizo.utils.ZXDate;

public class ZXNotificationManager {
    public static final String TAG = "ZXNotificationManager";
    public static final String FRIEND_MESSAGE_TYPE = "FRIEND_MESSAGE";
    public static final String CALENDAR_MESSAGE_TYPE = "CALENDAR_MESSAGE";
    public static final String EXTRA_JUMP_TO_EVENT = "JUMP_TO_EVENT";
    public static final String EXTRA_CALENDAR_EVENT_MODEL = "CALENDAR_EVENT_MODEL_KEY";
    public static final String EXTRA_CALENDAR_INSTANCE = "CALENDAR_INSTANCE_KEY";
    public static final String EXTRA_HAS_EVENT_MODEL_AND_INSTANCE = "HAS_EVENTMODEL_AND_INSTANCE";

    public static void showNotification(Context context, MessageEntity messageEntity)
    {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder builder = new Notification.Builder(context);
        // Stays 0 only on the null path, where nothing is posted and the error is just logged.
        int notificationId = 0;
        ZXDate startTime = new ZXDate();
        if (messageEntity == null) {
            Log.e(TAG, "null entity for notification");
        } else {
            // The long message id is narrowed to int; cancelNotification must be given this
            // narrowed value to remove the same notification.
            notificationId = (int) messageEntity.getId();
            builder.setSmallIcon(R.drawable.notification)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(messageEntity.getSenderName());
            // nm.notify with an id already in use replaces that earlier notification instead of
            // adding a second one.
            final Notification notification = builder.getNotification();
            nm.notify(notificationId, notification);
        }
    }

    public static void cancelNotification(int notificationId, Context context)
    {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the int id that showNotification derived from the message id.
        nm.cancel(notificationId);
    }

    public static void cancelAllNotifications(Context context)
    {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
