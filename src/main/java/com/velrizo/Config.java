/*
 * Keeps the device id, version, source and log host in static fields that any thread may set and
 * read, and sends in-app broadcasts through LocalBroadcastManager on the ZXApplication context.
 */
package com.velrizo;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 底层核心的配置（设备、版本、来源、日志主机）与核心发出的应用内广播。
 */
public class Config {

    /**
     * volatile makes a value set on one thread visible to reads on any other; each field reads
     * null until its setter runs.
     */
    private static volatile String deviceId;
    private static volatile String version;
    private static volatile String source;
    private static volatile String logServerHost;

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setVersion(String v) {
        version = v;
    }

    public static String getVersion() {
        return version;
    }

    public static void setSource(String s) {
        source = s;
    }

    public static String getSource() {
        return source;
    }

    public static void setLogServerHost(String host) {
        logServerHost = host;
    }

    public static String getLogServerHost() {
        return logServerHost;
    }

    /** 发送一个应用内广播。 */
    public static void broadcastAction(String action) {
        notify(action, null);
    }

    /**
     * 发送一个应用内广播；data 不为 null 时以字符串形式放在 {@link ZXConstants#KEY_JSON_DATA} 中。
     */
    public static void notify(String action, Object data) {
        Intent intent = new Intent(action);
        if (data != null) {
            // The payload travels as its toString text, so a JSONObject arrives as JSON text that
            // receivers must parse.
            intent.putExtra(ZXConstants.KEY_JSON_DATA, data.toString());
        }
        LocalBroadcastManager.getInstance(ZXApplication.getAppContext()).sendBroadcast(intent);
    }
}
