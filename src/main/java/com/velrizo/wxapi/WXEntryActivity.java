/*
 * Receives WeChat SDK callbacks and turns them into app actions. onCreate and onNewIntent both
 * pass the incoming intent to the shared ZXApplication.wxApi, which calls back onResp. A
 * successful auth response is routed by its state. The login path chains a token fetch, a
 * user-info fetch and loginOnOwnServer, keeping the WeChat data in AccountManager between steps.
 * The bind path fetches the token and user info, calls bindWechat, and then either broadcasts a
 * bind result or opens MergeAccountActivity. Share results, cancels and errors send a local share
 * broadcast, and the finished paths close the activity with finish().
 */
package com.velrizo.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ContactEntity;
import com.velrizo.setting.activity.MergeAccountActivity;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    public static final String TAG = "WXEntryActivity";

    /**
     * Local broadcast action sent by sendShareResponse with no extras, for a successful share and
     * for every non-OK result alike.
     */
    public static final String ACTION_SHARE_RESPONSE
        = "com.velrizo.wechat.share.response";
    /**
     * Local broadcast action sent by sendBindResponse; in the calls below its bind_result extra is
     * either "success" or "BindedPhoneError".
     */
    public static final String ACTION_BIND_RESPONSE
        = "com.velrizo.wechat.bind.response";

    /**
     * STATE_BIND and STATE_LOGIN are compared with SendAuth.Resp.state in onResp. A successful
     * auth response whose state equals neither still has its code, country and language saved, but
     * starts no request.
     */
    public static final String STATE_BIND = "velrizo_wechat_bind";
    public static final String STATE_LOGIN = "velrizo_wechat_login";

    public static final String SCOPE_USERINFO = "snsapi_userinfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transparent);
        // Hands the launch intent to the SDK, which calls onResp on this activity when the intent
        // carries a response.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d("on newIntent", "");
        // setIntent makes getIntent return this newer intent, since an existing instance can
        // receive a later WeChat response here instead of being recreated.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Requests sent from WeChat to the app are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK reaches the login, bind and share handling; every other error code falls
        // into the default branch below.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    // 登录的回调
                    case ConstantsAPI.COMMAND_SENDAUTH: {
                        Log.d(TAG, ">Succeeded in login from wx");
                        SendAuth.Resp respData = (SendAuth.Resp)resp;
                        // The code, country and language are stored for any successful auth
                        // response before the state is checked. The login path later reads the
                        // code back from AccountManager, while the bind path uses respData.code
                        // directly.
                        AccountManager.setWechatCode(this.getApplicationContext(), respData.code);
                        AccountManager.setWechatCountry(this.getApplicationContext(), respData.country);
                        AccountManager.setWechatLanguage(this.getApplicationContext(), respData.lang);

                        // Login chain: token, then user info, then own-server login in
                        // loginOnOwnServer. The progress dialog stays up until the last step.
                        // Each failure dismisses it, toasts and finishes.
                        if (STATE_LOGIN.equals(respData.state)) {
                            showCentralProgress(getString(R.string.wechat_logining));
                            UserRequest.fetchWechatAccessToken(AccountManager.getWechatCode(getApplicationContext()), new HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // Token info must be saved before the next call, because the
                                    // access token and openid passed to fetchWechatUserInfo are
                                    // read back from AccountManager rather than taken from this
                                    // response.
                                    AccountManager.saveWechatTokenInfo(getApplicationContext(), response);
                                    UserRequest.fetchWechatUserInfo(AccountManager.getWechatAccessToken(getApplicationContext()), AccountManager.getWechatOpenId(getApplicationContext())
                                            , new HttpCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            AccountManager.saveWechatUserInfo(getApplicationContext(), response);
                                            // Does not dismiss the dialog; loginOnOwnServer
                                            // does that in both of its callbacks.
                                            loginOnOwnServer();
                                        }

                                        @Override
                                        public void onFailure(HttpRequestError error) {
                                            dismissCentralProgress();
                                            Toast.makeText(WXEntryActivity.this, getString(R.string.failed_in_fetching_user_info_plz_try_later), Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    });
                                }
                                @Override
                                public void onFailure(HttpRequestError error) {
                                    dismissCentralProgress();
                                    Toast.makeText(WXEntryActivity.this, getString(R.string.failed_in_fetching_user_info_plz_try_later), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            });
                        } else if (STATE_BIND.equals(respData.state)) {
                            // The bind path keeps the token and user info in local finals instead
                            // of AccountManager. Nothing is stored unless bindWechat ends in the
                            // final else branch.
                            showCentralProgress("微信绑定中");

                            UserRequest.fetchWechatAccessToken(respData.code, new HttpCallback() {
                                @Override
                                public void onSuccess(final JSONObject tokenResponse) {
                                    // optString yields an empty string for a missing key rather
                                    // than throwing.
                                    final String  mWechatAccessToken  = tokenResponse.optString("access_token");
                                    final String  mWechatOpenId       = tokenResponse.optString("openid");

                                    UserRequest.fetchWechatUserInfo(mWechatAccessToken, mWechatOpenId, new HttpCallback() {
                                        @Override
                                        public void onSuccess(final JSONObject wechatAccount) {
                                            final String  mWechatUnionId    = wechatAccount.optString("unionid");
                                            final String  mWechatOpenIdTemp = mWechatOpenId;
                                            final String  mWechatNickName   = wechatAccount.optString("nickname");
                                            final String  mWechatAvatar     = wechatAccount.optString("headimgurl");

                                            UserRequest.bindWechat(mWechatOpenIdTemp, mWechatUnionId
                                                , mWechatNickName, mWechatAvatar , new HttpCallback() {
                                                        @Override
                                                        public void onSuccess(JSONObject response) {

                                                            // The dialog is dismissed once, before branching, so
                                                            // it is closed in each of the three outcomes below;
                                                            // all three then reach finish().
                                                            dismissCentralProgress();
                                                            Log.d(TAG, response.toString());

                                                            String code = response.optString("code");
                                                            // BindedPhoneError only notifies listeners; nothing
                                                            // is saved and no other screen opens.
                                                            if ("BindedPhoneError".equals(code)) {
                                                                sendBindResponse("BindedPhoneError");
                                                            } else if("BindRegisteredError".equals(code)) {
                                                                // For BindRegisteredError, MergeAccountActivity is
                                                                // opened with the account returned by the server
                                                                // plus the token and profile values gathered above.
                                                                // No bind broadcast is sent for this case.
                                                                JSONObject jsonWechatUser = response.optJSONObject("wechatUser");
                                                                ContactEntity wechatUser = new ContactEntity(jsonWechatUser);

                                                                Intent intent = new Intent(WXEntryActivity.this, MergeAccountActivity.class);
                                                                intent.putExtra("wechat_account", wechatUser);
                                                                intent.putExtra("wechat_unionid", mWechatUnionId);
                                                                intent.putExtra("wechat_openid", mWechatOpenIdTemp);
                                                                intent.putExtra("wechat_nickname", mWechatNickName);
                                                                intent.putExtra("wechat_avatar", mWechatAvatar);
                                                                intent.putExtra("wechat_access_token", mWechatAccessToken);
                                                                intent.putExtra("events_count", response.optJSONObject("user").optInt("events_count"));

                                                                startActivity(intent);
                                                            } else {
                                                                // Any other code, including a response without a
                                                                // code field, is treated as success: the token and
                                                                // user info are stored and listeners get "success".
                                                                AccountManager.saveWechatTokenInfo(WXEntryActivity.this, tokenResponse);
                                                                AccountManager.saveWechatUserInfo(WXEntryActivity.this, wechatAccount);
                                                                sendBindResponse("success");
                                                            }
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onFailure(HttpRequestError error) {
                                                            Log.d(TAG, error.toString());
                                                            dismissCentralProgress();
                                                            Toast.makeText(WXEntryActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
                                                            finish();
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onFailure(HttpRequestError error) {
                                            dismissCentralProgress();
                                            Toast.makeText(WXEntryActivity.this,
                                                    getString(R.string.failed_in_fetching_user_info_plz_try_later)
                                                    , Toast.LENGTH_LONG)
                                                 .show();
                                            finish();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(HttpRequestError error) {
                                    dismissCentralProgress();
                                    Toast.makeText(WXEntryActivity.this,
                                            getString(R.string.failed_in_fetching_user_info_plz_try_later)
                                            , Toast.LENGTH_LONG)
                                            .show();
                                    finish();
                                }
                            });
                        }
                        break;
                    }
                    // 分享的回调
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                        Log.d(TAG, ">Succeeded in sending message to wx");
                        // This is the same extra-less broadcast that the cancel and error branch
                        // sends.
                        sendShareResponse();
                        ViewUtils.showShortToast("分享成功");
                        finish();
                        break;
                    }
                }
                break;
            // 用户直接回到应用
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            // 用户拒绝
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            // User cancel, auth denial and any other non-OK code share this branch. It sends the
            // share broadcast even when the response came from a login or bind request, and it
            // never sends a bind broadcast.
            default: {
                Log.d(TAG, ">Back to APP");
                sendShareResponse();
                finish();
            }
        }
    }

    private void sendShareResponse() {
        LocalBroadcastManager mLocalBroadcastMgr = LocalBroadcastManager.getInstance(this);
        Intent             responseIntent     = new Intent();
        responseIntent.setAction(ACTION_SHARE_RESPONSE);
        mLocalBroadcastMgr.sendBroadcast(responseIntent);
    }

    private void sendBindResponse(String bindResult) {
        LocalBroadcastManager mLocalBroadcastMgr = LocalBroadcastManager.getInstance(this);
        Intent responseIntent = new Intent();
        responseIntent.setAction(ACTION_BIND_RESPONSE);
        responseIntent.putExtra("bind_result", bindResult);
        mLocalBroadcastMgr.sendBroadcast(responseIntent);
    }

    private void handleIntent(Intent intent) {
        // ZXApplication.wxApi is a static field that must already be initialised when this
        // activity starts.
        ZXApplication.wxApi.handleIntent(intent, this);
    }

    /**
     * Final login step. It reads the openid, unionid, nickname and avatar URL that the two earlier
     * callbacks saved in AccountManager, so it must only run after both saves.
     */
    private void loginOnOwnServer() {
        AccountManager.loginWithWechat(
            AccountManager.getWechatOpenId(getApplicationContext())
            , AccountManager.getWechatUserUnionId(getApplicationContext())
            , AccountManager.getWechatUserNickname(getApplicationContext())
            , AccountManager.getWechatUserHeadImgUrl(getApplicationContext())
            , new HttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // saveLoginResponse reports whether the server's login reply could be stored.
                    // A false result is handled like a request failure: preferences are cleared
                    // and an error toast is shown.
                    boolean success = AccountManager.saveLoginResponse(getApplicationContext(), response);
                    if (success) {
                        dismissCentralProgress();
                        finish();
                    } else {
                        dismissCentralProgress();
                        AccountManager.clearPreferences(WXEntryActivity.this);
                        Toast.makeText(WXEntryActivity.this, getString(R.string.failed_in_saving_local_account)
                                , Toast.LENGTH_LONG).show();
                        Log.d(TAG, "Failed in save in local");
                        finish();
                    }
                }

                @Override
                public void onFailure(HttpRequestError error) {
                    dismissCentralProgress();
                    AccountManager.clearPreferences(WXEntryActivity.this);
                    Toast.makeText(WXEntryActivity.this
                            , getString(R.string.wechat_login_failed_plz_try_later), Toast.LENGTH_LONG)
                            .show();
                    Log.d(TAG, "Failed in logining on own server");
                    finish();
                }
            });
    }
}
