// Stand-in for com.igexin.sdk.PushManager (Getui push SDK, not served by Maven Central; a hosted push
// service). Plain stand-in: keeps the started/stopped state and the feedback sent; no push host is
// contacted, so no client id or payload ever arrives by itself.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    private boolean started;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        started = true;
    }

    public synchronized void stopService(Context context) {
        started = false;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return started;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.i(TAG, "feedback task=" + taskId + " message=" + messageId + " action=" + actionId);
        return started;
    }
}
