/*
 * Fetches recommended activities of one event type and caches the first page separately for each
 * type. The type's getValue result goes to the server, while its toString form goes into the cache
 * key.
 */
package com.velrizo.moment.model;

import com.velrizo.activity.ActManager;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.calendar.model.EventType;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ActInstance;
import com.velrizo.moment.CacheUtils;

import java.util.List;

import org.json.JSONObject;

public class HotActSortByTypeModel extends HotActModel {

    private static final String FIRST_PAGE_CACHE_KEY = "HotActSortByTypeModelFirstPage";

    /**
     * Must be non-null, because requestPage and getCacheKey both dereference it.
     */
    private EventType eventType = null;

    public HotActSortByTypeModel(EventType eventType) {
        this.eventType = eventType;
    }

    @Override
    public void requestPage(int page, int pageSize, RequestCallback callback) {
        ActManager.getTypeSortedRecommendedActivities(page, pageSize, eventType.getValue(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject payload) {
                List<ActInstance> list = HotActSortByTypeModel.this.parseActs(payload);
                // Appending the type keeps different types from sharing one cache entry.
                // getCacheKey builds the identical string, so loadCache finds what is written
                // here.
                CacheUtils.putCacheIfEligible(10, pageSize, 1, list.size(), FIRST_PAGE_CACHE_KEY + eventType.toString(), payload.toString());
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
        return FIRST_PAGE_CACHE_KEY + eventType.toString();
    }
}
