/*
 * Splits one hot-activities response into banner acts and recommended acts. Banners are read only
 * for page 1, so on later pages getBanners returns null. Recommended acts are parsed on every
 * page.
 */
package com.velrizo.moment.model;

import com.velrizo.models.ActInstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotActsPagingListData {
    private List<ActInstance> banners;
    /**
     * Filled in step with the banners: one image string per banner object, in the same order, so
     * index i here belongs to banner i.
     */
    private List<String> imageUrls = new ArrayList<>();
    private List<ActInstance> recommended;

    public HotActsPagingListData(JSONObject o, int page) {
        if (page == 1) {
            banners = parseActs(o, "banners", true);
        }
        recommended = parseActs(o, "recommended", false);
    }

    public List<ActInstance> getBanners() {
        return banners;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public List<ActInstance> getRecommended() {
        return recommended;
    }

    List<ActInstance> parseActs(JSONObject jsonObject, String key, boolean isBanners) {
        List<ActInstance> acts = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray != null) {
            // Clears the list before refilling it, so parsing banners twice on one instance does
            // not stack the image strings.
            if (isBanners) {
                imageUrls.clear();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsObj = jsonArray.optJSONObject(i);
                if (jsObj != null) {
                    if (isBanners) {
                        imageUrls.add(jsObj.optString("image"));
                    }
                    ActInstance actInstance = new ActInstance(jsObj);
                    acts.add(actInstance);
                }
            }
        }
        return acts;
    }
}
