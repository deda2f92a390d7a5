/*
 * Shows one notification per comment message, with no action buttons, whose launch Intent opens
 * WelcomeActivity with the FEED jump type and the event uid and original-time extras. One lazily
 * created instance handles every call.
 */
package com.velrizo.message.notification;

import android.content.Context;
import android.content.Intent;

import com.velrizo.R;
import com.velrizo.base.notification.AppNotificationManager;
import com.velrizo.base.notification.NotificationHandler;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.main.MainActivity;
import com.velrizo.main.WelcomeActivity;
import com.velrizo.models.MessageEntity;

public class FeedMessageNotificationHandler implements NotificationHandler {
    private static FeedMessageNotificationHandler sInstance;

    private FeedMessageNotificationHandler() {
    }

    public static FeedMessageNotificationHandler getInstance() {
        if (sInstance == null) {
            sInstance = new FeedMessageNotificationHandler();
        }
        return sInstance;
    }

    @Override
    public int showMessage(Context context, MessageEntity messageEntity) {
        String title = ResUtils.getString(R.string.app_name);
        // Reads the event key the same way as CalendarMessageNotificationManager.putEventExtras
        // and under the same extra keys. The message id serves as the notification id passed to
        // AppNotificationManager.
        String eventUid = messageEntity.getData1();
        long eventOriginalTime = messageEntity.getData2AsLong();
        String message = String.format("%s发表了一条评论", messageEntity.getSenderName());
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("intent_key_notification_jump_type", MainActivity.NotificationJumpType.FEED);
        intent.putExtra("intent_key_event_uid", eventUid);
        intent.putExtra("intent_key_event_original_time", eventOriginalTime);
        return AppNotificationManager.showNotificationWithoutHandlers(context, message, title, messageEntity.getId(), message, intent);
    }
}
