// Part of the stand-in for the AMap search SDK (see poisearch/PoiSearch), not a class of the SDK: hands
// the searches on to the platform's android.location.Geocoder (its listener form from Android 13 on, its
// blocking form on a worker thread before) and answers on the main thread, as the SDK's listeners are
// called. A null list means the Geocoder failed or is not present on the device. The SDK works in the
// GCJ-02 coordinates AMap uses in China, the Geocoder in GPS (WGS-84) ones: points handed in are moved
// back to WGS-84 and pointOf gives an address's point in GCJ-02 (published offset formula, as in the
// map stand-in's CoordinateConverter; points outside China are left as they are).
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlatformGeocoder {

    public interface Answer {
        void onAnswer(List<Address> addresses);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ExecutorService worker;

    private PlatformGeocoder() {
    }

    /** Addresses describing the area around the point, given in GCJ-02 (reverse geocoding). */
    public static void fromLocation(Context context, double gcjLatitude, double gcjLongitude,
                                    final int maxResults, final Answer answer) {
        double[] wgs = toWgs84(gcjLatitude, gcjLongitude);
        final double latitude = wgs[0];
        final double longitude = wgs[1];
        if (!Geocoder.isPresent()) {
            answer(answer, null);
            return;
        }
        final Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocation(latitude, longitude, maxResults, listener(answer));
        } else {
            work(new Runnable() {
                @Override
                public void run() {
                    List<Address> found = null;
                    try {
                        found = geocoder.getFromLocation(latitude, longitude, maxResults);
                    } catch (IOException e) {
                        // answered as a failure
                    }
                    answer(answer, found);
                }
            });
        }
    }

    /** Places known by the name (geocoding of a keyword). */
    public static void fromLocationName(Context context, final String name, final int maxResults,
                                        final Answer answer) {
        if (!Geocoder.isPresent()) {
            answer(answer, null);
            return;
        }
        final Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(name, maxResults, listener(answer));
        } else {
            work(new Runnable() {
                @Override
                public void run() {
                    List<Address> found = null;
                    try {
                        found = geocoder.getFromLocationName(name, maxResults);
                    } catch (IOException e) {
                        // answered as a failure
                    }
                    answer(answer, found);
                }
            });
        }
    }

    private static Geocoder.GeocodeListener listener(final Answer answer) {
        return new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                answer(answer, addresses);
            }

            @Override
            public void onError(String errorMessage) {
                answer(answer, null);
            }
        };
    }

    private static synchronized void work(Runnable task) {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        worker.execute(task);
    }

    private static void answer(final Answer answer, final List<Address> addresses) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                answer.onAnswer(addresses);
            }
        });
    }

    /** The address's point in GCJ-02. */
    public static LatLonPoint pointOf(Address address) {
        double[] gcj = toGcj02(address.getLatitude(), address.getLongitude());
        return new LatLonPoint(gcj[0], gcj[1]);
    }

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** Inverts toGcj02 by fixed-point steps (the offset changes slowly, a few steps reach centimetres). */
    private static double[] toWgs84(double lat, double lng) {
        double[] wgs = {lat, lng};
        for (int i = 0; i < 5; i++) {
            double[] gcj = toGcj02(wgs[0], wgs[1]);
            wgs[0] -= gcj[0] - lat;
            wgs[1] -= gcj[1] - lng;
        }
        return wgs;
    }

    private static double[] toGcj02(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
