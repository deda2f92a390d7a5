/*
 * Sends analytics records to the server as POST requests through ApiClient: app launches to
 * /log/launch, calendar events to /log/event and activity actions to /log/act. Public overloads
 * fill in defaults and funnel into one full-argument method per kind. That method posts first and
 * then, only when debugEnabled is set, writes a readable summary to logcat. Callbacks pass
 * straight through to ApiClient.post, and overloads without one pass null.
 */
package com.velrizo.log;

import android.text.TextUtils;
import android.util.Log;

import com.velrizo.http.ApiClient;
import com.velrizo.http.HttpCallback;
import com.velrizo.models.ActInstance;
import com.velrizo.models.LogRequest.ActLogType;
import com.velrizo.models.LogRequest.EventLogType;

public class LogManager {

    @SuppressWarnings("unused")
    private static final String TAG = "LogManager";

    /**
     * Static switch read on every call; when true, each launch, event and act call also writes a
     * summary to logcat under the tag LogManager.
     */
    public static boolean debugEnabled;

    public static void launch() {
        launch(null);
    }

    public static void launch(HttpCallback callback) {
        nativeLogLaunch(callback);

        if (debugEnabled) {
            Log.i("LogManager", "Launch");
        }
    }

    public static void logCalendarEvent(EventLogType type) {
        // Here -1 means there is no original time, and null means no uid or info; the full
        // overload leaves these out of the debug summary.
        logCalendarEvent(type, null, -1);
    }

    public static void logCalendarEvent(EventLogType type, String uid, long originalTime) {
        logCalendarEvent(type, uid, originalTime, null, null);
    }

    public static void logCalendarEvent(EventLogType type, String uid, long originalTime, String info) {
        logCalendarEvent(type, uid, originalTime, info, null);
    }

    public static void logCalendarEvent(EventLogType type, String uid, long originalTime, String info, HttpCallback callback) {
        // The post goes out regardless of debugEnabled and of whether uid, info or originalTime
        // hold their empty defaults.
        nativeLogCalendarEvent(type.getCode(), uid, originalTime, info, callback);

        if (debugEnabled) {
            StringBuilder sb = new StringBuilder("Event: ");
            sb.append(", type = [" + type + "]");
            if (!TextUtils.isEmpty(uid)) {
                sb.append(", uid = [" + uid + "]");
            }
            // Checks for the -1 default, so a real time of -1 would also be hidden from the
            // summary, though it is still posted.
            if (originalTime != -1) {
                sb.append(", originalTime = [" + originalTime + "]");
            }
            if (!TextUtils.isEmpty(info)) {
                sb.append(", info = [" + info + "]");
            }
            Log.i("LogManager", sb.toString());
        }
    }

    public static void logAct(ActLogType type, ActInstance actInstance) {
        // A null actInstance is dropped: nothing is posted and nothing is printed.
        if (actInstance != null) {
            logAct(type, actInstance.getActivityId(), actInstance.getPrice(), null, null);
        }
    }

    public static void logAct(ActLogType type, String info) {
        // The eventId of -1 is hidden from the debug summary. The price of 0 is not the -1
        // sentinel checked below, so the summary prints price = [0].
        logAct(type, -1, 0, info, null);
    }

    /**
     * @param type    AppLog类型
     * @param price   价格
     */
    public static void logAct(ActLogType type, long eventId, int price, String info, HttpCallback callback) {
        nativeLogAct(type.getCode(), eventId, price, info, callback);

        if (debugEnabled) {
            StringBuilder sb = new StringBuilder("Activity: ");
            sb.append(", type = [" + type + "]");
            if (eventId != -1) {
                sb.append(", activityId = [" + eventId + "]");
            }
            if (price != -1) {
                sb.append(", price = [" + price + "]");
            }
            if (!TextUtils.isEmpty(info)) {
                sb.append(", info = [" + info + "]");
            }
            Log.i("LogManager", sb.toString());
        }
    }

    private static void nativeLogLaunch(HttpCallback callback) {
        ApiClient.post("/log/launch", ApiClient.params(), callback);
    }

    private static void nativeLogCalendarEvent(int type, String uid, long originalTime, String info, HttpCallback callback) {
        // uid and info go into the params as given, even when null or empty; the emptiness checks
        // above only shape the debug summary.
        ApiClient.post("/log/event", ApiClient.params("type", type, "uid", uid, "original_time", originalTime, "info", info), callback);
    }

    private static void nativeLogAct(int type, long activityId, int price, String info, HttpCallback callback) {
        ApiClient.post("/log/act", ApiClient.params("type", type, "activity_id", activityId, "price", price, "info", info), callback);
    }
}
