/*
 * Central logging facade. The tagged methods prefix "Debug:" to a topic tag and delegate to
 * logDebugTagged, while the empty-bodied methods discard their message. Because isDebugEnabled
 * returns false, no Log.d call is ever reached. reportCrash is the only method that always
 * forwards its message, to CrashUtils.logMessage.
 */
package com.velrizo.base.debug;

import android.util.Log;

import com.velrizo.base.utils.CrashUtils;

public class AppDebugLog {

    /**
     * Writes under the fixed tag "Debug" only when debug output is enabled.
     */
    public static void logDebug(String msg) {
        if (AppDebugLog.isDebugEnabled()) {
            Log.d("Debug", msg);
        }
    }

    /**
     * All tagged loggers go through here. For example, logAlarm("x") would produce tag
     * "Debug:Alarm" with the thread prefix before "x".
     */
    public static void logDebugTagged(String tag, String msg) {
        if (AppDebugLog.isDebugEnabled()) {
            Log.d("Debug:" + tag, msg);
        }
    }

    /**
     * The single switch for all Log.d output in this class. Changing it enables every tagged
     * logger at once.
     */
    private static boolean isDebugEnabled() {
        return false;
    }

    /**
     * Evaluated by the caller before the enabled check, so the thread name is read even when
     * nothing is logged.
     */
    private static String currentThreadPrefix() {
        return "thread = [" + Thread.currentThread().getName() + "]: ";
    }

    public static void logMonthView(String msg) {
        AppDebugLog.logDebugTagged("MonthView", msg);
    }

    /**
     * Intentionally empty. Messages passed here and to the other empty methods are never recorded
     * anywhere.
     */
    public static void logTrace(String msg) {
    }

    public static void logInfo(String msg) {
    }

    public static void logWarning(String msg) {
    }

    public static void logAlarm(String msg) {
        AppDebugLog.logDebugTagged("Alarm", currentThreadPrefix() + msg);
    }

    public static void logStep(String msg) {
    }

    public static void logGetuiPush(String msg) {

        AppDebugLog.logDebugTagged("Getui", msg);
    }

    public static void logState(String msg) {
    }

    public static void logEvent(String msg) {
    }

    public static void logFlow(String msg) {
    }

    public static void logOverScrollCurve(String msg) {
        AppDebugLog.logDebugTagged("OverScrollCurve", msg);
    }

    public static void logProgress(String msg) {
    }

    public static void logFeedMultimedia(String msg) {
        AppDebugLog.logDebugTagged("FeedMultimedia", msg);
    }

    public static void logStatistic(String msg) {
        AppDebugLog.logDebugTagged("StatisticLog", msg);
    }

    public static void logNotice(String msg) {
    }

    public static void logDetailContentHeight(String msg) {
        AppDebugLog.logDebugTagged("DetailContentHeight", msg);
    }

    public static void logSnapshot(String msg) {
    }

    public static void logStatus(String msg) {
    }

    public static void logTiming(String msg) {
    }

    /**
     * msg.toString() is evaluated before the enabled check, so a null msg throws
     * NullPointerException even though nothing would be logged. The same holds for the other
     * Object-taking methods that call toString.
     */
    public static void logLocalContactNeverEnd(Object msg) {
        AppDebugLog.logDebugTagged("LocalContactNeverEnd", msg.toString());
    }

    public static void logWebView(Object msg) {
        AppDebugLog.logDebugTagged("WebView", msg.toString());
    }

    public static void logFileFeed(Object msg) {
        AppDebugLog.logDebugTagged("FileFeed", currentThreadPrefix() + msg.toString());
    }

    public static void logActivityLifecycle(Object msg) {
        AppDebugLog.logDebugTagged("ActivityLifecycle", currentThreadPrefix() + msg.toString());
    }

    public static void logObjectQuiet(Object msg) {
    }

    public static void logEditLocation(Object msg) {
        AppDebugLog.logDebugTagged("EditLocation", msg.toString());
    }

    public static void logMarker(String msg) {
    }

    public static void logEventAudio(String msg) {
        AppDebugLog.logDebugTagged("EventAudio", msg);
    }

    public static void logCounter(String msg) {
    }

    public static void logMd5(String msg) {
        AppDebugLog.logDebugTagged("MD5", msg);
    }

    /**
     * Unaffected by isDebugEnabled. The message always reaches CrashUtils.
     */
    public static void reportCrash(String msg) {
        CrashUtils.logMessage(msg);
    }

    public static void logDetail(String msg) {
    }

    public static void logSmsReminderSetting(String msg) {
        AppDebugLog.logDebugTagged("SMSReminderSetting", msg);
    }

    public static void logMessagesFold(String msg) {
        AppDebugLog.logDebugTagged("MessagesFold", msg);
    }

    public static void logRecord(String msg) {
    }

    public static void logChangePhone(String msg) {
        AppDebugLog.logDebugTagged("ChangePhone", msg);
    }

    public static void logClipboardEvent(String msg) {
        AppDebugLog.logDebugTagged("ClipboardEvent", msg);
    }

    public static void logHint(String msg) {
    }

    public static void logSummary(String msg) {
    }

    public static void logSharedCalendar(String msg) {
        AppDebugLog.logDebugTagged("SharedCalendar", msg);
    }
}
