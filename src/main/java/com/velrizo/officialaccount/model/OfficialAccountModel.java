/*
 * Holds one official account, follows or unfollows it over HTTP, and keeps its followed flag in
 * step with in-process subscription-change broadcasts. The constructor registers the receiver
 * immediately, so the owner must call unregisterReceiver when done. setViewModel must run before
 * any HTTP callback or matching broadcast, since each of them calls getViewModel without a null
 * check.
 */
package com.velrizo.officialaccount.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.velrizo.activity.ActManager;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.OfficialAccount;
import com.velrizo.officialaccount.vm.OfficialAccountActivityVM;

import org.json.JSONObject;

public class OfficialAccountModel {
    private OfficialAccount account;
    private OfficialAccountActivityVM viewModel;
    private BaseBroadcastReceiver receiver;

    private static final String TAG = "xs[OfficialAccountM]";


    public OfficialAccountModel(final OfficialAccount account) {
        this.account = account;
        // Registration happens before setViewModel can be called, so a matching broadcast in that
        // window would reach a null view model.
        registerReceiver();
    }

    private void registerReceiver() {
        receiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(final Context context, final Intent intent) {
                // A missing id extra defaults to -1, so only broadcasts naming this account's id
                // change it.
                long accountId = intent.getLongExtra("key_extra_account_id", -1L);
                if (account != null && accountId == account.getAccountId()) {
                    boolean followed = intent.getBooleanExtra("key_extra_is_followed", false);
                    // The followed flag comes from the broadcast, defaulting to false when that
                    // extra is missing.
                    account.setFollowed(followed);
                    getViewModel().release();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("SubscribeAccountChangedNotification");
        // Registered on the application context, so the receiver stays registered beyond any
        // single screen until unregisterReceiver runs.
        LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).registerReceiver(receiver, intentFilter);
    }

    public void subscribe() {
        ActManager.followAccount(account.getAccountId(), new HttpCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                // The followed flag is set after the JSON update, so it ends up true whatever the
                // response contains.
                account.updateFromJson(response);
                account.setFollowed(true);
                getViewModel().onFollowSuccess();
            }

            @Override
            public void onFailure(final HttpRequestError error) {
                String errorMessage = HttpErrorHandler.getErrorMessage(error);
                getViewModel().onFollowError(errorMessage);
            }
        });
    }

    public void unsubscribe() {
        ActManager.unfollowAccount(account.getAccountId(), new HttpCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                account.updateFromJson(response);
                // As with following, the flag is forced after the JSON update, here to false.
                account.setFollowed(false);
                getViewModel().onUnfollowSuccess();
            }

            @Override
            public void onFailure(final HttpRequestError error) {
                String errorMessage = HttpErrorHandler.getErrorMessage(error);
                // Unfollow failures are reported through the same onFollowError as follow
                // failures.
                getViewModel().onFollowError(errorMessage);
            }
        });
    }

    public OfficialAccount getAccount() {
        return account;
    }

    public OfficialAccountActivityVM getViewModel() {
        return viewModel;
    }

    public void setViewModel(OfficialAccountActivityVM viewModel) {
        this.viewModel = viewModel;
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).unregisterReceiver(receiver);
        }
    }
}
