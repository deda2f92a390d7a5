// Stand-in for com.amap.api.maps.CoordinateConverter (AMap 3D map SDK, see model/LatLng): converts
// GPS (WGS-84) coordinates to the GCJ-02 coordinates AMap uses, with the published GCJ-02 offset
// formula; points outside China are left as they are.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        GPS
    }


    private CoordType from;
    private LatLng coord;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        this.from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        this.coord = latLng;
        return this;
    }

    public LatLng convert() {
        if (coord == null) {
            return null;
        }
        if (from != CoordType.GPS) {
            return coord;
        }
        double[] gcj = com.amap.api.location.Gcj02.fromWgs84(coord.latitude, coord.longitude);
        return new LatLng(gcj[0], gcj[1]);
    }
}
