/*
 * Shows system notifications for contact and calendar-event messages, choosing a builder from the
 * message's numeric type. Each builder writes text from the sender name and, for event messages,
 * the event title. It points a content Intent at WelcomeActivity and returns the id from
 * AppNotificationManager, or -1 when nothing is shown. Contact requests get a single accept
 * action, and event invitations get decline, tentative and accept actions. The event messages
 * share the uid and original-time extras written by putEventExtras, and one lazily created
 * instance serves every caller.
 */
package com.velrizo.message.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.velrizo.R;
import com.velrizo.base.notification.AppNotificationManager;
import com.velrizo.base.notification.NotificationHandler;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.main.MainActivity;
import com.velrizo.main.WelcomeActivity;
import com.velrizo.message.broadcast.FriendOperationBroadcastReceiver;
import com.velrizo.message.broadcast.MessageOperationBroadcastReceiver;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.MessageEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarMessageNotificationManager implements NotificationHandler {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static CalendarMessageNotificationManager sInstance;

    @Override
    public int showMessage(Context context, MessageEntity messageEntity) {
        // Holds the id returned by the chosen builder. Types other than 0, 1, 10, 14 and 16 fall
        // through to default and get -1 without any notification.
        int id;
        switch (messageEntity.getType()) {
            // 请求加为联系人
            case 0: {
                id = buildContactRequestNotification(context, messageEntity);
                break;
            }
            /**
             * 被加入联系人
             */
            case 1: {
                id = buildContactAddedNotification(context, messageEntity);
                break;
            }
            case 14:
                id = buildEventCancelledNotification(context, messageEntity);
                break;
            case 16:
                id = buildEventUpdateNotification(context, messageEntity);
                break;
            case 10:
                id = buildEventInviteNotification(context, messageEntity);
                break;
            default:
                id = -1;
        }
        return id;
    }

    private int buildContactRequestNotification(Context context, MessageEntity messageEntity) {
        String senderName = messageEntity.getSenderName();
        // Declared final because the anonymous ActionHandler below captures it for the accept
        // action.
        final long senderId = messageEntity.getSenderId();
        String messageTitle = ResUtils.getString(R.string.app_name);
        String quittableMessage = senderName + "申请加你为联系人";
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("first_enter_page_index", 1);
        intent.putExtra("first_enter_message_page_index", 0);
        // The message id is passed as the notification's id. AppNotificationManager calls
        // createActions back with a notificationId and id, which the accept action uses to build
        // its PendingIntent.
        return AppNotificationManager.showNotificationWithActions(context, quittableMessage, messageTitle, messageEntity.getId(), quittableMessage, intent, new AppNotificationManager.ActionHandler() {
            @Override
            public NotificationCompat.Action[] createActions(Context context, PendingIntent contentIntent, int notificationId, long id) {
                return new NotificationCompat.Action[]{
                        createAcceptFriendAction(context, senderId, notificationId, id),
                };
            }
        });
    }

    /**
     * Uses the same text pattern and launch extras as the request notification but adds no action
     * buttons.
     */
    private int buildContactAddedNotification(Context context, MessageEntity messageEntity) {
        String senderName = messageEntity.getSenderName();
        String messageTitle = ResUtils.getString(R.string.app_name);
        String quittableMessage = senderName + "成为了您的联系人";
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("first_enter_page_index", 1);
        intent.putExtra("first_enter_message_page_index", 0);
        return AppNotificationManager.showNotificationWithoutHandlers(context, quittableMessage, messageTitle, messageEntity.getId(), quittableMessage, intent);
    }

    /**
     * Accepting goes to FriendOperationBroadcastReceiver as a broadcast, with the operation type
     * and the sender id as extras.
     */
    private NotificationCompat.Action createAcceptFriendAction(Context context, long senderId, int notificationId, long id) {
        Intent intent = new Intent(context, FriendOperationBroadcastReceiver.class);
        intent.putExtra("intent_key_notification_no_jump_type", FriendOperationBroadcastReceiver.OperationType.ACCEPT_FRIEND);
        intent.putExtra("intent_key_sender_id", senderId);
        // The string starts with its own prefix and ends with the notification id, so the event
        // actions below pass strings that differ from this one and from each other.
        PendingIntent pendingIntent = AppNotificationManager.createBroadcastIntent(context, intent, notificationId, "accept_friend:" + notificationId, id);
        return new NotificationCompat.Action(R.drawable.icon_done_in_notification, "接受", pendingIntent);
    }

    private int buildEventCancelledNotification(Context context, MessageEntity messageEntity) {
        JSONObject data = null;
        try {
            // Unlike update and invite, the event title comes from this message's own JSON payload
            // rather than from a CalendarManager lookup.
            data = new JSONObject(messageEntity.getData42());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A payload that fails to parse leaves data null, so no notification is shown and -1 is
        // returned like an unknown type.
        if (data == null) {
            return -1;
        }
        CalendarEventModel joinedEventModel = new CalendarEventModel(data);
        String senderName = messageEntity.getSenderName();
        String eventTitle = joinedEventModel.title;
        String messageTitle = ResUtils.getString(R.string.app_name);
        String quittableMessage = senderName + "取消了日程：" + eventTitle;
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("first_enter_page_index", 1);
        intent.putExtra("first_enter_message_page_index", 0);
        return AppNotificationManager.showNotificationWithoutHandlers(context, quittableMessage, messageTitle, messageEntity.getId(), quittableMessage, intent);
    }

    private int buildEventUpdateNotification(Context context, MessageEntity messageEntity) {
        String senderName = messageEntity.getSenderName();
        // Looked up through getEventTitle, so the event must still exist in CalendarManager.
        String eventTitle = getEventTitle(context, messageEntity);
        String messageTitle = ResUtils.getString(R.string.app_name);
        String quittableMessage = senderName + "更新了日程：" + eventTitle;
        Intent intent = new Intent(context, WelcomeActivity.class);
        // Unlike the contact and cancellation notifications, these launch extras carry a jump type
        // plus the event key instead of the page indexes.
        intent.putExtra("intent_key_notification_jump_type", MainActivity.NotificationJumpType.VIEW_INVITE_EVENT);
        putEventExtras(intent, messageEntity);
        return AppNotificationManager.showNotification(context, quittableMessage, messageTitle, messageEntity.getId(), quittableMessage, intent);
    }

    private String getEventTitle(Context context, MessageEntity messageEntity) {
        // The event is found by the uid in data1 and the original time in data2. If the lookup
        // returns null, reading title throws NullPointerException.
        CalendarEventModel joinedEventModel = CalendarManager.getInstance().getEventByKey(messageEntity.getData1(), messageEntity.getData2AsLong());
        return joinedEventModel.title;
    }

    /**
     * messageEntity is final because all three action builders in the anonymous handler use it.
     */
    public int buildEventInviteNotification(Context context, final MessageEntity messageEntity) {
        String senderName = messageEntity.getSenderName();
        String eventTitle = getEventTitle(context, messageEntity);
        String messageTitle = ResUtils.getString(R.string.app_name);
        String quittableMessage = String.format("%s邀请您加入日程：", senderName) + eventTitle;
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("intent_key_notification_jump_type", MainActivity.NotificationJumpType.VIEW_INVITE_EVENT);
        putEventExtras(intent, messageEntity);
        AppNotificationManager.ActionHandler actionHandler = new AppNotificationManager.ActionHandler() {
            @Override
            public NotificationCompat.Action[] createActions(Context context, PendingIntent contentIntent, int notificationId, long id) {
                return new NotificationCompat.Action[]{
                        createDeclineEventAction(context, messageEntity, notificationId, id),
                        createTentativeEventAction(context, messageEntity, notificationId, id),
                        createAcceptEventAction(context, messageEntity, notificationId, id),
                };
            }
        };
        return AppNotificationManager.showNotificationWithActions(context, quittableMessage, messageTitle, messageEntity.getId(), quittableMessage, intent, actionHandler);
    }

    //接收日程按钮
    private NotificationCompat.Action createAcceptEventAction(Context context, MessageEntity messageEntity, int notificationId, long id) {
        // Only accept opens an activity, through createActivityIntent. Tentative and decline send
        // broadcasts to MessageOperationBroadcastReceiver.
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("intent_key_notification_jump_type", MainActivity.NotificationJumpType.ACCEPT_INVITE_EVENT);
        putEventExtras(intent, messageEntity);
        PendingIntent pendingIntent = AppNotificationManager.createActivityIntent(context, intent, notificationId, "accept_event:" + notificationId, id);
        return new NotificationCompat.Action(0, "接受", pendingIntent);
    }

    //未定
    private NotificationCompat.Action createTentativeEventAction(Context context, MessageEntity messageEntity, int notificationId, long id) {
        // The operation type goes under the no-jump key, and the event key travels with it so the
        // receiver can find the event.
        Intent intent = new Intent(context, MessageOperationBroadcastReceiver.class);
        intent.putExtra("intent_key_notification_no_jump_type", MessageOperationBroadcastReceiver.OperationType.TENTATIVE);
        putEventExtras(intent, messageEntity);
        PendingIntent pendingIntent = AppNotificationManager.createBroadcastIntent(context, intent, notificationId, "tentative_event:" + notificationId, id);
        return new NotificationCompat.Action(0, "待定", pendingIntent);
    }

    //拒绝日程
    private NotificationCompat.Action createDeclineEventAction(Context context, MessageEntity messageEntity, int notificationId, long id) {
        Intent intent = new Intent(context, MessageOperationBroadcastReceiver.class);
        intent.putExtra("intent_key_notification_no_jump_type", MessageOperationBroadcastReceiver.OperationType.DECLINE);
        putEventExtras(intent, messageEntity);
        PendingIntent pendingIntent = AppNotificationManager.createBroadcastIntent(context, intent, notificationId, "decline_event:" + notificationId, id);
        return new NotificationCompat.Action(0, "拒绝", pendingIntent);
    }

    @NonNull
    public void putEventExtras(Intent intent, MessageEntity messageEntity) {
        String eventUid = messageEntity.getData1();
        long eventOriginalTime = messageEntity.getData2AsLong();
        intent.putExtra("intent_key_event_uid", eventUid);
        intent.putExtra("intent_key_event_original_time", eventOriginalTime);
    }

    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private CalendarMessageNotificationManager() {
    }

    public static CalendarMessageNotificationManager getInstance() {
        if (sInstance == null) {
            sInstance = new CalendarMessageNotificationManager();
        }
        return sInstance;
    }

}
