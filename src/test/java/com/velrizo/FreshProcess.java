package com.velrizo;

import android.support.v4.content.LocalBroadcastManager;

import com.velrizo.account.AccountManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Every test starts as a fresh app process would: Robolectric keeps the static fields of one
 * sandbox from test to test, so the support library's LocalBroadcastManager singleton would still
 * hold the receivers of activities and managers of earlier tests (e.g. every MainActivity ever
 * created answering each login with a sync), and AccountManager would keep the first test's
 * account preferences. Runs before the application is created (registered in META-INF/services).
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            AccountManager.sharedPreferences = null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
