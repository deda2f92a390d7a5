/*
 * Fans each network-change broadcast out to listeners in a process-wide static list. Adding and
 * removing take the class lock, the same lock handleReceive uses to copy the list. Listeners are
 * called only once the application reports it is initialized; earlier broadcasts are dropped
 * without any callback.
 */
package com.velrizo.base.network;

import android.content.Context;
import android.content.Intent;

import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangedBroadcastReceiver extends BaseBroadcastReceiver {

    /**
     * Holds strong references until removeListener. Adding the same listener twice makes it run
     * twice per broadcast, and one remove drops only one entry.
     */
    private static List<NetworkChangedListener> listeners = new ArrayList<>();

    public static synchronized void addListener(NetworkChangedListener listener) {
        listeners.add(listener);
    }

    public static synchronized void removeListener(NetworkChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        if (ApplicationUtils.getZXApplication().isInitialized()) {
            // Connection state and network type are logged before any listener runs.
            AppDebugLog.reportCrash("doReceive() called with: " + "context = [" + context + "], intent = [" + intent + "]" + ", connected = [" + NetworkUtils.isNetworkConnected() + "], type = [" + NetworkUtils.getNetworkTypeName(ApplicationUtils.getAppContext()) + "]");
            // The loop runs over a copy taken under the class lock, so a listener may add or
            // remove listeners inside its callback.
            List<NetworkChangedListener> snapshot;
            synchronized (NetworkChangedBroadcastReceiver.class) {
                snapshot = new ArrayList<>(listeners);
            }
            for (NetworkChangedListener listener : snapshot) {
                listener.onNetworkChanged(context, intent);
            }
        }
    }
}
