/*
 * Runs the background push connection as a sticky Android service. Callers send intents with
 * start, stop, error or restart actions through the static helpers, and onStartCommand routes them
 * to connect, disconnect, retryIfDisconnected or reconnect. The started flag is kept both in a
 * static field and in shared preferences, so a service rebuilt after its process dies resumes the
 * connection from onCreate. Each connect attempt runs on a DBAsyncTask. A failed attempt sends an
 * error intent, which arms an alarm that sends a restart intent ten seconds later, and network
 * changes either reconnect or drop the client.
 */
package com.velrizo.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.calendar.utils.DBAsyncTask;

public class PushService extends Service {

    /** Logging tag */
    static public final String TAG = "PushService";

    /** Intent actions */
    static protected final String ACTION_START = "com.velrizo.push.start";
    static protected final String ACTION_STOP = "com.velrizo.push.stop";
    static protected final String ACTION_ERROR = "com.velrizo.push.error";
    /**
     * The restart action is the one carried by the retry alarm; cancelRetry must build the same
     * intent to cancel it.
     */
    static protected final String ACTION_RESTART = "com.velrizo.push.restart";

    /** Preferences */
    static protected SharedPreferences prefs = null;

    /** Reconnection variables */
    static protected final long RETRY_INTERVAL = 10000;
    static protected final long HEARTBEAT_INTERVAL = 30 * 60 * 1000;
    static private final String KEY_IS_STARTED = "PushServiceIsStarted";

    /** Connection started */
    static protected boolean started = false;

    /** Reference to push client */
    private PushClient client = null;

    /** Flag indicating whether a retry is scheduled */
    private boolean retryScheduled = false;

    /** Receives network connectivity changes */
    protected BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts until the application is initialized; a missing active network
            // counts as disconnected.
            if (isEnabled()) {
                ConnectivityManager cm = getConnectivityManager();
                NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                boolean connected = (activeNetInfo != null && activeNetInfo.isConnected());
                Log.i(TAG, "Connecting changed: connected=" + connected);
                onNetworkChanged(connected);
            }
        }
    };

    /**
     * Start service intent
     *
     * @param ctx context
     */
    static public void startPushService(Context ctx) {
        Intent intent = new Intent(ctx, PushService.class);
        intent.setAction(PushService.ACTION_START);
        ctx.startService(intent);
    }

    /**
     * Stop service intent
     *
     * @param ctx context
     */
    static public void stopPushService(Context ctx) {
        Intent intent = new Intent(ctx, PushService.class);
        intent.setAction(PushService.ACTION_STOP);
        // Stopping also goes through startService, so the request is handled by onStartCommand
        // rather than by stopping the service.
        ctx.startService(intent);
    }

    /**
     * Error intent
     *
     * @param ctx context
     */
    static public void reportError(Context ctx) {
        Intent intent = new Intent(ctx, PushService.class);
        intent.setAction(PushService.ACTION_ERROR);
        ctx.startService(intent);
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "Service create");
        super.onCreate();
        // prefs is static and is set only here, so isStartedPref and setStarted need a service
        // instance to have been created first.
        if (prefs == null) {
            prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        }

        if (isEnabled()) {
            scheduleStart();
        } else {
            // When the application is not initialized yet, initialization runs off the main thread
            // and the start check follows in onPostExecute.
            new DBAsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    ApplicationUtils.getZXApplication().initialize();
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    scheduleStart();
                }
            }.execute();
        }
    }

    private void scheduleStart() {
        startIfEnabled();
    }

    /**
     * Get push client
     *
     * @return client
     */
    public PushClient getClient() {
        if (client == null) {
            client = new PushClient(this);
        }
        return client;
    }

    /**
     * Get connectivity manager
     *
     * @return connectivity manager
     */
    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Start if enabled
     */
    protected void startIfEnabled() {
        // Uses the persisted flag. A fresh process starts with started false in memory, so connect
        // is not blocked when the preference says the connection was on.
        if (isStartedPref()) {
            connect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Log
        Log.i(TAG, "Service started with intent=" + intent);

        // Handle start
        super.onStartCommand(intent, flags, startId);
        // A sticky restart delivers a null intent; in that case nothing is dispatched here, and
        // the connection resumes from onCreate instead.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(PushService.ACTION_STOP)) {
                disconnect();
            } else if (intent.getAction().equals(PushService.ACTION_START)) {
                connect();
            } else if (intent.getAction().equals(PushService.ACTION_ERROR)) {
                retryIfDisconnected();
            } else if (intent.getAction().equals(PushService.ACTION_RESTART)) {
                reconnect();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Service destroyed (started=" + started + ")");

        // Stop if started
        if (started) {
            disconnect();
        }
    }

    /**
     * Check if service is started
     *
     * @return true if started previously
     */
    public static boolean isStartedPref() {
        return prefs.getBoolean(KEY_IS_STARTED, false);
    }

    /**
     * Save started flag
     *
     * @param started started flag
     */
    static protected void setStarted(boolean started) {
        // commit writes synchronously, so the preference is stored before the static flag changes.
        prefs.edit().putBoolean(KEY_IS_STARTED, started).commit();
        PushService.started = started;
    }

    /**
     * Network connection changed
     *
     * @param connected indicates whether device has a data connection
     */
    protected void onNetworkChanged(boolean connected) {
        // Losing the network only drops the client. started, the receiver and any alarm stay as
        // they are, so regaining the network reconnects through reconnect.
        if (connected) {
            reconnect();
        } else {
            // 断网时断开客户端连接
            getClient().disconnect();
        }
    }

    /**
     * Connect client
     */
    protected synchronized void connect() {
        // Check if already started
        if (started) {
            // Guards against a second receiver registration and a second connection while already
            // started.
            Log.w(TAG, "Attempt to start connection that is already active");
            return;
        }

        // Set started
        setStarted(true);

        // Register network receiver
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Perform connect
        connectAsync();
    }

    /**
     * 断开连接
     */
    protected synchronized void disconnect() {
        // Check if started
        if (!started) {
            Log.w(TAG, "Attempt to stop connection not active.");
            return;
        }

        // Before initialization completes, this branch is skipped, so started, the receiver and
        // the client are left unchanged.
        if (isEnabled()) {
            // Set started
            setStarted(false);

            // Unregister receiver
            unregisterReceiver(networkReceiver);

            // Cancel intents
            cancelRetry();

            // Stop client
            getClient().disconnect();
        }
    }

    /**
     * Check if enabled
     *
     * @return true if application initialization has completed
     */
    private static boolean isEnabled() {
        return ApplicationUtils.getZXApplication().isInitialized();
    }

    /**
     * Retry connection if disconnected
     */
    protected synchronized void retryIfDisconnected() {
        // Skipped when stopped, when an alarm is already pending, or when there is no network; in
        // that last case the network receiver handles the later reconnect.
        if (!started || retryScheduled || !isNetworkConnected()) {
            return;
        }

        // Schedule retry
        scheduleRetryAt(System.currentTimeMillis());
    }

    /**
     * Schedule retry one retry interval from now
     *
     * @param at requested time (not used, the retry is scheduled from the current time)
     */
    protected void scheduleRetryAt(long at) {
        // Schedule retry flag
        retryScheduled = true;

        // Get current time
        long now = System.currentTimeMillis();

        // Schedule reconnect intent
        long interval = RETRY_INTERVAL;
        // With now = 1,000,000 ms the restart alarm is set for 1,010,000 ms, and RTC_WAKEUP lets
        // it wake the device.
        Log.i(TAG, "Rescheduling connection in " + interval + "ms.");
        prefs.edit().putLong("retryInterval", interval).commit();
        Intent intent = new Intent();
        intent.setClass(this, PushService.class);
        intent.setAction(PushService.ACTION_RESTART);
        // Request code 0 with the same class and action means scheduling again replaces the
        // earlier alarm, and cancelRetry finds the same PendingIntent.
        PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, now + interval, pending);
    }

    /**
     * Cancel retry
     */
    protected void cancelRetry() {
        // Cancel retry intent
        Intent intent = new Intent();
        // This intent must match the one in scheduleRetryAt exactly for the alarm to be cancelled.
        intent.setClass(this, PushService.class);
        intent.setAction(PushService.ACTION_RESTART);
        PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pending);

        // Clear scheduled
        retryScheduled = false;
    }

    /**
     * Reconnect
     */
    protected void reconnect() {
        // Check if enabled
        if (!isEnabled()) {
            return;
        }

        // Clear flag
        retryScheduled = false;

        // Perform connect
        if (started) {
            // Only a started service reconnects; retryScheduled was already cleared above so that
            // a failure of this attempt can arm a new alarm.
            Log.i(TAG, "Reconnecting...");
            connectAsync();
        }
    }

    /**
     * Perform connection
     */
    private void connectAsync() {
        // Both initialize and getClient().connect() are called on the background thread on every
        // attempt, including attempts started from the main thread.
        new DBAsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                ApplicationUtils.getZXApplication().initialize();
                Log.i(TAG, "Connecting...");
                boolean connected = getClient().connect();
                Log.i(TAG, "Connect result " + connected);

                if (!connected) {
                    // A false result sends ACTION_ERROR, which leads to retryIfDisconnected and
                    // another try ten seconds later while started and online, so failures repeat
                    // this cycle.
                    reportError(PushService.this);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Check if network connected
     *
     * @return true if network connection exists
     */
    protected boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo = getConnectivityManager().getActiveNetworkInfo();
        return (activeNetworkInfo == null) ? false : activeNetworkInfo.isConnected();
    }

    public static boolean isStarted() {
        // This is the in-memory flag only; isStartedPref reads the persisted one, which can differ
        // in a new process.
        return started;
    }
}
