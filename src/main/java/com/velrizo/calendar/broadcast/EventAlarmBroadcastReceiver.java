/*
 * Handles a fired event alarm by showing a notification. A wake lock is taken first, then the
 * title and event id are read from the intent extras. buildAlarmText turns the begin, end, minutes
 * and is_allday extras into a relative time line. The notification opens WelcomeActivity with a
 * local-event jump type and the event id, and the wake lock is released last.
 */
package com.velrizo.calendar.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.velrizo.base.alarm.WakeLocker;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.notification.AppNotificationManager;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.main.MainActivity;
import com.velrizo.main.WelcomeActivity;
import com.velrizo.utils.ZXDate;

public class EventAlarmBroadcastReceiver extends BaseBroadcastReceiver {

    private static final String TAG = "EventAlarmBcReceiver";

    /**
     * 收到事件提醒时显示通知
     */
    @Override
    public void handleReceive(Context context, Intent intent) {

        // The wake lock is taken before any work and released only after the notification is
        // posted.
        WakeLocker.acquireWakeLock(context);
        AppDebugLog.logAlarm( "接收到一条Alarm，intent.getExtras()" + intent.getExtras());
        String title = intent.getStringExtra("title");
        // When the extra is absent, -1 is forwarded unchanged into the notification intent.
        long eventId = intent.getLongExtra("event_id", -1);
        AppDebugLog.logAlarm("onReceive() called with: eventId = [" + eventId + "]");

        String timeStr = buildAlarmText(context, intent);

        // These extras tell the launch path to jump to the local event with this id.
        Intent notificationIntent = new Intent(context, WelcomeActivity.class);
        notificationIntent.putExtra("intent_key_notification_jump_type",  MainActivity.NotificationJumpType.LOCAL_EVENT);
        notificationIntent.putExtra("intent_key_event_id", eventId);
        AppNotificationManager.showAlarmNotification(context, String.format("%s:%s", "日程提醒", title), title, timeStr, notificationIntent);

        WakeLocker.releaseWakeLock();

    }

    @NonNull
    private String buildAlarmText(Context context, Intent intent) {
        long begin = intent.getLongExtra("begin", -1);
        long end = intent.getLongExtra("end", -1);
        int benchmarkMinutes = intent.getIntExtra("minutes", -1);
        // Despite its name, this is the all-day flag: is_allday must be greater than 0, and a
        // missing extra (-1) counts as not all-day.
        boolean localEventListShouldRefresh = intent.getIntExtra("is_allday", -1) > 0;

        ZXDate beginDate = new ZXDate(begin);
        ZXDate endDate = new ZXDate(end);
        ZXDate today = new ZXDate();

        AppDebugLog.logAlarm( "onReceive() called with: context = [" + context + "], today = [" + today + "]");
        AppDebugLog.logAlarm( "onReceive() called with: context = [" + context + "], beginDate = [" + beginDate + "]");
        AppDebugLog.logAlarm( "onReceive() called with: context = [" + context + "], endDate = [" + endDate + "]");
        // The begin/end range is formatted relative to now, and the all-day flag is passed so the
        // formatter can treat it differently.
        StringBuilder timeStrBuilder = StringUtils.formatRelativeDateRange(beginDate, endDate, localEventListShouldRefresh);

        // An offset of 0 means the reminder fires at the start, so a "starting soon" suffix is
        // added instead of a countdown.
        if (benchmarkMinutes == 0) {
            timeStrBuilder.append("（即将开始）");
        } else {
            String appendix;
            if (localEventListShouldRefresh){
                // For all-day events, only offsets 900 and 960 add tomorrow's date in dot style;
                // every other offset adds nothing.
                switch(benchmarkMinutes){
                    case 900:
                    case 960: {
                        String dateStr = StringUtils.formatFullDate(System.currentTimeMillis() + UnitUtils.daysToMillis(1), StringUtils.FormatStyle.DOT);
                        appendix = String.format(" （%s）", dateStr);
                        break;
                    }
                    default:
                        appendix = "";
                        break;
                }
            }
            else {
                // For timed events, minutes become seconds for formatDuration, so 15 becomes 900;
                // the 60L keeps the product a long.
                appendix = String.format( "（%s后开始）", StringUtils.formatDuration(benchmarkMinutes*60L));
            }
            timeStrBuilder.append(appendix);
        }

        AppDebugLog.logAlarm( "onReceive() called with: context = [" + context + "], timeStr = [" + timeStrBuilder.toString() + "]");


        return timeStrBuilder.toString();
    }
}
