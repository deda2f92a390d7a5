package com.velrizo.base.lbs.model;

/**
 * The last known location (coordinates and city name), kept as JSON by AccountManager.
 */
public class LocationCacheModel {
    private double latitude;
    private double longitude;
    private String name;

    public LocationCacheModel(double latitude, double longitude, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public static class Factory {
        /**
         * Beijing, the same fallback AMapModel uses before a location fix arrives.
         */
        public static LocationCacheModel createDefault() {
            return new LocationCacheModel(AMapModel.DEFAULT_LOCATION.getLatitude(),
                    AMapModel.DEFAULT_LOCATION.getLongitude(), "北京市");
        }
    }
}
