/*
 * Wraps one named SharedPreferences file opened from the application context. The typed getters
 * pass the caller's default through, and each setter writes one change and applies it at once. A
 * single Editor is created lazily on the first write and reused by every later put, remove and
 * clear.
 */
package com.velrizo.base.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrizo.base.utils.ApplicationUtils;

/**
 * SharedPreferences类的包装类.
 */
public class SharedPreferencesWrapper {
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	public SharedPreferencesWrapper(String settingName) {
		Context context = ApplicationUtils.getAppContext();
		// MODE_PRIVATE keeps the file readable only by this app.
		preferences = context.getSharedPreferences(settingName,
				Context.MODE_PRIVATE);
	}

	private SharedPreferences getPreferences() {
		return preferences;
	}

	private SharedPreferences.Editor getEditor() {
		if (editor == null) {
			editor = preferences.edit();
		}
		return editor;
	}

	public int getInt(String preference, int defaultValue) {
		return getPreferences().getInt(preference, defaultValue);
	}

	public long getLong(String preference, long defaultValue) {
		return getPreferences().getLong(preference, defaultValue);
	}

	public boolean getBoolean(String preference, boolean defaultValue) {
		return getPreferences().getBoolean(preference, defaultValue);
	}

	public String getString(String preference, String defaultValue) {
		return getPreferences().getString(preference, defaultValue);
	}

	// 以下写入操作都通过 apply 异步提交
	public void putInt(String preference, int value) {
		getEditor().putInt(preference, value).apply();
	}

	public void putLong(String preference, long value) {
		getEditor().putLong(preference, value).apply();
	}

	public void putBoolean(String preference, boolean value) {
		getEditor().putBoolean(preference, value).apply();
	}

	public void putString(String preference, String value) {
		getEditor().putString(preference, value).apply();
	}

	public void remove(String preference) {
		getEditor().remove(preference).apply();
	}

	public void clear() {
		// Empties the whole named file, including keys written outside this wrapper.
		getEditor().clear().apply();
	}

}
