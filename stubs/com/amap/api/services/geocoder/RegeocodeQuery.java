// Stand-in for com.amap.api.services.geocoder.RegeocodeQuery (AMap search SDK, see GeocodeSearch): the
// point whose address is asked for, in AMap's coordinates ("autonavi", the type the callers pass). The
// radius cannot be handed to the platform's Geocoder, which describes the point itself, and is not kept.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
