/*
 * Formats AMap location results as readable text, checks whether a location is usable, shows a
 * coordinate in an external map app and launches route navigation in external map apps.
 * navigateRoute tries the AMap route scheme, then Baidu Map, then Google navigation, and moves on
 * only when the previous step returns false because the app is missing or the launch threw. Before
 * building its geo: URI, showLocationInMap reverses the GPS-to-AMap coordinate conversion by
 * bisection, using one lazily created shared CoordinateConverter. The package checks scan the full
 * list of installed packages.
 */
package com.velrizo.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.velrizo.R;
import com.velrizo.base.lbs.model.PoiModel;
import com.velrizo.base.map.TravelMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 地图辅助类
 */
public class MapUtils {
    private static final String TAG = "MapUtils";

    /**
     * Returns null for a null location; otherwise it returns one line per field, with "\n" at the
     * end of each line.
     */
    public static synchronized String getLocationInfo(AMapLocation amapLocation) {
        if (amapLocation == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // An error code of 0 marks a successful fix; any other code goes to the failure branch,
        // which reports the code, error info and detail.
        if (amapLocation.getErrorCode() == 0) {
            //定位成功回调信息，设置相关消息
            sb.append("定位成功" + "\n");
            sb.append("定位类型: " + amapLocation.getLocationType() + "\n");
            sb.append("经    度    : " + amapLocation.getLongitude() + "\n");
            sb.append("纬    度    : " + amapLocation.getLatitude() + "\n");
            sb.append("精    度    : " + amapLocation.getAccuracy() + "米" + "\n");
            sb.append("提供者    : " + amapLocation.getProvider() + "\n");

            // Speed, bearing and satellite count are reported only for the "gps" provider; every
            // other provider gets the address fields instead.
            if (amapLocation.getProvider().equalsIgnoreCase("gps")) {
                // 以下信息只有提供者是GPS时才会有
                sb.append("速    度    : " + amapLocation.getSpeed() + "米/秒" + "\n");
                sb.append("角    度    : " + amapLocation.getBearing() + "\n");
                // 获取当前提供定位服务的卫星个数
                sb.append("星    数    : "
                        + amapLocation.getSatellites() + "\n");
            } else {
                // 提供者是网络时，以下信息才会有
                sb.append("国    家    : " + amapLocation.getCountry() + "\n");
                sb.append("省            : " + amapLocation.getProvince() + "\n");
                sb.append("市            : " + amapLocation.getCity() + "\n");
                sb.append("城市编码 : " + amapLocation.getCityCode() + "\n");
                sb.append("区            : " + amapLocation.getDistrict() + "\n");
                sb.append("区域 码   : " + amapLocation.getAdCode() + "\n");
                sb.append("地    址    : " + amapLocation.getAddress() + "\n");
                sb.append("兴趣点    : " + amapLocation.getPoiName() + "\n");
            }
        } else {
            //定位失败
            sb.append("定位失败" + "\n");
            sb.append("错误码:" + amapLocation.getErrorCode() + "\n");
            sb.append("错误信息:" + amapLocation.getErrorInfo() + "\n");
            sb.append("错误描述:" + amapLocation.getLocationDetail() + "\n");
        }
        return sb.toString();
    }

    public static boolean isLocationValid(AMapLocation location) {
        // A location passes only when it has no error and both latitude and longitude are above 0,
        // so a zero or negative coordinate counts as invalid.
        if (location.getErrorCode() == 0 && location.getLatitude() > 0 && location.getLongitude() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void showLocationInMap(Activity activity, double latitude, double longitude, String tip) {
        // Turns the AMap coordinate back into a GPS coordinate before handing it to another map
        // app.
        double[] doubles = inverseConvertCoordinate(new double[]{latitude, longitude});
        try {
            // The tip is URL-encoded as UTF-8 for the q parameter of the geo: URI.
            String uriString = "geo:" + doubles[0] + "," + doubles[1] + "?q=" + URLEncoder.encode(tip, "utf-8");
            Uri geo = Uri.parse(uriString);
            Intent mapCall = new Intent(Intent.ACTION_VIEW, geo);
            activity.startActivity(mapCall);
        } catch (ActivityNotFoundException ex) {
            Log.d("tag", ex.toString());
            // No installed app handles the geo: URI, so the user gets a short toast.
            Toast.makeText(activity, "您没有安装地图客户端", Toast.LENGTH_SHORT).show();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 坐标逆运算。
     */
    private static double[] inverseConvertCoordinate(double[] coordinate) {
        if (coordinate == null || coordinate.length != 2) {
            throw new IllegalArgumentException();
        }

        // Bisection search: it finds the input whose conversion lands within 1e-6 degrees of the
        // target coordinate.
        double targetLatitude = coordinate[0];
        double targetLongitude = coordinate[1];
        // The search box is ±0.01 degrees around the target, so the method can only succeed if the
        // true input lies inside it and the converted value rises with the input.
        double MaxLatitude = targetLatitude + 0.01;
        double MinLatitude = targetLatitude - 0.01;
        double MinLongitude = targetLongitude - 0.01;
        double MaxLongitude = targetLongitude + 0.01;
        double currentLatitude = 0;
        double currentLongitude = 0;
        double count = 0;
        // count is a double; the loop makes at most 9999 passes.
        while (++count < 10000) {
            currentLatitude = (MaxLatitude + MinLatitude) / 2;
            currentLongitude = (MinLongitude + MaxLongitude) / 2;
            double[] coordinates = convertCoordinate(currentLatitude, currentLongitude);
            double LatDelta = coordinates[0] - targetLatitude;
            double LngDelta = coordinates[1] - targetLongitude;
            // Example: for a target latitude of 30.0 the first midpoint is 30.0. If that converts
            // to 30.003, LatDelta is positive, the upper bound drops to 30.0 and the next midpoint
            // is 29.995. Each axis is halved on its own.
            if (Math.abs(LatDelta) < 0.000001 && Math.abs(LngDelta) < 0.000001) {
                return new double[]{currentLatitude, currentLongitude};
            } else {
                if (LatDelta > 0) {
                    MaxLatitude = currentLatitude;
                } else {
                    MinLatitude = currentLatitude;
                }

                if (LngDelta > 0) {
                    MaxLongitude = currentLongitude;
                } else {
                    MinLongitude = currentLongitude;
                }
            }
        }
        // Without convergence, the last midpoint is returned as the best estimate.
        return new double[]{currentLatitude, currentLongitude};
    }

    /**
     * Created on first use and then reused for every conversion.
     */
    private static CoordinateConverter converter;

    /**
     * 坐标转换。
     */
    private static double[] convertCoordinate(double latitude, double longitude) {
        // The source type is set only once, and every later call relies on it.
        if (converter == null) {
            converter = new CoordinateConverter(ApplicationUtils.getAppContext());
            converter.from(CoordinateConverter.CoordType.GPS);
        }
        // Loads the input point into the shared converter and converts it; the result is read
        // right away, before the next coord call replaces the point.
        converter.coord(new LatLng(latitude, longitude));
        LatLng latLng = converter.convert();
        return new double[]{latLng.latitude, latLng.longitude};
    }

    public static void navigateRoute(Activity activity, PoiModel startPoi, PoiModel targetPoi, TravelMode travelMode) {
        // Short-circuit evaluation stops at the first app that launches, so Baidu is tried only if
        // AMap fails.
        if (!MapUtils.navigateWithAmapRoute(activity, startPoi, targetPoi, travelMode) &&
                !MapUtils.navigateWithBaiduMap(activity, startPoi, targetPoi, travelMode)) {
            // The last fallback; its result is ignored because it shows its own toast when it
            // fails.
            MapUtils.navigateWithGoogleMaps(activity, targetPoi);
        }
    }

    private static boolean navigateWithGoogleMaps(Activity activity, PoiModel poi) {
        boolean result = true;
        try {
            // Locale.US keeps '.' as the decimal separator in the coordinates.
            Uri mapUri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f", poi.getLatitude(), poi.getLongitude()));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
            activity.startActivity(mapIntent);
        } catch (Exception ex) {
            ViewUtils.showShortToast("您没有安装地图客户端");
            Log.e(TAG, ex.getMessage());
            result = false;
        }
        return result;
    }

    private static boolean navigateWithBaiduMap(Activity activity, PoiModel startPoi, PoiModel targetPoi, TravelMode travelMode) {
        boolean success = true;
        if (isPackageInstalled(activity, "com.baidu.BaiduMap")) {
            try {
                // Builds an intent: URI for Baidu Map's direction page with both endpoints marked
                // as gcj02. The POI names are encoded with Uri.encode, and the app name is passed
                // as src.
                String url = String.format(Locale.US, "intent://map/direction?origin=latlng:%f,%f|name:%s&destination=latlng:%f,%f|name:%s&mode=%s&coord_type=gcj02&src=%s#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                        startPoi.getLatitude(), startPoi.getLongitude(), Uri.encode(startPoi.getPoiName()),
                        targetPoi.getLatitude(), targetPoi.getLongitude(), Uri.encode(targetPoi.getPoiName()),
                        travelMode.getModeName(), ResUtils.getString(R.string.app_name));
                // Any exception from parsing the URI or starting the activity is caught below, and
                // the method returns false.
                Intent baiduMap = Intent.getIntent(url);
                activity.startActivity(baiduMap);
            } catch (Exception ex) {
                Log.e("intent", ex.getMessage());
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Starts AMap navigation straight to one POI; it returns false when AMap is not installed or
     * the launch throws.
     */
    private static boolean navigateWithAmapNavi(Activity activity, PoiModel poi) {
        boolean result = true;
        if (isPackageInstalled(activity, "com.autonavi.minimap")) {
            try {
                String format = "androidamap://navi?sourceApplication=%s&poiname=%s&lat=%f&lon=%f&dev=0";
                String url = String.format(Locale.getDefault(), format,
                        ResUtils.getString(R.string.app_name), poi.getPoiName(), poi.getLatitude(), poi.getLongitude());
                Intent intent = Intent.getIntent(url);
                activity.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    private static boolean navigateWithAmapRoute(Activity activity, PoiModel startPoi, PoiModel targetPoi, TravelMode travelMode) {
        boolean success = true;
        if (isPackageInstalled(activity, "com.autonavi.minimap")) {
            try {
                // t carries the travel mode's secondary code, and Locale.US keeps the coordinate
                // format fixed.
                String url = String.format(Locale.US,
                        "androidamap://route?sourceApplication=%s&slat=%f&slon=%f&sname=%s&dlat=%f&dlon=%f&dname=%s&dev=0&m=0&t=%d",
                        ResUtils.getString(R.string.app_name), startPoi.getLatitude(), startPoi.getLongitude(), Uri.encode(startPoi.getPoiName()),
                        targetPoi.getLatitude(), targetPoi.getLongitude(), Uri.encode(targetPoi.getPoiName()), travelMode.getSecondaryCode());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setPackage("com.autonavi.minimap");
                activity.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * 判断该App是否已经安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Flag 0 asks for basic package info only; all names are collected and then searched, so
        // the cost grows with the number of installed apps.
        List<PackageInfo> packageInfo = context.getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                final String name = packageInfo.get(i).packageName;
                packageNames.add(name);
            }
        }
        return packageNames.contains(packageName);
    }

}
