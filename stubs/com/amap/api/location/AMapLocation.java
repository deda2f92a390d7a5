// Stand-in for com.amap.api.location.AMapLocation (AMap location SDK, see AMapLocationClient): a fix
// as the platform's LocationManager gave it (in AMap's GCJ-02 coordinates, as the SDK gives them), with the address the platform's Geocoder found for it,
// or a failure (error code other than 0) with its reason.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    /** Location permission missing or the device's location switched off. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_WIFI = 5;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String locationDetail = "";
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String address = "";
    private String poiName = "";

    /** The fix, moved from the platform's GPS coordinates to AMap's GCJ-02 ones. */
    AMapLocation(Location fix) {
        super(fix);
        double[] gcj = Gcj02.fromWgs84(fix.getLatitude(), fix.getLongitude());
        setLatitude(gcj[0]);
        setLongitude(gcj[1]);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationDetail = errorInfo;
    }

    /** Takes the parts of the address the platform's Geocoder found for this fix. */
    void setAddress(Address found) {
        country = orEmpty(found.getCountryName());
        province = orEmpty(found.getAdminArea());
        city = orEmpty(found.getLocality() != null ? found.getLocality() : found.getSubAdminArea());
        district = orEmpty(found.getSubLocality());
        poiName = orEmpty(found.getFeatureName());
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
            lines.append(found.getAddressLine(i));
        }
        address = lines.toString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? LOCATION_TYPE_GPS : LOCATION_TYPE_WIFI;
    }

    /** The satellites the GPS used, as the platform reports them in the fix's extras. */
    public int getSatellites() {
        Bundle extras = getExtras();
        return extras == null ? 0 : extras.getInt("satellites");
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    /** The platform's Geocoder gives no city telephone code. */
    public String getCityCode() {
        return "";
    }

    public String getDistrict() {
        return district;
    }

    /** The platform's Geocoder gives no administrative division code. */
    public String getAdCode() {
        return "";
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }
}
