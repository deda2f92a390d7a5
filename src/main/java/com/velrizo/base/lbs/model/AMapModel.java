/*
 * Wraps the AMap SDK for location work: a one-shot high-accuracy fix that records the current city
 * and coordinates, keyword and nearby POI searches, reverse geocoding, and a persisted list of
 * recently used places. Searches run asynchronously through shared listener wrappers whose bound
 * query decides which response is still wanted, so a newer search silently supersedes an older
 * one. City and location fall back to Beijing until a fix arrives. The keyword search's top hit is
 * cached as a selection that searchFirstMatch falls back on. All SDK objects are built from the
 * application context.
 */
package com.velrizo.base.lbs.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.sharedpref.SharedPreferencesWrapper;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class AMapModel {
    private static final String TAG = "AMapModel";
    /**
     * Radius in metres of the circular bound used by searchNearby.
     */
    private static final int SEARCH_RADIUS = 50000;
    /**
     * Page size for searches, also used as the threshold for trimming the history list.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Result code the AMap search callbacks report on success; any other code is treated as an
     * error.
     */
    private static final int RESULT_OK = 1000;
    private static final String DEFAULT_CITY = "北京市";
    private static final LatLonPoint BEIJING_POINT = new LatLonPoint(39.918058, 116.397026);
    /**
     * Returned by getLocation until a fix with valid coordinates has been received.
     */
    public static final LatLonPoint DEFAULT_LOCATION = BEIJING_POINT;
    private LatLonPoint location;
    private String city;
    /**
     * Top hit of the latest non-empty searchPoi result; kept until clearSelectedPoi and offered by
     * searchFirstMatch when it finds nothing.
     */
    private PoiModel selectedPoi;
    /**
     * Loaded lazily from preferences by getHistory; null means it has not been read yet.
     */
    private List<PoiModel> history;
    /**
     * Each wrapper is reused across calls, so binding a new query replaces the one awaited before
     * it.
     */
    private PoiSearchQueryWrapper keywordSearchWrapper = new PoiSearchQueryWrapper();
    private PoiSearchQueryWrapper nearbySearchWrapper = new PoiSearchQueryWrapper();
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private GeocodeSearch geocodeSearch;
    /**
     * Listener of the latest reverseGeocode call; each pending callback compares the listener it
     * captured against this field to detect that it was superseded.
     */
    private OnRegeoCodeSuccessListener regeoListener;

    public AMapModel() {
    }

    public interface OnPoiSearchBizListener {
        void onPoiSearchResult(List<PoiModel> models);

        void onPoiSearchError(int code);
    }

    public static abstract class OnPoiSearchBizListenerAdapter implements OnPoiSearchBizListener {
        @Override
        public void onPoiSearchError(int code) {
        }
    }

    public interface OnRegeoCodeSuccessListener {
        void onRegeoCodeSuccess(PoiModel result);
    }

    /**
     * Returns the last valid fix, or Beijing before one exists; never null.
     */
    public LatLonPoint getLocation() {
        return location == null ? DEFAULT_LOCATION : location;
    }

    /**
     * An empty keyword and type mean the search is driven only by the circle around center within
     * the current city.
     */
    public void searchNearby(LatLonPoint center, OnPoiSearchBizListenerAdapter listener) {
        PoiSearch.Query query = new PoiSearch.Query("", "", getCity());
        query.setPageSize(PAGE_SIZE);
        query.setPageNum(0);

        PoiSearch poiSearch = new PoiSearch(getContext(), query);
        poiSearch.setBound(new PoiSearch.SearchBound(center, SEARCH_RADIUS, true));

        // Binding replaces any earlier nearby query, so a slower earlier response no longer
        // matches and is dropped.
        nearbySearchWrapper.bind(query, listener);
        poiSearch.setOnPoiSearchListener(nearbySearchWrapper);
        poiSearch.searchPOIAsyn();
    }

    @NonNull
    public List<PoiModel> getHistory() {
        // Read once; missing or unparsable preference content yields an empty list, so the result
        // is never null.
        if (history == null) {
            history = PoiModel.listFromJson(getPrefs().getString("content", null));
        }
        return history;
    }

    private SharedPreferencesWrapper getPrefs() {
        return SharedPreferencesManager.getUsedLocationsPreferences();
    }

    /**
     * Duplicates are judged by PoiModel.equals, which compares only name and address. An entry
     * already present is neither re-added nor moved to the front. New entries go first and are
     * persisted at once.
     */
    public void addToHistory(PoiModel poiModel) {
        List<PoiModel> historys = getHistory();
        if(!historys.contains(poiModel)) {
            historys.add(0, poiModel);
            saveHistory(historys.size() > PAGE_SIZE ? historys.subList(0, PAGE_SIZE - 1) : historys);
        }
    }

    private void saveHistory(List<PoiModel> history) {
        // The field keeps the list that was passed in, so later getHistory calls return the same
        // list that was saved.
        this.history = history;

        getPrefs().putString("content", PoiModel.toJsonArray(history).toString());
    }

    /**
     * Runs a keyword search limited to the current city by setCityLimit, always starting at the
     * first page; a pageSize of 1 asks only for the best match.
     */
    private void doSearch(String keyword, int pageSize, OnPoiSearchBizListener listener) {
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", getCity());
        query.setPageSize(pageSize);
        query.setPageNum(0);
        query.setCityLimit(true);

        PoiSearch poiSearch = new PoiSearch(getContext(), query);
        // Bound before the search starts so the wrapper recognises this query's response; any
        // older keyword search still running is superseded.
        keywordSearchWrapper.bind(query, listener);

        poiSearch.setOnPoiSearchListener(keywordSearchWrapper);
        poiSearch.searchPOIAsyn();
    }

    public void searchPoi(String keyword, final OnPoiSearchBizListener listener) {
        doSearch(keyword, PAGE_SIZE, new OnPoiSearchBizListener() {
            @Override
            public void onPoiSearchResult(List<PoiModel> models) {
                // Null or empty results leave the previous selection in place.
                cacheTopResult(models);

                if (listener != null) {
                    listener.onPoiSearchResult(models);
                }
            }

            @Override
            public void onPoiSearchError(int code) {
                if (listener != null) {
                    listener.onPoiSearchError(code);
                }
            }
        });
    }

    private void cacheTopResult(List<PoiModel> models) {
        if (models != null && !models.isEmpty()) {
            selectedPoi = models.get(0);
        }
    }

    public PoiModel getSelectedPoi() {
        return selectedPoi;
    }

    public void clearSelectedPoi() {
        selectedPoi = null;
    }

    /**
     * Uses the adapter, so search errors reach neither this callback nor the caller's listener. A
     * null result becomes an empty list; if it is empty, the cached selectedPoi is offered
     * instead. For example, after searchPoi("cafe"), a searchFirstMatch with no hit returns that
     * earlier top result.
     */
    public void searchFirstMatch(String keyword, final OnPoiSearchBizListener listener) {
        doSearch(keyword, 1, new OnPoiSearchBizListenerAdapter() {
            @Override
            public void onPoiSearchResult(List<PoiModel> models) {
                if (models == null) {
                    models = new ArrayList<>();
                }

                if (models.isEmpty() && selectedPoi != null) {
                    models.add(selectedPoi);
                }

                if (listener != null) {
                    listener.onPoiSearchResult(models);
                }
            }
        });
    }

    public void startLocation() {
        requestLocation(null);
    }

    public void startLocation(AMapLocationListener listener) {
        requestLocation(listener);
    }

    /**
     * Destroys any previous client first so that only one request is active. The new client asks
     * for a single high-accuracy fix with address, and its callback updates city and location
     * before forwarding to the optional listener.
     */
    private void requestLocation(final AMapLocationListener listener) {
        stopLocation();
        locationClient = new AMapLocationClient(getContext());
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // City is taken from every callback regardless of validity, while coordinates
                // change only for a valid fix, so a failed fix keeps the last good location.
                city = amapLocation.getCity();
                if (MapUtils.isLocationValid(amapLocation)) {
                    location = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                }
                if (listener != null) {
                    listener.onLocationChanged(amapLocation);
                }
            }
        });

        locationOption.setOnceLocation(true);
        locationOption.setNeedAddress(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * A null city, before any fix, falls back to Beijing.
     */
    public String getCity() {
        return city == null ? DEFAULT_CITY : city;
    }

    /**
     * Does nothing when no client exists; otherwise it releases the client through onDestroy so
     * that requestLocation can build a fresh one.
     */
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Adapts the SDK search callback to OnPoiSearchBizListener and filters stale responses: only a
     * response whose query equals the currently bound one is delivered. An empty response is
     * reported as a null list rather than as an error.
     */
    private static class PoiSearchQueryWrapper implements PoiSearch.OnPoiSearchListener {
        private PoiSearch.Query query;
        private OnPoiSearchBizListener listener;

        public PoiSearchQueryWrapper() {
        }

        public void bind(PoiSearch.Query query, OnPoiSearchBizListener listener) {
            this.query = query;
            this.listener = listener;
        }

        @Override
        public void onPoiSearched(PoiResult poiResult, int code) {
            if (code == RESULT_OK) {
                if (poiResult != null && poiResult.getQuery() != null) {
                    // A mismatched query means a newer search was bound or the listener was
                    // cleared, so nothing is reported at all.
                    if (poiResult.getQuery().equals(this.query)) {
                        List<PoiItem> poiItems = poiResult.getPois();
                        if (poiItems != null && !poiItems.isEmpty()) {
                            List<PoiModel> models = new ArrayList<>();
                            for (PoiItem poiItem : poiItems) {
                                models.add(new PoiModel(poiItem.getTitle(), poiItem.getSnippet(),
                                        poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
                            }
                            listener.onPoiSearchResult(models);
                        } else {
                            notifyEmpty();
                        }
                    }
                } else {
                    // A success code with no result or no query is reported as empty, not as an
                    // error.
                    notifyEmpty();
                }
            } else {
                // Only non-success codes reach onPoiSearchError.
                notifyError(code);
            }
        }

        @SuppressWarnings("ConstantConditions")
        private void notifyEmpty() {
            if (listener != null) {
                listener.onPoiSearchResult(null);
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int code) {
        }

        private void notifyError(int code) {
            Log.d(TAG, "onPoiSearchError() called with: rCode = [" + code + "]");
            if (listener != null) {
                listener.onPoiSearchError(code);
            }
        }
    }

    /**
     * Binding a null query means no pending keyword response can match, so its result is dropped;
     * nearby searches are unaffected.
     */
    public void clearSearchListener() {
        keywordSearchWrapper.bind(null, null);
    }

    /**
     * Created on first use and shared by every reverseGeocode call.
     */
    public GeocodeSearch getGeocodeSearch() {
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(getContext());
        }
        return geocodeSearch;
    }

    /**
     * Looks up a formatted address within 200 metres of point. On success it reports a PoiModel
     * whose name is that address and whose coordinates are the queried point.
     */
    public void reverseGeocode(final LatLonPoint point, OnRegeoCodeSuccessListener listener) {
        regeoListener = listener;

        final RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");

        // The shared GeocodeSearch holds one listener, so each call replaces the previous one; the
        // captured regeoCallback lets an earlier listener notice that it has been superseded.
        getGeocodeSearch().setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            OnRegeoCodeSuccessListener regeoCallback = regeoListener;

            // Fires only for a success code, a matching query and a non-null formatted address;
            // any failure produces no callback, so callers receive no error signal.
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int i) {
                // 如果相同，才回调结果； 如果不同，说明上个结果已经取消
                if (regeoCallback == regeoListener
                        && i == RESULT_OK
                        && result != null
                        && query.equals(result.getRegeocodeQuery())
                        && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {

                    String address = result.getRegeocodeAddress().getFormatAddress();
                    if (regeoListener != null) {
                        PoiModel poiModel = new PoiModel(address, null,
                                point.getLatitude(), point.getLongitude());
                        regeoListener.onRegeoCodeSuccess(poiModel);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        getGeocodeSearch().getFromLocationAsyn(query);
    }

    /**
     * Every SDK client here is built from the application context, so this model needs no
     * Activity.
     */
    private Context getContext() {
        return ApplicationUtils.getAppContext();
    }
}
