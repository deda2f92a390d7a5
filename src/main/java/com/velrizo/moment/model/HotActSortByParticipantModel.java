/*
 * Fetches recommended activities ordered by popularity, filtered by nothing but page and page
 * size. It offers the raw response to the first-page cache under one fixed key.
 */
package com.velrizo.moment.model;

import com.velrizo.activity.ActManager;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ActInstance;
import com.velrizo.moment.CacheUtils;

import java.util.List;

import org.json.JSONObject;

public class HotActSortByParticipantModel extends HotActModel {
    private static final String FIRST_PAGE_CACHE_KEY = "HotActSortByParticipantModelFirstPage";

    @Override
    public void requestPage(int page, int pageSize, RequestCallback callback) {
        ActManager.getPopularitySortedRecommendedActivities(page, pageSize, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject payload) {
                List<ActInstance> list = HotActSortByParticipantModel.this.parseActs(payload);
                // The key carries no page or filter, so every eligible write targets the same
                // entry that loadCache reads back through getCacheKey.
                CacheUtils.putCacheIfEligible(10, pageSize, 1, list.size(), FIRST_PAGE_CACHE_KEY, payload.toString());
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
        // Returns the same constant used when writing, so the cached page can be found again.
        return FIRST_PAGE_CACHE_KEY;
    }
}
