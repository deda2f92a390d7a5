/*
 * Loads an official account's activities over HTTP page by page and hands the parsed results to a
 * list view model. loadNextPage requests PAGE_SIZE items at the current page. On success it
 * advances page, refreshes the account from the response, and passes a flag that is true only for
 * page one. resetPage returns to page one without cancelling anything in flight. loadInstances
 * separately fetches the first pageSize items and passes them, keyed by id, to updateDetails
 * without touching page.
 */
package com.velrizo.officialaccount.model;

import com.velrizo.activity.ActManager;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ActInstance;
import com.velrizo.models.OfficialAccount;
import com.velrizo.officialaccount.vm.OfficialAccountActListFVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialAccountListModel {

    protected OfficialAccount account;
    private OfficialAccountActListFVM viewModel;
    /**
     * page starts here and always holds the next page to request.
     */
    private static final int FIRST_PAGE = 1;

    /**
     * 几条数据
     */
    private static final int PAGE_SIZE = 5;
    /**
     * 加载第几页
     */
    private int page = FIRST_PAGE;


    private static final String TAG = "xs[OfficialAccountLM]";


    public OfficialAccountListModel(OfficialAccountActListFVM viewModel, OfficialAccount account) {
        this.viewModel = viewModel;
        this.account = account;
    }

    public void loadNextPage(ActManager.ActType type) {
        ActManager.getActivities(account.getAccountId(), PAGE_SIZE, page, type, new HttpCallback() {
            // Captures the page at request time so onSuccess can spot stale responses. If two
            // calls are made at page 1, the first response advances page to 2, and the second sees
            // 1 != 2 and is dropped. A page 2 response arriving after resetPage is also dropped.
            // Failures are reported whatever page they were for.
            private int requestedPage = page;

            @Override
            public void onSuccess(JSONObject response) {
                // 0. Drop the response when a newer request has been made
                if (requestedPage != page) {
                    return;
                }
                // 1. advance the page
                page++;
                updateAccount(response);
                // 2. JSON Array
                List<ActInstance> instances = parseActInstances(response);
                // 3. hand the data to the ViewModel
                getViewModel().onDataLoaded(instances, requestedPage == FIRST_PAGE);
                // 4. is Finished ?
                if (instances.size() < PAGE_SIZE) {
                    // A short page means there is nothing further. For example, 3 of 5 items stops
                    // loading, while a final page of exactly 5 leaves loading on until a later
                    // request returns fewer.
                    getViewModel().finishLoadMore();
                }

            }

            @Override
            public void onFailure(HttpRequestError error) {
                String errorMessage = HttpErrorHandler.getErrorMessage(error);
                getViewModel().onLoadError(errorMessage);
            }
        });
    }

    private List<ActInstance> parseActInstances(final JSONObject response) {
        List<ActInstance> activityList = new ArrayList<ActInstance>();
        JSONArray activityArray = response.optJSONArray("templateInstances");
        try {
            int length = activityArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = activityArray.getJSONObject(i);
                activityList.add(new ActInstance(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Logged, not rethrown. Items parsed before the malformed element are still returned.
            CrashUtils.logException(e);
        }
        return activityList;
    }

    private void updateAccount(final JSONObject response) {
        // The account is updated only when the response carries this object.
        JSONObject accountJson = response.optJSONObject("activityOfficialAccount");
        if (accountJson != null) {
            getAccount().updateFromJson(accountJson);
        }
    }

    public OfficialAccount getAccount() {
        return account;
    }

    public OfficialAccountActListFVM getViewModel() {
        return viewModel;
    }

    /**
     * The staleness check in loadNextPage discards responses requested before this reset.
     */
    public void resetPage() {
        page = FIRST_PAGE;
    }

    public void loadInstances(ActManager.ActType type, int pageSize) {
        // A page size below 1 returns without sending a request.
        if (pageSize < 1) {
            return;
        }
        ActManager.getActivities(account.getAccountId(), pageSize, FIRST_PAGE, type, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray activityArray = response.optJSONArray("templateInstances");
                Map<Long, JSONObject> objectMap = new HashMap<>();
                try {
                    int length = activityArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = activityArray.getJSONObject(i);
                        // optLong yields 0 when "id" is absent. A duplicate id keeps the later
                        // object, so the map can hold fewer entries than the array.
                        objectMap.put(jsonObject.optLong("id"), jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CrashUtils.logException(e);
                }
                getViewModel().updateDetails(objectMap);
            }

            @Override
            public void onFailure(HttpRequestError error) {

            }
        });
    }


}
