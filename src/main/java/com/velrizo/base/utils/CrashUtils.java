/*
 * Routes exception and message logging to Crashlytics once initCrashlytics has run, and to the
 * Android log under the tag "crash". The static crashlyticsEnabled flag is the only shared state,
 * and only initCrashlytics sets it. Before that call, every helper writes to Log only. Exceptions
 * always reach Log.e as well, while a plain message goes to one destination or the other, never
 * both.
 */
package com.velrizo.base.utils;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashUtils {

	private static final String TAG = "crash";
	private static final boolean LOG_ENABLED = true;
	/**
	 * False until initCrashlytics runs, and nothing in this class sets it back to false.
	 */
	private static boolean crashlyticsEnabled;

	public static void logException(Exception e) {
		// Delegates with an empty message, so the log line carries only the exception and its
		// stack trace.
		logExceptionWithMessage("", e);
	}

	public static void logExceptionWithMessage(String message, Exception e) {
		if (isCrashlyticsEnabled()) {
			Crashlytics.logException(e);
		}
		Log.e(TAG, message, e);
	}

	public static void recordException(Exception e) {
		if (isCrashlyticsEnabled()) {
			Crashlytics.logException(e);
		}
		Log.e(TAG, "", e);
	}

	public static void logMessage(String message) {
		if (isCrashlyticsEnabled()) {
			// Unlike the exception helpers, a message sent to Crashlytics is not also written to
			// logcat.
			Crashlytics.log(message);
		} else {
			Log.e(TAG, message);
		}
	}

	public static void logJsonSample() {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject("[3,4]");
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		try {
			Log.e(TAG, jsonObject.toString(2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void postJsonSampleDelayed(long delay) {
		// Hands a Runnable that calls logJsonSample to ThreadUtils.postToMainThreadDelayed, along
		// with the given delay.
		ThreadUtils.postToMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				logJsonSample();
			}
		}, delay);
	}

	public static boolean isDebug() {
		return false;
	}

	public static boolean isCrashlyticsEnabled() {
		return crashlyticsEnabled;
	}

	public static void initCrashlytics(Context context) {
		CrashlyticsCore core = new CrashlyticsCore.Builder()
				.disabled(false)
				.build();
		Fabric.with(context, new Crashlytics.Builder().core(core).build());
		// The flag is set only after Fabric.with returns, so the logging helpers do not call
		// Crashlytics before it has been registered.
		crashlyticsEnabled = true;
	}
}
