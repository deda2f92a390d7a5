/*
 * Lets a signed-in user bind a phone number: a verification code is requested for the typed
 * number, then the number and code are sent to bind the account. The first successful request
 * sends an SMS code and sets codeSent, so later requests ask for a voice code instead. Each
 * request starts a 60-second countdown on a Timer, which disables the button and updates its label
 * on the UI thread. A successful bind saves the returned profile and phone in AccountManager and
 * finishes with RESULT_OK. A phone already registered to another account leads to a dialog that
 * can hand over to UnBindActivity, whose RESULT_OK is passed back up the same way.
 */
package com.velrizo.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.Utils;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.TopToast;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {

    public static final String TAG = "BindPhoneActivity";

    /**
     * Intent extra keys under which the phone, the registered account's creation day and the
     * verification code are passed to UnBindActivity.
     */
    public static final String VERIFY_CODE_KEY = "verify_code";
    public static final String ACCOUNT_INFO_KEY = "account_info";
    public static final String CREATE_TIME_KEY = "create_time";

    EditText phoneEdit;
    EditText codeEdit;
    TextView verifyCodeView;
    RelativeLayout iconBarLayout;
    /**
     * Set only after an SMS request succeeds; once true, the get-code button asks for a voice code
     * instead, and resetPhoneInput clears it again.
     */
    boolean codeSent = false;
    /**
     * Seconds left on the resend countdown, set to 60 on each request and decremented once per
     * tick by CountDownTimerTask.
     */
    long countDown = 0;
    /**
     * A new Timer is created on each request and is cancelled when the countdown ends, when the
     * input is reset or when the activity is destroyed.
     */
    Timer countDownTimer;
    private TopBar topBar;

    /**
     * Launches this screen for a result; the caller receives RESULT_OK after a direct bind
     * succeeds or after UnBindActivity reports success.
     */
    public static void start(Activity fromActivity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(fromActivity, BindPhoneActivity.class);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Views must be found before setupGetCodeButton and initTopBar run, because those methods
        // attach listeners and the view model to them.
        findViews();

        setupGetCodeButton();

        initTopBar();
    }

    private void initTopBar() {
        setupTopBar();
    }

    private void setupTopBar() {
        TopBarViewModel topBarViewModel = new TopBarViewModel();
        topBarViewModel.setLeftItem(new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_close_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));
        // The right icon submits the bind, while the left one closes the screen like the back key.
        topBarViewModel.setRightItem(new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_save_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performBindPhone();
            }
        }));
        topBar.bindViewModel(topBarViewModel);
    }

    private void findViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        iconBarLayout = (RelativeLayout) findViewById(R.id.rl_bind_phone_icon_bar);
        ViewGroup.LayoutParams layoutParams = iconBarLayout.getLayoutParams();
        int screenHeight = ScreenUtils.getScreenHeight();
        // Sizes the icon bar as a fixed share of the screen height, truncated by the cast: for
        // example, a 1920-pixel screen gives 566 pixels.
        layoutParams.height = (int) (screenHeight * 0.29531);
        verifyCodeView = (TextView) findViewById(R.id.tv_bind_phone_get_verify_code);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
    }

    private void setupGetCodeButton() {
        verifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getCurrentFocus());

                final String phone = phoneEdit.getText().toString().trim();
                if (!Utils.isValidPhoneNumber(phone)) {
                    showTopToast(ResUtils.getString(R.string.invalid_phone_number));
                } else {
                    // The button is disabled and the countdown starts before the server answers,
                    // so a retry stays blocked for the full 60 seconds whatever the outcome.
                    verifyCodeView.setEnabled(false);
                    countDownTimer = new Timer();
                    countDown = 60;
                    // Fires immediately and then every 1000 ms: the first tick shows 60, and
                    // countDown reaches 0 on the 61st tick, about a minute later.
                    countDownTimer.schedule(new CountDownTimerTask(), 0, 1000);
                    // Once an SMS code has gone out, further requests on this screen ask the
                    // server to deliver the code by voice call.
                    if (codeSent) {
                        UserRequest.sendVoiceVerifyCode(phone, new HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                showTopToast("语音验证码将通过电话发送给您，请注意接听");
                            }

                            @Override
                            public void onFailure(HttpRequestError errorResponse) {
                                String message = HttpErrorHandler.getErrorMessage(errorResponse);
                                showTopToast(message);
                            }
                        });
                    } else {
                        UserRequest.sendSmsVerifyCode(phone, new HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // A negative error field in an otherwise successful response
                                // counts as a failed send, and codeSent stays false so the next
                                // request tries SMS again.
                                if (jsonObject.optInt("error") < 0) {
                                    BindPhoneActivity.this.showTopToast("验证码发送失败，请稍后重试");
                                } else {
                                    codeSent = true;
                                    BindPhoneActivity.this.showTopToast(getString(R.string.toast_sms_has_been_send));
                                }
                            }

                            @Override
                            public void onFailure(HttpRequestError errorResponse) {
                                String message = HttpErrorHandler.getErrorMessage(errorResponse);
                                BindPhoneActivity.this.showTopToast(message);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Validates the phone and code locally, shows a progress indicator, then posts the bind and
     * branches on the response's code field. The indicator is dismissed on both success and
     * failure before any message is shown.
     */
    private void performBindPhone() {
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        final String phone = phoneEdit.getText().toString();
        final String verifyCode = codeEdit.getText().toString();
        if (!Utils.isValidPhoneNumber(phone)) {
            showTopToast(getResources().getString(R.string.invalid_phone_number));
        } else if (!Utils.isValidVerificationCode(verifyCode)) {
            showTopToast(getResources().getString(R.string.invalid_verify_code));
        } else {
            showCentralProgress("正在绑定中，请稍候...");
            UserRequest.bindPhone(phoneEdit.getText().toString(), codeEdit.getText().toString(), new HttpCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    dismissCentralProgress();
                    String error = jsonObject.optString("code");
                    JSONObject user = jsonObject.optJSONObject("user");
                    // An empty or missing code field means the bind succeeded: the returned user
                    // replaces the stored profile, the phone is stored and RESULT_OK goes back to
                    // the caller.
                    if (TextUtils.isEmpty(error)) {
                        AccountManager.saveUserProfile(getApplicationContext(), user);
                        AccountManager.setPhone(getApplicationContext(), phone);
                        Toast.makeText(BindPhoneActivity.this, getString(R.string.bind_succeed), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();

                    } else if (error.equals("BindedPhoneError") || error.equals("BindedError")) {
                        // Both of these codes mean the account already has a phone bound, so only
                        // an informational dialog is shown.
                        showInformDialog("该账号已被绑定，不能再次绑定");
                    } else if (error.equals("BindRegisteredError")) {

                        // The number belongs to an already registered account. Only the part of
                        // created_at before the first space is kept, so "day time" becomes "day",
                        // and an empty value is passed on unchanged.
                        String create_time = user.optString("created_at");
                        if (!TextUtils.isEmpty(create_time)) {
                            create_time = create_time.split(" ")[0];
                        }
                        showRebindDialog(error, phone, create_time, verifyCode);
                    } else {
                        // Any other code gets a generic failure toast.
                        showTopToast("绑定失败，请稍后重试");
                    }
                }

                @Override
                public void onFailure(HttpRequestError errorResponse) {
                    dismissCentralProgress();
                    // Transport or server failures show a localized message taken from the error
                    // object.
                    String message = HttpRequestError.safelyGetLocalizedMessage(ApplicationUtils.getAppContext(), errorResponse);
                    showTopToast(message);
                }
            });
        }
    }

    /**
     * Shows a custom two-button dialog. Cancel clears the phone input and stops the countdown;
     * confirm opens UnBindActivity with request code 0, carrying the phone, creation day and code.
     */
    private void showRebindDialog(final String errorCode, final String phone, final String create_time, final String verifyCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_bind_phone_style, null);
        TextView cancle_bind = (TextView) dialogView.findViewById(R.id.tv_no);
        TextView rebind_phone = (TextView) dialogView.findViewById(R.id.tv_yes);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The custom view is set on the window after show(), once the dialog has built its own
        // content, so it replaces that content.
        dialog.getWindow().setContentView(dialogView);
        cancle_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPhoneInput();
                dialog.dismiss();
            }
        });
        rebind_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(ACCOUNT_INFO_KEY, phone);
                intent.putExtra(CREATE_TIME_KEY, create_time);
                intent.putExtra(VERIFY_CODE_KEY, verifyCode);
                intent.setClass(BindPhoneActivity.this, UnBindActivity.class);
                startActivityForResult(intent, 0);
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the screen to its starting state: the next request sends an SMS code again, the
     * button is enabled and the running countdown stops, so its label no longer changes. The code
     * field keeps whatever was typed.
     */
    private void resetPhoneInput() {
        phoneEdit.setText("");
        codeSent = false;
        verifyCodeView.setEnabled(true);
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        verifyCodeView.setText("获取验证码");
    }

    private void showInformDialog(String message) {
        String title = "绑定失败";
        // The message is also logged through CrashUtils before the dialog is shown.
        CrashUtils.logMessage("Custom Toast: " + message);
        InformAlertDialog.show(this, message, title);
    }

    private void showTopToast(String message) {
        TopToast.showToast(this, message);
    }

    @Override
    protected void onDestroy() {
        // Stops the Timer thread so that no further ticks post work to a destroyed activity.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from UnBindActivity, launched with request code 0, completes
        // this screen, which then passes RESULT_OK on to its own caller.
        if (requestCode != 0 || resultCode != RESULT_OK) {
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Runs on the Timer's background thread, so each tick posts its view updates to the UI thread.
     * When countDown reaches 0, the button is re-enabled with the voice-code prompt, the phone
     * field is made focusable and the timer is cancelled; otherwise the label shows the seconds
     * left.
     */
    private class CountDownTimerTask extends TimerTask {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (countDown <= 0) {
                        verifyCodeView.setEnabled(true);
                        verifyCodeView.setText(getString(R.string.click_to_get_voice_verify_code));
                        phoneEdit.setFocusable(true);
                        phoneEdit.setFocusableInTouchMode(true);
                        countDownTimer.cancel();
                    } else {
                        verifyCodeView.setText(String.format(Locale.getDefault(), getString(R.string.format_after_n_seconds_re_fetch_verify_code), countDown));
                    }
                    // Because the decrement comes after the check, the final tick leaves countDown
                    // at -1; the next request sets it back to 60.
                    countDown--;
                }
            });
        }
    }
}
