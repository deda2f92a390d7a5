/*
 * Shows which Google account is linked to the signed-in user and lets the user sync or unbind it.
 * onCreate wires the views, then refreshAccount reads the stored account from AccountManager and
 * sets the label and the unbind button. Sync and unbind each show a blocking progress dialog and
 * call the server through UserRequest. Every success and failure path dismisses that dialog, and
 * success ends in refreshAccount so the screen matches the stored account.
 */
package com.velrizo.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;

import org.json.JSONObject;

/**
 * 谷歌日历绑定页：显示已关联的谷歌账号，可同步或解除绑定。
 */
public class GoogleBindingActivity extends BaseActivity {

    private TopBar topBar;
    private TextView accountView;
    private Button syncButton;
    private Button unbindButton;

    /**
     * Takes only the calling Activity; the page reads no Intent extras and gets all its state from
     * AccountManager.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GoogleBindingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_binding);
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        accountView = (TextView) findViewById(R.id.tv_google_account);
        syncButton = (Button) findViewById(R.id.btn_google_sync);
        unbindButton = (Button) findViewById(R.id.btn_google_unbind);
        topBar.bindViewModel(TopBarViewModel.Factory.create(R.drawable.icon_back_gray, "谷歌日历", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, null));
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncGoogle();
            }
        });
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGoogleAccount();
            }
        });
        // Runs after the listeners are set, so the first render already reflects the stored
        // account.
        refreshAccount();
    }

    private void refreshAccount() {
        String gmail = AccountManager.getAssociatedGoogleAccount(getApplicationContext());
        // isEmpty is true for both null and "", so an account cleared with null shows as unbound
        // and the unbind button is hidden.
        if (TextUtils.isEmpty(gmail)) {
            accountView.setText("未绑定谷歌账号");
            unbindButton.setVisibility(View.GONE);
        } else {
            accountView.setText("已绑定谷歌账号：" + gmail);
            unbindButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 服务器同步后重新读取用户信息，其中的google_token决定显示的账号。
     */
    private void syncGoogle() {
        showCentralProgress("正在同步，请稍候...");
        UserRequest.syncGoogle(new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The sync response is not read. The user info is fetched again so the stored
                // account, and so the label, is up to date before refreshAccount runs.
                AccountManager.fetchUserInfo(getApplicationContext(), new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        dismissCentralProgress();
                        refreshAccount();
                    }

                    @Override
                    public void onFailure(HttpRequestError error) {
                        dismissCentralProgress();
                        HttpErrorHandler.showErrorToast(error);
                    }
                });
            }

            @Override
            public void onFailure(HttpRequestError error) {
                // If the sync call itself fails, fetchUserInfo is never called and the label keeps
                // its old value.
                dismissCentralProgress();
                HttpErrorHandler.showErrorToast(error);
            }
        });
    }

    private void deleteGoogleAccount() {
        showCentralProgress("正在解除绑定...");
        UserRequest.deleteGoogleAccount(new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                dismissCentralProgress();
                // The local association is cleared only after the server reports success, so a
                // failed request leaves the label and the unbind button as they were.
                AccountManager.setAssociatedGoogleAccount(getApplicationContext(), null);
                refreshAccount();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                dismissCentralProgress();
                HttpErrorHandler.showErrorToast(error);
            }
        });
    }
}
