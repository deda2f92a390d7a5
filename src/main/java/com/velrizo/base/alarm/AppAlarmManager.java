/*
 * Schedules and cancels wall-clock wake-up alarms that broadcast to a given receiver. Each alarm
 * is identified by a string token used as both the intent action and its data URI. cancelAlarm
 * rebuilds the same intent and flags, so it matches the PendingIntent made by scheduleAlarm.
 */
package com.velrizo.base.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.TokenUtils;

public class AppAlarmManager {

    /**
     * 创建一个闹钟，并以令牌 {@code uri} 标识。
     *
     * @param context     ctx
     * @param cls         接收处理消息的Receiver
     * @param timeSeconds 触发时间（秒，墙上时间）
     * @param extra       传递参数
     * @param uri         令牌
     */
    @SuppressLint("NewApi")
    public static void scheduleAlarm(Context context, Class<? extends BroadcastReceiver> cls, long
            timeSeconds, Bundle extra, String uri) {

        Intent intent = new Intent(context, cls);
        intent.putExtras(extra);
        intent.setData(TokenUtils.buildPathUri(uri));
        // PendingIntent matching compares action, data and component but not extras. Different
        // tokens therefore give separate alarms, while the same token replaces the earlier alarm,
        // and FLAG_UPDATE_CURRENT puts in the new extras.
        intent.setAction(uri);

        // Request code 0 and the flags are the same here and in cancelAlarm, which lets the two
        // calls resolve to one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context. ALARM_SERVICE);

        if (BuildUtils.IS_KITKAT) {
            // Seconds become epoch milliseconds, e.g. 5 becomes 5000. setExact is used from KitKat
            // on, where plain set may be delayed so alarms can be batched.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeSeconds * 1000, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeSeconds * 1000, pendingIntent);
        }

    }

    public static void cancelAlarm(Context context, Class<? extends BroadcastReceiver> cls, String uri) {
        // No extras are added, since extras play no part in matching.
        Intent intent = new Intent(context, cls);
        intent.setData(TokenUtils.buildPathUri(uri));
        intent.setAction(uri);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context. ALARM_SERVICE);

        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            AppDebugLog.logAlarm("CANCEL NOT EXIST ALARM");
            CrashUtils.logExceptionWithMessage("取消闹钟出错", e);
        }

    }

}
