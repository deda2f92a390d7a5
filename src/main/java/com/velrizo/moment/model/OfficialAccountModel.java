/*
 * Base for sources of official-account lists. Subclasses supply requestPage, the cache key and the
 * sort type string, and may override getModifier to adjust each parsed account. loadCache rebuilds
 * a list from the cached JSON string using the same sort type and modifier, so cached results
 * match fresh ones.
 */
package com.velrizo.moment.model;

import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.fp.Modifier;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.models.OfficialAccount;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OfficialAccountModel {

    public interface RequestCallback {
        void onSuccess(List<OfficialAccount> officialAccounts);

        void onError(String error);
    }

    public abstract void requestPage(int page, int pageSize, RequestCallback callback);

    /**
     * Gives both callbacks empty bodies, so a caller can override just one.
     */
    public abstract static class RequestCallbackAdapter implements OfficialAccountModel.RequestCallback {
        @Override
        public void onSuccess(List<OfficialAccount> officialAccounts) {

        }

        @Override
        public void onError(String error) {

        }
    }

    public abstract String getCacheKey();

    public abstract String getSortType();


    /**
     * init a modifier to change officialAccount
     * @return Modifier<OfficialAccount>
     */
    protected Modifier<OfficialAccount> getModifier(){
        return null;
    }


    /**
     * Calls onSuccess only for a non-empty parsed list. A missing key, an empty list or bad JSON
     * ends with no callback; bad JSON is logged through CrashUtils and its stack trace is printed.
     */
    public void loadCache(String key, RequestCallback callback) {
        String str = SharedPreferencesManager.getHttpDataCachePreferences().getString(key, null);
        if (str != null) {
            try {
                List<OfficialAccount> list = OfficialAccount.parseList(new JSONObject(str), getSortType());
                if (list!= null && !list.isEmpty()){
                    if (getModifier() != null){
                        for (OfficialAccount officialAccount : list) {
                            getModifier().modify(officialAccount);
                        }
                    }
                    callback.onSuccess(list);
                }
            } catch (JSONException e) {
                CrashUtils.logMessage("e = [" + e + "]");
                e.printStackTrace();
            }
        }
    }
}
