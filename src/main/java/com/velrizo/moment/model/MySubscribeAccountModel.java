/*
 * Fetches the official accounts the user subscribes to and marks each parsed account as followed
 * before handing it on. The marking lives in a getModifier override, so the inherited loadCache
 * applies it to cached pages as well. Both paths therefore deliver accounts with followed set to
 * true.
 */
package com.velrizo.moment.model;

import com.velrizo.activity.ActManager;
import com.velrizo.base.fp.Modifier;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.OfficialAccount;
import com.velrizo.moment.CacheUtils;

import java.util.List;

import org.json.JSONObject;

public class MySubscribeAccountModel extends OfficialAccountModel {

    /**
     * Public, unlike the other models' keys, and returned unchanged by getCacheKey.
     */
    public static final String FIRST_PAGE_CACHE_KEY = "MySubscribeAccountModelFirstPage";
    /**
     * One shared, stateless instance serves every model object. It only sets followed to true on
     * the account it is given.
     */
    private static Modifier<OfficialAccount> accountModifier = new Modifier<OfficialAccount>() {
        @Override
        public void modify(OfficialAccount officialAccount) {
            officialAccount.setFollowed(true);
        }
    };

    @Override
    protected Modifier<OfficialAccount> getModifier() {
        return accountModifier;
    }

    @Override
    public void requestPage(int page, int pageSize, RequestCallback callback) {
        // The first argument is always 0L for this list. Callers hand requestPage the page size
        // first (requestPage(PAGE_SIZE, page)), so here page holds the size and pageSize the page.
        ActManager.getSubscribedOfficialAccounts(0L, pageSize, page, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject payload) {
                List<OfficialAccount> list = OfficialAccount.parseList(payload, getSortType());
                // An empty or absent list skips the loop. The modifier check always passes here,
                // because the override returns the static instance.
                if (list!= null && !list.isEmpty() && getModifier() !=null){
                    for (OfficialAccount officialAccount : list) {
                        getModifier().modify(officialAccount);
                    }
                }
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
        return "array";
    }
}
