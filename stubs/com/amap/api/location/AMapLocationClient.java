// Stand-in for com.amap.api.location.AMapLocationClient (AMap location SDK: its served jar reaches the
// device's location service only through the vendor's own machinery, so under the Android host here it
// never calls back). This client takes its fixes from the platform's LocationManager (GPS and network
// providers), looks up their address with the platform's Geocoder when the option asks for it, gives
// them in AMap's GCJ-02 coordinates (see Gcj02) and calls the listener on the main thread: once, or
// every interval until stopped, as the option says.
// Without location permission or with location switched off it reports error 12, as the SDK does.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AMapLocationClient {

    /** Runs the Geocoder's blocking look-ups on platforms before Android 13. */
    private static ExecutorService geocoderThread;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                stopUpdates();
            }
            deliverFix(fix);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean anyProvider = false;
        started = true;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    anyProvider = true;
                    manager.requestLocationUpdates(provider, option.getInterval(), 0F, fixListener,
                            Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            stopUpdates();
            deliver(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限"));
            return;
        }
        if (!anyProvider) {
            started = false;
            deliver(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION,
                    "定位服务没有开启，请在设置中打开定位服务开关"));
        }
    }

    public void onDestroy() {
        stopUpdates();
        listener = null;
    }

    private void stopUpdates() {
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(fixListener);
    }

    private void deliverFix(final Location fix) {
        final AMapLocation location = new AMapLocation(fix);
        if (!option.isNeedAddress() || !Geocoder.isPresent()) {
            deliver(location);
            return;
        }
        final Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1,
                    new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(List<Address> addresses) {
                            deliverWithAddress(location, addresses);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            deliver(location);
                        }
                    });
        } else {
            synchronized (AMapLocationClient.class) {
                if (geocoderThread == null) {
                    geocoderThread = Executors.newSingleThreadExecutor();
                }
            }
            geocoderThread.execute(new Runnable() {
                @Override
                public void run() {
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    } catch (IOException e) {
                        // delivered without address, as the SDK does when its address look-up fails
                    }
                    deliverWithAddress(location, addresses);
                }
            });
        }
    }

    private void deliverWithAddress(AMapLocation location, List<Address> addresses) {
        if (addresses != null && !addresses.isEmpty()) {
            location.setAddress(addresses.get(0));
        }
        deliver(location);
    }

    /** Calls the listener on the main thread. */
    private void deliver(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
