/*
 * Shows the account to be unbound and its registration time, both read from the launching intent.
 * On confirm it sends an unbind request and, only after that succeeds, a rebind request with the
 * same account and verify code. A successful rebind saves the returned user object as the profile,
 * sets RESULT_OK and closes the screen. A failed request at either step shows an error toast and
 * leaves the screen open. On KitKat and later the status bar is made translucent and a spacer view
 * is sized to fill the space under it.
 */
package com.velrizo.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBindActivity extends BaseActivity {
    public static final String TAG = "UnBindActivity";

    View statusBarView;
    TextView accountText, registerTimeText;
    ImageView closeButton;
    RelativeLayout confirmButton;
    /**
     * Copied from the intent in onCreate and sent unchanged with both the unbind and rebind
     * requests. It is null if the extra is missing.
     */
    private String accountInfo;
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_bind);
        // Looks up the views. It must run before setupListeners and the status-bar block,
        // because both dereference these fields.
        findViews();
        setupListeners();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            // The spacer's params are cast to LinearLayout.LayoutParams, so the spacer must sit in
            // a LinearLayout. Its height becomes the status bar height so the content starts below
            // the translucent bar.
            LinearLayout.LayoutParams statusBarParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            statusBarParams.height = DisplayUtil.getStatusBarHeight(this);

            statusBarView.setLayoutParams(statusBarParams);
        }
        // The extras are read after the listeners are attached. This works because the fields are
        // only read when confirm is clicked, after onCreate has returned.
        Intent intent = getIntent();
        accountInfo=intent.getStringExtra("account_info");
        verifyCode=intent.getStringExtra("verify_code");
        accountText.setText(accountInfo);
        registerTimeText.setText(intent.getStringExtra("create_time"));
    }

    private void findViews() {
        statusBarView = findViewById(R.id.v_status_bar);
        accountText = (TextView) findViewById(R.id.tv_un_bind_account);
        registerTimeText = (TextView) findViewById(R.id.tv_un_bind_account_register_time);
        closeButton = (ImageView) findViewById(R.id.iv_un_bind_close);
        confirmButton = (RelativeLayout) findViewById(R.id.rl_un_bind_confirm);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnBindActivity.this.onBackPressed();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先解绑，成功后再重新绑定
                UserRequest.unbindAccount(accountInfo, verifyCode, new HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                // This runs only from the unbind success callback, so rebinding
                                // never starts when unbinding fails. Both requests carry the same
                                // account and verify code values.
                                UserRequest.rebindAccount(accountInfo, verifyCode, new HttpCallback() {
                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        Log.d(TAG, data.toString());
                                        try {
                                            // optString never returns null, so code.toString() in
                                            // the else branch cannot throw when the reply has no
                                            // code.
                                            String code = data.optString("code");

                                            // Only the "success" code saves the returned profile
                                            // and closes the screen. Any other code is shown as a
                                            // toast and the screen stays, whether or not the reply
                                            // carries a user. getJSONObject throws JSONException
                                            // when a success reply has no "user"; then only a stack
                                            // trace is printed.
                                            if ("success".equals(code)) {
                                                JSONObject user = data.getJSONObject("user");
                                                Context context = getApplicationContext();
                                                AccountManager.saveUserProfile(context, user);

                                                Toast.makeText(UnBindActivity.this, "解绑并重新绑定成功", Toast.LENGTH_SHORT).show();
                                                // The result is set before finish so the starting
                                                // activity receives RESULT_OK in its result
                                                // callback.
                                                setResult(RESULT_OK);
                                                UnBindActivity.this.finish();
                                            } else {
                                                Toast.makeText(UnBindActivity.this, code.toString(), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpRequestError error) {
                                        // The rebind failure is handled like the unbind failure,
                                        // with a log line and an error toast. The screen stays
                                        // open, so confirm can be pressed again.
                                        Log.d(TAG, error.toString());
                                        HttpErrorHandler.showErrorToast(error);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(HttpRequestError error) {
                                Log.d(TAG, error.toString());
                                HttpErrorHandler.showErrorToast(error);
                            }
                        });
                    }
        });
    }

    /**
     * OR with the bit sets the translucent-status flag, and AND with its complement clears it. All
     * other flag bits keep their values. The changed attributes are then passed back to the window
     * with setAttributes.
     */
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
