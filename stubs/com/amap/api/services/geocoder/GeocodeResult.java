// Stand-in for com.amap.api.services.geocoder.GeocodeResult (AMap search SDK, see GeocodeSearch): the
// answer of a forward geocode. The callers only name it in GeocodeSearch's listener; nothing asks for one.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
