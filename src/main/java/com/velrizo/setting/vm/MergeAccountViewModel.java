/*
 * Shows a choice between merging a WeChat account into the signed-in account or into the account
 * already bound to that WeChat login, then sends the merge request. loadIntentExtras must run
 * before the contact getters or mergeAccount, since they read the fields it fills from the
 * launching Intent. The bound MergeAccountActivity supplies the context for AccountManager
 * lookups, for the local broadcast and for finishing. A merge call goes through UserRequest, and
 * both of its callbacks report the outcome with sendBindResult before closing the screen.
 */
package com.velrizo.setting.vm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ContactEntity;
import com.velrizo.setting.activity.MergeAccountActivity;

import org.json.JSONObject;

/**
 * Holds no state beyond the bound activity and the values copied from one Intent, and release
 * frees nothing.
 */
public class MergeAccountViewModel implements IViewModel {

    /**
     * Intent extra keys for this screen. The code that starts MergeAccountActivity must put values
     * under these exact strings for loadIntentExtras to find them.
     */
    public static final String WECHAT_ACCOUNT_EXTRA = "wechat_account";

    public static final String WECHAT_UNION_ID_EXTRA = "wechat_unionid";

    public static final String WECHAT_OPEN_ID_EXTRA = "wechat_openid";

    public static final String WECHAT_NICKNAME_EXTRA = "wechat_nickname";

    public static final String WECHAT_AVATAR_EXTRA = "wechat_avatar";

    public static final String EVENTS_COUNT_EXTRA = "events_count";

    public static final String WECHAT_ACCESS_TOKEN_EXTRA = "wechat_access_token";

    /**
     * Set through bindUi; every method that reaches AccountManager, LocalBroadcastManager or
     * finish needs it non-null.
     */
    private MergeAccountActivity activity;
    /**
     * Parcelable taken from the WECHAT_ACCOUNT_EXTRA extra; the contact getters dereference it
     * with no null check.
     */
    private ContactEntity contactEntity;
    private String unionId;
    private String openId;
    private String nickname;
    private String avatar;
    private String accessToken;
    /**
     * Comes from EVENTS_COUNT_EXTRA and stays 0 when the Intent lacks that extra.
     */
    private int eventsCount;

    @Override
    public void bindUi(IUI ui) {
        // The cast throws ClassCastException if the UI is not a MergeAccountActivity.
        this.setActivity((MergeAccountActivity) ui);
    }

    @Override
    public IUI getUi() {
        return this.getActivity();
    }

    public void setActivity(MergeAccountActivity activity) {
        this.activity = activity;
    }

    public MergeAccountActivity getActivity() {
        return activity;
    }

    @Override
    public void release() {

    }



    public void loadIntentExtras(Intent intent) {
        // Absent String extras come back as null, so a missing access token reaches UserRequest as
        // null.
        contactEntity = intent.getParcelableExtra(WECHAT_ACCOUNT_EXTRA);
        unionId = intent.getStringExtra(WECHAT_UNION_ID_EXTRA);
        openId = intent.getStringExtra(WECHAT_OPEN_ID_EXTRA);
        nickname = intent.getStringExtra(WECHAT_NICKNAME_EXTRA);
        avatar = intent.getStringExtra(WECHAT_AVATAR_EXTRA);
        accessToken = intent.getStringExtra(WECHAT_ACCESS_TOKEN_EXTRA);
        eventsCount = intent.getIntExtra(EVENTS_COUNT_EXTRA, 0);
    }

    public void loadAvatar(String avatarUrl, ImageView imageView){
        // Loads the image asynchronously through the shared Universal Image Loader instance, using
        // the fade-in avatar options from ImageConfig.
        ImageLoader.getInstance().displayImage(avatarUrl, imageView, ImageConfig.getAvatarFadeOptions());
    }

    public String getAccountName() {
        // Returns the avatar URL that AccountManager stores for the bound activity's context.
        return AccountManager.getAvatarUrl(getActivity());
    }

    public String getContactName() {
        // Reads the avatar from the contact parcel; a missing parcel throws NullPointerException.
        return contactEntity.getAvatar();
    }

    public String getAccountId() {
        // Returns the name that AccountManager stores for the bound activity's context.
        return AccountManager.getName(getActivity());
    }

    public String getContactId() {
        return contactEntity.getName();
    }

    /**
     * True sends only the WeChat access token. False sends the open id, union id, nickname and
     * avatar with the access token. Every outcome broadcasts a result and then finishes the activity, so
     * the screen never stays open after a response.
     */
    public void mergeAccount(boolean mergeToThis){
        if (mergeToThis) {
            UserRequest.bindWechatMergeToThis(accessToken, new HttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Logs the raw server response under the tag MergeAccountActivity; only this
                    // branch logs it.
                    Log.d("MergeAccountActivity",response.toString());
                    // The broadcast goes out before finish, so listeners receive the result even
                    // though the screen then closes.
                    sendBindResult("success");
                    closeActivity();
                }

                @Override
                public void onFailure(HttpRequestError error) {
                    sendBindResult("fail");
                    closeActivity();
                }
            });
        } else {
            UserRequest.bindWechatMergeToOrigin(openId, unionId, nickname, avatar, accessToken, new HttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    sendBindResult("mergeToOrigin");
                    closeActivity();
                }

                @Override
                public void onFailure(HttpRequestError error) {
                    sendBindResult("fail");
                    closeActivity();
                }
            });
        }
    }

    /**
     * Receivers must listen for action "com.velrizo.wechat.bind.response" through
     * LocalBroadcastManager in this process. The "bind_result" extra holds "success",
     * "mergeToOrigin" or "fail".
     */
    private void sendBindResult(String result) {
        // Uses the bound activity as context, so the activity must still be attached when the HTTP
        // callback fires.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MergeAccountViewModel.this.getActivity());
        Intent intent = new Intent();
        intent.setAction("com.velrizo.wechat.bind.response");
        intent.putExtra("bind_result", result);
        localBroadcastManager.sendBroadcast(intent);
    }

    public int getEventsCount() {
        return eventsCount;
    }

    public int getContactEventCount() {
        // Reads the event count from the contact parcel, unlike getEventsCount, which returns the
        // separate Intent extra.
        return contactEntity.getEventsCount();
    }

    public void closeActivity(){
        getActivity().finish();
    }
}
