/*
 * Holds a place name, address and latitude and longitude, with 360 used as the marker for a
 * missing coordinate. Instances are read from and written to org.json objects and arrays, built
 * from an AMapLocation, or made from a name alone through Factory. Equality looks only at name and
 * address, while hasLocation tests the coordinates against the 360 marker.
 */
package com.velrizo.base.lbs.vm;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于保存高德地图返回的POI信息和地址信息
 */
public class PoiModel implements Cloneable {
    /**
     * Empty name, no address and both coordinates at 360, so hasLocation is false.
     */
    public static final PoiModel EMPTY = new PoiModel("", null, 360d, 360d);

    private String poiName;
    private String address;
    private double latitude;
    private double longitude;

    @Override
    public Object clone() {
        return copy();
    }

    public PoiModel() {
    }

    public PoiModel(JSONObject jsonObject) {
        readFromJson(jsonObject);
    }

    public PoiModel(String poiName, String address, double latitude, double longitude) {
        this.poiName = poiName;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static PoiModel fromJson(JSONObject jsonObject) {
        return jsonObject == null ? null : new PoiModel(jsonObject);
    }

    @Override
    public boolean equals(Object object) {
        // Coordinates are ignored, so two entries with the same name and address but different
        // positions are equal; the other object's null fields compare as empty strings.
        if (object instanceof PoiModel) {
            PoiModel domain = (PoiModel) object;
            String name = domain.poiName == null ? "" : domain.poiName;
            String addr = domain.address == null ? "" : domain.address;
            return name.equals(poiName) && addr.equals(address);
        } else {
            return super.equals(object);
        }
    }

    private void readFromJson(JSONObject jsonObject) {
        // optString yields an empty string for a missing key and optDouble falls back to 360, so a
        // missing coordinate reads as no location.
        poiName = jsonObject.optString("poiName");
        address = jsonObject.optString("address");
        latitude = jsonObject.optDouble("latitude", 360d);
        longitude = jsonObject.optDouble("longitude", 360d);
    }

    private JSONObject toJson() {
        Map<String, Object> map = new HashMap<>();
        // Null strings are left out, so reading the output back gives empty strings instead of
        // null.
        if (poiName != null) {
            map.put("poiName", poiName);
        }
        if (address != null) {
            map.put("address", address);
        }
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        return new JSONObject(map);
    }

    public static List<PoiModel> parseList(String json) {
        List<PoiModel> list = new ArrayList<>();
        if (json != null) {
            JSONArray array = null;
            // Malformed text is only logged and yields an empty list; elements that are not
            // objects are skipped through the null result of fromJson.
            try {
                array = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    PoiModel domain = fromJson(array.optJSONObject(i));
                    if (domain != null) {
                        list.add(domain);
                    }
                }
            }
        }
        return list;
    }

    public static PoiModel fromLocation(AMapLocation aMapLocation) {
        PoiModel domain = null;
        if (aMapLocation != null) {
            // Only name and address are copied; the coordinates keep their default 0, so
            // hasLocation reports true for the result.
            domain = new PoiModel();
            domain.poiName = aMapLocation.getPoiName();
            domain.address = aMapLocation.getAddress();
        }
        return domain;
    }

    public static JSONArray toJsonArray(List<PoiModel> list) {
        JSONArray jsonArray = new JSONArray();
        // A null or empty list gives an empty array.
        if (list != null && !list.isEmpty()) {
            for (PoiModel domain : list) {
                jsonArray.put(domain.toJson());
            }
        }
        return jsonArray;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public PoiModel copy() {
        try {
            // A shallow copy, which is enough here because the fields are Strings and doubles; the
            // class implements Cloneable, so the catch is not expected to run.
            return (PoiModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 判断经纬度是否都是有效值
     *
     * @return 经纬度都是有效值则返回true, 否则返回false
     */
    public boolean hasLocation() {
        // Only values of 360 or more count as missing, so EMPTY and results of createWithName give
        // false.
        return latitude < 360d && longitude < 360d;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static class Factory {

        public static PoiModel createWithName(String name) {
            // The coordinates start at the 360 marker, so the result has no location until they
            // are set.
            return new PoiModel(name, null, 360d, 360d);
        }

    }
}
