package com.velrizo;

import android.support.v4.content.LocalBroadcastManager;

import com.velrizo.account.AccountManager;
import com.velrizo.base.thirdparty.alibaba.OssConfig;
import com.velrizo.calendar.model.WeekdayHelper;
import com.velrizo.weather.WeatherManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Every test starts as a fresh app process would: Robolectric keeps the static fields of one
 * sandbox from test to test, so the support library's LocalBroadcastManager singleton would still
 * hold the receivers of activities and managers of earlier tests (e.g. every MainActivity ever
 * created answering each login with a sync), AccountManager would keep the first test's account
 * preferences, WeekdayHelper an earlier week start, OssConfig an earlier account's upload
 * credentials and folder, and WeatherManager a request flag of a test that ended mid-request. Runs before the application is created (META-INF/services).
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            AccountManager.sharedPreferences = null;
            Field oss = OssConfig.class.getDeclaredField("instance");
            oss.setAccessible(true);
            oss.set(null, null);
            Field weekdays = WeekdayHelper.class.getDeclaredField("instanceRef");
            weekdays.setAccessible(true);
            weekdays.set(null, null);
            Field weather = WeatherManager.class.getDeclaredField("instance");
            weather.setAccessible(true);
            weather.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
