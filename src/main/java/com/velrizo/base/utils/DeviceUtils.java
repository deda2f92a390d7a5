/*
 * Collects device identifiers and build details. getUniqueId tries the IMEI, then Settings.Secure
 * ANDROID_ID, then Installation.getInstallationId, and tags the result with its source. getImei
 * turns any exception into an empty string and logs it through CrashUtils. getCpuSerial runs a
 * shell command and scans its output.
 */
package com.velrizo.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

public class DeviceUtils {

	/**
	 * The prefix records which source supplied the value, so ids from different sources cannot
	 * match each other.
	 */
	public static String getUniqueId(Context context) {
		String deviceId = getImei(context);
		if (!TextUtils.isEmpty(deviceId)) {
			return "IMEI:" + deviceId;
		}

		String androidId = getAndroidId(context);
		if (!TextUtils.isEmpty(androidId)) {
			return "ANDROID:" + androidId;
		}

		return "INSTALLATION:" + Installation.getInstallationId(context);

	}

	public static String getImei(Context context) {
		String imei = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				imei = telephonyManager.getDeviceId();
				if (!TextUtils.isEmpty(imei)) {
					return imei;
				}
			}
		} catch (Exception e) {
			CrashUtils.logException(e);
		}

		return "";
	}

	@Deprecated
	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				return wifiInfo.getMacAddress();
			}
		}

		// The fallback is a new random UUID on each call, so it does not identify the device.
		return UUID.randomUUID().toString();
	}

	public static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Null is mapped to an empty string so that getUniqueId's isEmpty check moves on to the
		// next source.
		return androidId == null ? "" : androidId;
	}

	public static String getCpuSerial() {
		String cpuAddress = "0000000000000000";
		Process process = null;
		LineNumberReader lineNumberReader = null;
		//read the CPU serial with the command "cat /proc/cpuinfo"
		try {
			//get the processor info
			process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader reader = new InputStreamReader(process.getInputStream());
			lineNumberReader = new LineNumberReader(reader);
			// Reads at most 99 lines. The first line containing "Serial" returns the trimmed text
			// after its first colon; for example, "Serial : 1a2b" gives "1a2b".
			for (int i = 1; i < 100; i++) { // finding the valid serial
				String line = lineNumberReader.readLine();
				if (line == null) { // end of output
					break;
				}

				if (line.indexOf("Serial") > -1) { // if we can get a serial from the line
					return line.substring(line.indexOf(":") + 1, line.length()).trim();
				}
			}
			return cpuAddress;
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (lineNumberReader != null) {
				try {
					lineNumberReader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}

		return cpuAddress;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

}
