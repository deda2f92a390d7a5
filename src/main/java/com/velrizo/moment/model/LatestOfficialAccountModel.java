/*
 * Fetches official accounts for the "latest" sort, passing 1 to the recommendation query where the
 * hotest model passes 2. It caches the raw first-page response under a fixed key.
 */
package com.velrizo.moment.model;

import com.velrizo.activity.ActManager;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.OfficialAccount;
import com.velrizo.moment.CacheUtils;

import java.util.List;

import org.json.JSONObject;

public class LatestOfficialAccountModel extends OfficialAccountModel {
    private static final String FIRST_PAGE_CACHE_KEY = "LatestOfficialAccountModelFirstPage";

    @Override
    public void requestPage(int page, int pageSize, RequestCallback callback) {
        ActManager.getRecommendedOfficialAccounts(page, pageSize, 1, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject payload) {
                // Parsed with the "latest" sort type. The resulting list, empty or not, goes
                // straight to the callback after the cache offer.
                List<OfficialAccount> list = OfficialAccount.parseList(payload, getSortType());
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
        return FIRST_PAGE_CACHE_KEY;
    }

    @Override
    public String getSortType() {
        // The inherited loadCache reuses this string, so a cached response is parsed the same way
        // as a fresh one.
        return "latest";
    }
}
