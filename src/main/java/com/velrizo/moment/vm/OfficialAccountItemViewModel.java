/*
 * Wraps one official account for a list row, with two actions on its bound view: loadDetail
 * follows the account and refreshes the row, and openDetail opens the account's page. Both take
 * their Activity from the context of the view's Android view, so bindUi must have run first.
 */
package com.velrizo.moment.vm;

import android.app.Activity;

import com.velrizo.activity.ActManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IUI;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.OfficialAccount;
import com.velrizo.officialaccount.activity.OfficialAccountActivity;

import org.json.JSONObject;

public class OfficialAccountItemViewModel implements IViewModel {
    protected IView view;
    protected OfficialAccount account;

    @Override
    public void bindUi(IUI ui) {
        setView((IView)ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public OfficialAccountItemViewModel(OfficialAccount account) {
        this.account = account;
    }

    public OfficialAccount getAccount() {
        return account;
    }

    public void setView(IView view) {
        this.view = view;
    }

    public IView getView() {
        return view;
    }

    @Override
    public void release() {

    }

    /**
     * Does nothing for an account that is already followed. Otherwise it shows a central progress
     * indicator, sends the follow request, and dismisses the indicator on either outcome. Success
     * also copies the returned JSON into the account, marks it followed and redraws the row;
     * failure shows an error toast.
     */
    public void loadDetail() {
        if (!account.isFollowed()) {
            // The view's context must be a BaseActivity, or this cast throws.
            final BaseActivity activity = (BaseActivity) getView()
                    .getAndroidView().getContext();
            activity.showCentralProgress("");
            ActManager.followAccount(account.getAccountId(), new HttpCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    account.updateFromJson(json);
                    account.setFollowed(true);
                    getView().onUiRefresh();
                    activity.dismissCentralProgress();
                }

                @Override
                public void onFailure(HttpRequestError e) {
                    activity.dismissCentralProgress();
                    HttpErrorHandler.showErrorToast(e);
                }
            });
        }
    }

    public void openDetail() {
        // 进入官方帐号页
        OfficialAccountActivity.start((Activity)getView()
                .getAndroidView().getContext(), account);
    }
}
