/*
 * Copies the device id, a fixed version string, the source name and the log server host into the
 * static Config holder. Before copying, it prints each value through AppDebugLog. DeviceUtils
 * supplies the unique id from the given Context, and the Configuration singleton supplies the log
 * host, which is read twice: once for the log line and once for Config.
 */
package com.velrizo.log;

import android.content.Context;

import com.velrizo.Config;
import com.velrizo.Configuration;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.DeviceUtils;

public class AppLogManager {

    @SuppressWarnings("unused")
    private static final String TAG = "AppLogManager";

    public static void initNativeConfigs(Context context) {
        AppDebugLog.logStatistic("initNativeConfigs() called with: DeviceUtils.getDeviceId(this) = [" + DeviceUtils.getUniqueId(context) + "]");
        // The printed expression text is only a label; the value shown and the value stored below
        // are both the literal 2.8.3(62).
        AppDebugLog.logStatistic("initNativeConfigs() called with: BuildConfig.VERSION_NAME + \"(\" + BuildConfig.VERSION_CODE + \")\" = [2.8.3(62)]");
        AppDebugLog.logStatistic("initNativeConfigs() called with: Source = [Android]");
        AppDebugLog.logStatistic("initNativeConfigs() called with: Configuration.LOG_HOST = [" + Configuration.getInstance().getLogHost() + "]");

        Config.setDeviceId(DeviceUtils.getUniqueId(context));
        Config.setVersion("2.8.3(62)");
        Config.setSource("Android");
        Config.setLogServerHost(Configuration.getInstance().getLogHost());
    }
}
