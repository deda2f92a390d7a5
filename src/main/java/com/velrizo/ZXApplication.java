/*
 * Sets up the process: onCreate stores the instance behind getAppContext and creates the image
 * loader, WeChat API and activity tracker, while initDatabase and initialize run later on demand
 * and complete at most once each, initialize always building the database first. A runnable
 * needing a foreground activity runs on the main thread at once if one is resumed; otherwise it
 * queues until the tracker sees the next resume.
 */
package com.velrizo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrizo.account.AccountManager;
import com.velrizo.base.appupdate.AppUpdateHelper;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.push.ThirdPartyPushManager;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.LocalCalendarAlarmManager;
import com.velrizo.db.EventStore;
import com.velrizo.db.LocalStore;
import com.velrizo.log.AppLogManager;
import com.velrizo.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：创建配置、数据库与底层核心，并在各入口（活动、广播、推送服务）需要时完成初始化。
 */
public class ZXApplication extends Application {

    /**
     * Null until onCreate runs, so getAppContext returns null before then.
     */
    private static ZXApplication instance;

    /** 微信接口，在 {@link #onCreate()} 中创建。 */
    public static IWXAPI wxApi;

    /** 数据库已建立（{@link #initDatabase()} 成功）。 */
    private volatile boolean dbCopySuccess;

    /** {@link #initialize()} 已完成。 */
    private volatile boolean initialized;

    /** 当前处于前台（resumed）的活动。 */
    private Activity resumedActivity;

    /** 等待有前台活动时再执行的任务。 */
    private final List<ActivityNeededRunnable> pendingActivityRunnables = new ArrayList<>();

    /**
     * 需要一个前台活动（例如弹出对话框）才能执行的任务。
     */
    public interface ActivityNeededRunnable {
        void onActivityReady(Activity activity);
    }

    public static ZXApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /** 主进程名，即应用包名。 */
    public static String getMainProcessName() {
        return instance.getPackageName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so the setup below, and Configuration lookups, can reach the
        // application context.
        instance = this;
        Configuration.getInstance();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        wxApi = WXAPIFactory.createWXAPI(this, null);
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /**
     * 建立底层核心的数据库。在后台线程调用（欢迎页的升级任务）；成功后 {@link #isDBCopySuccess()} 为 true。
     */
    public synchronized void initDatabase() {
        if (dbCopySuccess) {
            return;
        }
        AppDebugLog.logRecord("ZXApplication initDatabase() start");
        LocalStore.init(this);
        // Set only after LocalStore.init returns, so if it throws the flag stays false and the
        // next call tries again; synchronized keeps two threads from initialising at once.
        dbCopySuccess = true;
        AppDebugLog.logRecord("ZXApplication initDatabase() end");
    }

    public boolean isDBCopySuccess() {
        return dbCopySuccess;
    }

    /**
     * 完成应用其余的启动工作：把设备、版本、日志主机与登录状态交给核心，交给核心本地提醒的回调对象，
     * 让保存、删除的日程同步到服务器，加载日历频道，启动崩溃统计、推送与更新检查的网络监听。重复调用不做任何事。
     */
    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        // Runs first so the database exists before the steps below; it returns at once if it
        // already ran.
        initDatabase();
        AppLogManager.initNativeConfigs(this);
        AccountManager.refreshUserState(this);
        EventStore.setAlarmInterface(new LocalCalendarAlarmManager(this));
        SyncManager.install();
        CalendarHolder.init();
        CrashUtils.initCrashlytics(this);
        ThirdPartyPushManager.init();
        AppUpdateHelper.registerNetworkListener();
        // Set last, so a step that throws leaves it false and a later call runs every step again,
        // including those that had finished.
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 有前台活动时立即（在主线程）执行，否则等到下一个活动进入前台时执行。
     */
    public void runWhenActivityReady(final ActivityNeededRunnable runnable) {
        // Posting through runOnMainThread handles resumedActivity and the pending list on the same
        // thread as the lifecycle callbacks.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity is skipped, so the runnable waits for the next resumed one
                // instead.
                if (resumedActivity != null && !resumedActivity.isFinishing()) {
                    runnable.onActivityReady(resumedActivity);
                } else {
                    pendingActivityRunnables.add(runnable);
                }
            }
        });
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = activity;
            if (!pendingActivityRunnables.isEmpty()) {
                // Copying then clearing hands each queued runnable to this activity once, in the
                // order queued, and the loop never walks a list that a runnable might add to.
                List<ActivityNeededRunnable> runnables = new ArrayList<>(pendingActivityRunnables);
                pendingActivityRunnables.clear();
                for (ActivityNeededRunnable runnable : runnables) {
                    runnable.onActivityReady(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared only when the paused activity is the tracked one, so a pause arriving after
            // another activity resumed does not forget that one.
            if (resumedActivity == activity) {
                resumedActivity = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
