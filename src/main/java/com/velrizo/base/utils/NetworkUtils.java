/*
 * Reads connectivity state through ConnectivityManager: whether a network is connected, which type
 * the active network is, and whether wifi or mobile is up. checkNetwork also shows an alert dialog
 * when the device is offline.
 */
package com.velrizo.base.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrizo.base.network.NetType;
import com.velrizo.base.widget.InformAlertDialog;

/**
 * 网络相关的工具类
 */
public class NetworkUtils {
    /**
     * 判断当前网络是否已经连接
     */
    public static boolean isNetworkConnected() {
        // Always uses the application context, so this method needs no caller-supplied Context.
        Context context = ApplicationUtils.getAppContext();
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        // Without a ConnectivityManager the device counts as offline.
        if (null == connectivityManager) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return null != activeNetworkInfo && activeNetworkInfo.isConnected();
    }

    /**
     * 检测网络连接，如不可用则提示用户
     */
    public static boolean checkNetwork(Activity activity) {
        // Shows a fixed message telling the user the network connection failed and asking them to
        // check it and retry.
        return checkNetwork(activity, "网络连接异常，请检查后重试");
    }

    /**
     * 检测网络连接，如不可用则提示用户
     */
    public static boolean checkNetwork(Activity activity, String tip) {
        if (!NetworkUtils.isNetworkConnected()) {
            InformAlertDialog.show(activity, tip);
            // Returns true after showing the dialog, which means the network is unavailable; a
            // caller should continue only on false.
            return true;
        }
        return false;
    }

    /**
     * 获取连接管理器
     */
    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 有可用的连接
     */
    public static boolean isAnyNetworkConnecting(Context context) {
        ConnectivityManager manager = NetworkUtils.getConnectivityManager(context);
        // Checks every network, not just the active one, and returns true at the first one that is
        // connected or connecting.
        NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
        if (null != networkInfo) {
            for (NetworkInfo info : networkInfo) {
                if (info.isConnectedOrConnecting()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取网络连接状态
     */
    public static String getNetworkTypeName(Context context) {
        String statusInfo;
        NetType status = getNetworkType(context);
        // getNetworkType returns only the four values handled here, so its results never reach the
        // default case.
        switch (status) {
            case NET_WIFI:
                statusInfo = "wifi";
                break;
            case NET_MOBILE:
                statusInfo = "mobile";
                break;
            case NET_OTHER:
                statusInfo = "others";
                break;
            case NET_NONE:
                statusInfo = "none";
                break;
            default:
                statusInfo = "unknow";
                break;
        }
        return statusInfo;
    }

    public static NetType getNetworkType(Context context) {
        NetType netType;
        // Any exception on the way, such as a null manager, yields NET_OTHER rather than an error.
        try {
            ConnectivityManager manager = getConnectivityManager(context);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        netType = NetType.NET_WIFI;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        netType = NetType.NET_MOBILE;
                        break;
                    // Any active type other than wifi or mobile, such as ethernet, maps to
                    // NET_OTHER.
                    default:
                        netType = NetType.NET_OTHER;
                        break;
                }
            } else {
                // No active network means NET_NONE.
                netType = NetType.NET_NONE;
            }
        } catch (Exception ex) {
            netType = NetType.NET_OTHER;
        }
        return netType;
    }

    /**
     * 检测当前wifi网络是否可用
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        // True only when wifi is the active network and is connected; a connected but inactive
        // wifi network returns false.
        return (networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.isConnected());
    }

    /**
     * 检测当前移动网络是否可用
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        // True only when the active network is mobile data and is connected.
        return (networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && networkInfo.isConnected());
    }
}
