/*
 * Routes debug messages to logcat through one gate, isDebugEnabled, which every categorized method
 * reaches via logDebugTagged, so release builds emit nothing for them. The categorized methods
 * pass a fixed category name, and a few also put threadPrefix before the message so the calling
 * thread's name appears in the line. logCrashlytics is the only method that skips the gate and
 * records its message in every build.
 */
package com.velrizo.debug;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.velrizo.base.utils.BuildUtils;

/**
 * Static logging helpers. The tagged methods write to logcat under "Debug:<tag>" only when
 * BuildUtils.isDebugBuild() is true. Methods with empty bodies drop their message in every build.
 */
public class DebugLog {
    /**
     * Uses the bare tag "Debug" with no category suffix, so its lines are filtered apart from the
     * "Debug:<tag>" ones.
     */
    public static void logDebug(String msg) {
        if(isDebugEnabled()) {
            Log.d("Debug", msg);
        }
    }

    public static void logDebugTagged(String tag, String msg) {
        if(isDebugEnabled()){
            Log.d("Debug:"+tag, msg);
        }
    }

    private static boolean isDebugEnabled(){
        return BuildUtils.isDebugBuild();
    }
    /**
     * Builds a prefix such as "thread = [main]: " from the current thread's name; logAlarm,
     * logFileFeed and logActivityLifecycle put it before the message.
     */
    private static String threadPrefix(){
        return "thread = ["+Thread.currentThread().getName() +"]: ";
    }

    public static void logVerbose(String msg){
    }

    public static void logInfo(String msg) {
    }

    public static void logWarning(String msg) {
    }

    public static void logError(String msg) {
    }

    public static void logAlarm(String msg) {
        logDebugTagged("Alarm", threadPrefix() + msg);
    }

    public static void logNotice(String msg) {
    }

    public static void logGetui(String msg){
        logDebugTagged("Getui", msg);
    }

    public static void logTrace(String msg) {
    }

    public static void logSync(String msg) {
    }

    public static void logNetwork(String msg) {
    }

    public static void logOverScroll(String msg) {
        logDebugTagged("OverScrollCurve", msg);
    }

    public static void logCache(String msg){
    }

    public static void logFeedMedia(String msg){
        logDebugTagged("FeedMultimedia", msg);
    }

    public static void logStatistic(String msg){
        logDebugTagged("StatisticLog", msg);
    }

    public static void logPerformance(String msg){
    }

    public static void logDetailHeight(String msg) {
        logDebugTagged("DetailContentHeight", msg);
    }

    public static void logLayout(String msg) {
    }

    public static void logState(String msg){
    }

    public static void logFlow(String msg) {
    }

    /**
     * msg must be non-null, because toString is called before the debug check and so runs in every
     * build; the same holds for the other Object overloads below.
     */
    public static void logLocalContact(Object msg) {
        logDebugTagged("LocalContactNeverEnd", msg.toString());
    }

    public static void logWebView(Object msg) {
        logDebugTagged("WebView", msg.toString());
    }

    public static void logFileFeed(Object msg) {
        logDebugTagged("FileFeed", threadPrefix() + msg.toString());
    }

    public static void logActivityLifecycle(Object msg){
        logDebugTagged("ActivityLifecycle", threadPrefix() + msg.toString());
    }

    public static void logObject(Object msg) {
    }

    public static void logUpload(String msg) {
    }

    public static void logEventAudio(String msg) {
        logDebugTagged("EventAudio",msg);
    }

    public static void logWakeup(String msg) {
    }

    public static void logMd5(String msg) {
        logDebugTagged("MD5",msg);
    }

    /**
     * Not gated by isDebugEnabled, so the message reaches Crashlytics in release builds too.
     */
    public static void logCrashlytics(String msg){
        Crashlytics.log(msg);
    }

    public static void logMisc(String msg){
    }

    public static void logSmsReminder(String msg){
        logDebugTagged("SMSReminderSetting",msg);
    }

    public static void logMessagesFold(String msg){
        logDebugTagged("MessagesFold",msg);
    }

    public static void logCalendar(String msg) {
    }

    public static void logChangePhone(String msg){
        logDebugTagged("ChangePhone",msg);

    }

    public static void logClipboard(String msg) {
        logDebugTagged("ClipboardEvent",msg);
    }
}
