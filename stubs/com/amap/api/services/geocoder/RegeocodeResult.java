// Stand-in for com.amap.api.services.geocoder.RegeocodeResult (AMap search SDK, see GeocodeSearch): the
// answer of a reverse geocode; no address when nothing is known at the point.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeAddress regeocodeAddress;

    RegeocodeResult(RegeocodeQuery query, RegeocodeAddress regeocodeAddress) {
        this.regeocodeAddress = regeocodeAddress;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return regeocodeAddress;
    }
}
