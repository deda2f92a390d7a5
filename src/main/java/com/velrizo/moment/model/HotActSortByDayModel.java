/*
 * Fetches activities recommended within one day by sending the server the start of that day and
 * the start of the next as a seconds range. It caches the first page under a key that carries the
 * day's start, so each day keeps its own entry.
 */
package com.velrizo.moment.model;

import com.velrizo.activity.ActManager;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ActInstance;
import com.velrizo.moment.CacheUtils;
import com.velrizo.utils.ZXDate;

import java.util.List;

import org.json.JSONObject;

public class HotActSortByDayModel extends HotActModel {
    private static final String FIRST_PAGE_CACHE_KEY = "HotActSortByDayModelFirstPage";

    ZXDate date;

    public HotActSortByDayModel(ZXDate date) {
        this.date = date;
    }

    @Override
    public void requestPage(int page, int pageSize, RequestCallback callback) {
        ActManager.getTimeSortedRecommendedActivities(page, pageSize, date.startOfDaySeconds(), date.startOfNextDaySeconds(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject payload) {
                List<ActInstance> list = HotActSortByDayModel.this.parseActs(payload);
                // CacheUtils receives the raw payload rather than the parsed list, under the same
                // key getCacheKey builds. For a day starting at 1000 seconds, the key is
                // HotActSortByDayModelFirstPage1000.
                CacheUtils.putCacheIfEligible(10, pageSize, 1, list.size(), FIRST_PAGE_CACHE_KEY + date.startOfDaySeconds(), payload.toString());
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(HttpRequestError error) {
                String errorMessage = HttpErrorHandler.getErrorMessage(error);
                callback.onError(errorMessage);
            }
        });
    }

    @Override
    public String getCacheKey() {
        return FIRST_PAGE_CACHE_KEY + date.startOfDaySeconds();
    }

}
