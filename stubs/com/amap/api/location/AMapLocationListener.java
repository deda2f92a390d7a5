// Stand-in for com.amap.api.location.AMapLocationListener (AMap location SDK: its served jar reaches the
// device's location service only through the vendor's own machinery, see AMapLocationClient).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
