// Stand-in for com.amap.api.services.geocoder.GeocodeSearch (AMap search SDK: its served jar asks the
// vendor's internet host, which no run here may contact). Reverse geocoding is handed on to the
// platform's android.location.Geocoder: the formatted address is the address lines of the first address
// it gives for the point. The listener set when the search starts is called on the main thread, with
// code 1000 (no address when the Geocoder knows none) or 1806 (connection failed) when the Geocoder
// fails, as the SDK reports its errors.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.PlatformGeocoder;

import java.util.List;

public class GeocodeSearch {

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_CONNECTION_FAILED = 1806;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener target = listener;
        PlatformGeocoder.fromLocation(context, query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1,
                new PlatformGeocoder.Answer() {
                    @Override
                    public void onAnswer(List<Address> addresses) {
                        if (target == null) {
                            return;
                        }
                        if (addresses == null) {
                            target.onRegeocodeSearched(null, CODE_CONNECTION_FAILED);
                            return;
                        }
                        RegeocodeAddress found = null;
                        if (!addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            StringBuilder lines = new StringBuilder();
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                lines.append(address.getAddressLine(i));
                            }
                            found = new RegeocodeAddress(lines.toString());
                        }
                        target.onRegeocodeSearched(new RegeocodeResult(query, found), CODE_SUCCESS);
                    }
                });
    }
}
