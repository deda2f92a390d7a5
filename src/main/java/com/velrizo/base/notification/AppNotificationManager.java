/*
 * Posts and cancels the app's system notifications. Each show variant funnels into
 * showNotificationFull, which takes a fresh id from a counter persisted in preferences and wraps
 * the caller's Intent into a content PendingIntent. It then adds buttons from an ActionHandler and
 * sound and vibration from a SoundAndVibrateHandler, posts under that id and returns it. The id
 * and messageId travel in intent extras, so a receiver can pass them to
 * cancelNotificationAndMessage.
 */
package com.velrizo.base.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.velrizo.R;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.TokenUtils;
import com.velrizo.base.utils.UnitUtils;

public class AppNotificationManager {
    /**
     * Stores the last id handed out, rewritten on every nextNotificationId call.
     */
    private static final String NEXT_NOTIFICATION_ID_KEY = "next_notification_id";
    /**
     * Used when nothing is stored; the counter is incremented before use, so the first id issued
     * is 1001.
     */
    private static final int DEFAULT_NOTIFICATION_ID = 1000;


    public static int showNotification(Context context, String ticker, String title,
                                       long messageId, String text,
                                       Intent intent) {
        return showNotificationFull(context, ticker, title, messageId, text, intent,
                defaultActionHandler, null);
    }

    /**
     * Used whenever the sound handler is null. Vibration starts after a 0 ms delay: 200 ms on, 100
     * ms off, 200 ms on.
     */
    private static final SoundAndVibrateHandler defaultSoundHandler = new SoundAndVibrateHandler() {
        @Override
        public void applySoundAndVibrate(NotificationCompat.Builder builder) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setVibrate(new long[] {0L, 200L, 100L, 200L});
        }
    };

    /**
     * messageId -1 means cancelling never touches stored push messages; vibration is two 1000 ms
     * pulses with 1000 ms gaps.
     */
    public static int showAlarmNotification(Context context, String ticker, String title,
                                           String text,
                                           Intent intent) {
        return showNotificationFull(context, ticker, title, -1L, text, intent,
                defaultActionHandler, new SoundAndVibrateHandler() {
                    @Override
                    public void applySoundAndVibrate(NotificationCompat.Builder builder) {
                        builder.setSound(ResUtils.getResourceUri(
                                R.raw.alarm_clock1_3_times_duration))
                                .setVibrate(new long[] {0L, 1000L, 1000L, 1000L, 1000L});
                    }
                });
    }

    /**
     * No buttons, but not silent: a null sound handler still falls back to the default tone.
     */
    public static int showNotificationWithoutHandlers(Context context, String ticker, String title,
                                                      long messageId, String text,
                                                      Intent intent) {
        return showNotificationFull(context, ticker, title, messageId, text, intent,
                null, null);
    }

    public static int showNotificationWithActions(Context context, String ticker, String title,
                                                  long messageId, String text,
                                                  Intent intent, ActionHandler actionHandler) {
        return showNotificationFull(context, ticker, title, messageId, text, intent,
                actionHandler, null);
    }

    public static int showNotificationFull(Context context, String ticker, String title,
                                            long messageId, String text,
                                            Intent intent, ActionHandler actionHandler,
                                            SoundAndVibrateHandler soundHandler) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Taken first so the content intent, the action intents and notify all carry the same id.
        int notifycationId = nextNotificationId();
        // The path makes each content intent's data unique; for example, id 1001 gives
        // content_click:1001.
        PendingIntent contentIntent = createActivityIntent(context, intent, notifycationId,
                "content_click:" + notifycationId, messageId);

        Bitmap bitmap;
        if (BuildUtils.IS_LOLLIPOP) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = UnitUtils.dipToPx(8.0);
            options.outHeight = UnitUtils.dipToPx(8.0);
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher, options);
        }

        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context)
                .setTicker(ticker);

        notBuilder.setSmallIcon(R.drawable.notification)
                .setColor(ResUtils.getColor(R.color.event_type_blue));
        notBuilder.setLargeIcon(bitmap)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true);

        // A null array and null entries are skipped.
        if (actionHandler != null) {
            NotificationCompat.Action[] actions = actionHandler.createActions(context, contentIntent, notifycationId, messageId);
            if (actions != null) {
                for (NotificationCompat.Action action : actions) {
                    if (action != null) {
                        notBuilder.addAction(action);
                    }
                }
            }
        }
        notBuilder.setContentIntent(contentIntent)
                .setWhen(0)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        if (soundHandler != null) {
            soundHandler.applySoundAndVibrate(notBuilder);
        } else {
            defaultSoundHandler.applySoundAndVibrate(notBuilder);
        }
        notBuilder.setLights(0xFF00FF00, 3000, 3000);

        mNotificationManager.notify(notifycationId, notBuilder.build());
        return notifycationId;
    }

    private interface SoundAndVibrateHandler {
        void applySoundAndVibrate(NotificationCompat.Builder builder);
    }

    public interface ActionHandler {
        /**
         *
         * @param context
         * @param contentIntent 默认的内容Intent，点击任意的Action都会打开这个contentIntent
         * @param notificationId
         * @param messageId
         * @return
         */
        NotificationCompat.Action[] createActions(Context context, PendingIntent contentIntent, int notificationId, long messageId);
    }

    /**
     * The first button sends a dismiss broadcast with both ids; the second reuses the content
     * intent.
     */
    private static ActionHandler defaultActionHandler = new ActionHandler() {
        @Override
        public NotificationCompat.Action[] createActions(Context context, PendingIntent contentIntent, int notificationId, long messageId) {
            return new NotificationCompat.Action[]{
                    new NotificationCompat.Action(R.drawable.icon_done_in_notification,
                            "知道了", DismissNotificationPendingIntent.createPendingIntent(notificationId, messageId, context.getApplicationContext())),
                    new NotificationCompat.Action(R.drawable.icon_see,
                            "查看", contentIntent)
            };
        }
    };

    /**
     * Changes the caller's Intent in place. PendingIntents are matched without their extras, so
     * with request code 0 and flag 0 a second notification would get the first one's PendingIntent
     * and extras. The per-notification data keeps them apart.
     */
    public static PendingIntent createActivityIntent(Context context, Intent intent, int notificationId, String path, long pushId) {
        intent.putExtra("intent_key_need_cancel_notification_id", notificationId);
        intent.putExtra("intent_key_cancel_message_id", pushId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(TokenUtils.buildPathUri(path));//trick 避免PendingIntent被过滤
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Same extras and unique data as createActivityIntent, but for a broadcast and without
     * activity flags.
     */
    public static PendingIntent createBroadcastIntent(Context context, Intent intent, int notificationId, String path, long pushId) {
        intent.putExtra("intent_key_need_cancel_notification_id", notificationId);
        intent.putExtra("intent_key_cancel_message_id", pushId);
        intent.setData(TokenUtils.buildPathUri(path));//trick 避免PendingIntent被过滤
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }



    /**
     * -1 means not yet read from preferences in this process.
     */
    private static int persistentId = -1;

    /**
     * Synchronized so concurrent posts never share an id. With nothing stored it reads 1000,
     * stores and returns 1001; the next call skips the read and returns 1002.
     */
    private static synchronized int nextNotificationId() {
        if (persistentId == -1) {
            persistentId = SharedPreferencesManager.getAlarmAndNotificationPreferences().getInt(
                    NEXT_NOTIFICATION_ID_KEY, DEFAULT_NOTIFICATION_ID);
        }
        // Persisting each step lets a restarted process continue instead of reusing ids still on
        // screen.
        SharedPreferencesManager.getAlarmAndNotificationPreferences().putInt(
                NEXT_NOTIFICATION_ID_KEY, ++persistentId);

        AppDebugLog.logAlarm("getPersistantIncToken() called with: " + "result = [" + persistentId + "]");
        return persistentId;
    }

    @NonNull
    public static String getAppName() {
        return ResUtils.getString(R.string.app_name);
    }

    public static void cancelNotification(Context context, int notificationId) {
        cancelNotificationAndMessage(context, notificationId, -1L);
    }

    /**
     * Either id may be -1 to skip that half; a push message is keyed by its id as a decimal
     * string, for example 42 under "42".
     */
    public static void cancelNotificationAndMessage(Context context, int notificationId, long messageId) {
        if (notificationId != -1) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notificationId);
        }
        if (messageId != -1L) {
            SharedPreferencesManager.getPushMessagePreferences().remove(String.valueOf(messageId));
        }
    }

    /**
     * Stored push messages are left in place.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }
}
