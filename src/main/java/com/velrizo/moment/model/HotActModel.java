/*
 * Base for sources that fetch pages of activities. Each subclass implements requestPage for its
 * own server query and getCacheKey for its cached first page. parseActs and loadCache here turn a
 * received or stored JSON object into ActInstance lists, and results reach the caller through
 * RequestCallback.
 */
package com.velrizo.moment.model;

import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.models.ActInstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HotActModel {

    public abstract void requestPage(int page, int pageSize, RequestCallback callback);

    /**
     * Gives both callbacks empty bodies, so a caller can override only the one it needs.
     */
    public abstract static class RequestCallbackAdapter implements RequestCallback {
        @Override
        public void onSuccess(List<ActInstance> acts) {

        }

        @Override
        public void onError(String error) {

        }
    }

    /**
     * Reads the "result" array. A missing array gives an empty list, and entries that are not JSON
     * objects are skipped, so three entries with one non-object yield two acts.
     */
    List<ActInstance> parseActs(JSONObject jsonObject) {
        List<ActInstance> acts = new ArrayList<>();
        JSONArray banners = jsonObject.optJSONArray("result");
        if (banners != null) {
            for (int i = 0; i < banners.length(); i++) {
                JSONObject jsObj = banners.optJSONObject(i);
                if (jsObj != null) {
                    ActInstance actInstance = new ActInstance(jsObj);
                    acts.add(actInstance);
                }
            }
        }
        return acts;
    }


    /**
     * Reports a cache entry only if it parses to at least one act. A missing entry, an empty list
     * or malformed JSON produces no callback at all, neither onSuccess nor onError.
     */
    public void loadCache(String key, RequestCallback callback) {
        String str = SharedPreferencesManager.getHttpDataCachePreferences().getString(key, null);
        if (str != null) {
            try {
                if (parseActs(new JSONObject(str)).size() > 0) {
                    callback.onSuccess(parseActs(new JSONObject(str)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface RequestCallback {
        void onSuccess(List<ActInstance> acts);

        void onError(String error);
    }

    public abstract String getCacheKey();
}
