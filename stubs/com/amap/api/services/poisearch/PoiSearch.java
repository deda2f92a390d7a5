// Stand-in for com.amap.api.services.poisearch.PoiSearch (AMap search SDK: its served jar asks the
// vendor's internet host, which no run here may contact). The search is handed on to the platform's
// android.location.Geocoder: a keyword is geocoded by name (kept to the query's city when the query is
// city-limited), a search around a point without keyword takes the addresses the Geocoder gives for
// that point; a bound keeps only places within its radius (sorted by distance if asked). The listener
// is called on the main thread with code 1000 and the places found (points in AMap's GCJ-02, see
// PlatformGeocoder); a query the Geocoder cannot express (no keyword and no bound) answers 1901
// (invalid parameter) and a failed Geocoder 1806 (connection failed), with no result, as the SDK
// reports its errors.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlatformGeocoder;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_CONNECTION_FAILED = 1806;
    private static final int CODE_INVALID_PARAMETER = 1901;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;

        /** ctgr (the POI category) cannot be handed to the Geocoder and is not kept. */
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener target = listener;
        final Query q = query;
        final SearchBound b = bound;
        // Enough places for the asked page: pages are cut from the front of the Geocoder's list.
        final int wanted = Math.max(1, (q.pageNum + 1) * q.pageSize);
        PlatformGeocoder.Answer answer = new PlatformGeocoder.Answer() {
            @Override
            public void onAnswer(List<Address> addresses) {
                if (target == null) {
                    return;
                }
                if (addresses == null) {
                    target.onPoiSearched(null, CODE_CONNECTION_FAILED);
                } else {
                    target.onPoiSearched(new PoiResult(q, page(q, b, addresses)), CODE_SUCCESS);
                }
            }
        };
        if (!TextUtils.isEmpty(q.query)) {
            PlatformGeocoder.fromLocationName(context, q.query, wanted, answer);
        } else if (b != null && b.center != null) {
            PlatformGeocoder.fromLocation(context, b.center.getLatitude(), b.center.getLongitude(), wanted, answer);
        } else if (target != null) {
            target.onPoiSearched(null, CODE_INVALID_PARAMETER);
        }
    }

    private static ArrayList<PoiItem> page(Query q, final SearchBound b, List<Address> addresses) {
        List<Address> kept = new ArrayList<>();
        for (Address address : addresses) {
            if (!address.hasLatitude() || !address.hasLongitude()) {
                continue;
            }
            if (q.cityLimit && !TextUtils.isEmpty(q.city) && !q.city.equals(address.getLocality())
                    && !q.city.equals(address.getSubAdminArea()) && !q.city.equals(address.getAdminArea())) {
                continue;
            }
            if (b != null && b.center != null && distance(b.center, address) > b.radiusInMeters) {
                continue;
            }
            kept.add(address);
        }
        if (b != null && b.center != null && b.isDistanceSort) {
            Collections.sort(kept, new Comparator<Address>() {
                @Override
                public int compare(Address a1, Address a2) {
                    return Float.compare(distance(b.center, a1), distance(b.center, a2));
                }
            });
        }
        ArrayList<PoiItem> items = new ArrayList<>();
        for (int i = q.pageNum * q.pageSize; i < kept.size() && items.size() < q.pageSize; i++) {
            Address address = kept.get(i);
            StringBuilder lines = new StringBuilder();
            for (int l = 0; l <= address.getMaxAddressLineIndex(); l++) {
                lines.append(address.getAddressLine(l));
            }
            String snippet = lines.toString();
            String title = address.getFeatureName() != null ? address.getFeatureName() : snippet;
            items.add(new PoiItem("", PlatformGeocoder.pointOf(address), title, snippet));
        }
        return items;
    }

    private static float distance(LatLonPoint center, Address address) {
        LatLonPoint point = PlatformGeocoder.pointOf(address);
        float[] result = new float[1];
        Location.distanceBetween(center.getLatitude(), center.getLongitude(),
                point.getLatitude(), point.getLongitude(), result);
        return result[0];
    }
}
