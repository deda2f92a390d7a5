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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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
        return com.amap.api.location.Gcj02.fromWgs84(lat, lng);
    }
}
