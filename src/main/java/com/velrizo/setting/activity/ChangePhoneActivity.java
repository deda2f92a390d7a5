/*
 * Lets the user replace the account's phone number, which takes a verification code sent to the
 * new number. Tapping the code button validates the phone, requests a code and starts a 60-second
 * countdown. The send time and phone are saved to preferences, so restoreCountDown can resume the
 * wait when the screen is reopened. The top bar's right action validates both fields and submits
 * the change. A single ViewMode field, switched only through setViewMode, decides which controls
 * are enabled. A java.util.Timer drives the countdown and is cancelled on IDLE and in onDestroy.
 */
package com.velrizo.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.data.GsonHelper;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.Utils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.setting.model.VerifyCodeSentModel;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity {
    private TopBar topBar;
    private EditText newPhoneInput;
    private EditText verifyCodeInput;
    private TextView getVerifyCodeView;


    /**
     * Seconds left on the countdown label. startCountDown sets it, and it drops by one on each
     * tick on the UI thread, so it reaches -1 one tick after the label shows 0.
     */
    private long remainingSeconds = 0;
    /**
     * Starts null, so the first setViewMode call always runs its branch, whatever mode it is
     * given.
     */
    private ViewMode viewMode;
    TimerTask countDownTask;
    /**
     * Replaced by each startCountDown. cancelCountDown cancels it and sets it to null.
     */
    Timer timer;

    public static final String verifyCodeFailTitle = "获取验证码失败";
    public static final String changePhoneFailTitle = "更换手机号失败";


    private enum ViewMode {
        IDLE, REQUESTING, VERIFY_CODE_COUNT_DOWN
    }

    public static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ChangePhoneActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Reads the last send record, which is stored as JSON under this preference key. When the
     * string is absent or GsonHelper returns null, it falls back to the default model, so callers
     * never get null.
     */
    @NonNull
    private static VerifyCodeSentModel loadVerifyCodeSentModel() {
        String utf8RawStringValue = SharedPreferencesManager
                .getDefaultPreferences()
                .getString("last_request_change_phone_captcha_time", "");
        VerifyCodeSentModel model = GsonHelper.fromJson(utf8RawStringValue, VerifyCodeSentModel.class);

        if (model == null) {
            model = VerifyCodeSentModel.getDefault();
        }
        return model;
    }

    private static void saveVerifyCodeSent(String phone, long timeMills) {
        saveVerifyCodeSentModel(new VerifyCodeSentModel(phone, timeMills));
    }

    /**
     * Overwrites the same key that loadVerifyCodeSentModel reads, using the shared Gson instance.
     */
    private static void saveVerifyCodeSentModel(VerifyCodeSentModel model) {
        SharedPreferencesManager
                .getDefaultPreferences()
                .putString("last_request_change_phone_captcha_time",
                        GsonHelper.getGson().toJson(model));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_change_phone);

        // Views must be looked up first, because the button listener, the top bar and the
        // countdown restore all use the fields.
        findViews();
        initGetVerifyCodeButton();
        setupTopBar();
        restoreCountDown();
    }

    private void setupTopBar() {
        initTopBar();
    }

    private void initTopBar() {
        TopBarViewModel viewModel = TopBarViewModel.Factory.create(
                R.drawable.icon_back_gray,
                ResUtils.getString(R.string.change_phone),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitChange();
                    }
                });
        topBar.bindViewModel(viewModel);
    }

    /**
     * Checks the phone before the code. Because && short-circuits, at most one alert appears per
     * tap.
     */
    private void submitChange() {
        CharSequence phoneEdit = newPhoneInput.getText();
        Editable verifyCodeEdit = verifyCodeInput.getText();
        if (checkPhone(changePhoneFailTitle, phoneEdit)
                && checkVerifyCode(changePhoneFailTitle, verifyCodeEdit)) {
            changePhone(phoneEdit.toString(), verifyCodeEdit.toString());
        }
    }


    private void initGetVerifyCodeButton() {
        ViewUtils.setClickListenerNoFast(getVerifyCodeView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence newPhoneEdit = newPhoneInput.getText();
                // checkPhone runs first and shows its own alert, titled with the verify-code
                // failure title, when the phone is empty or malformed.
                if (checkPhone(verifyCodeFailTitle, newPhoneEdit)
                        && !NetworkUtils.checkNetwork(getActivity2())) {

                    requestVerifyCode(newPhoneEdit.toString());
                }
            }
        });
    }

    /**
     * Applies a state only when it differs from the current one. IDLE hides the overlay, unlocks
     * the phone field and button, restores the label and stops any timer. REQUESTING shows the
     * overlay and locks both. VERIFY_CODE_COUNT_DOWN hides the overlay but keeps both locked while
     * the timer rewrites the label.
     */
    private void setViewMode(ViewMode targetMode) {
        if (targetMode != this.viewMode) {
            this.viewMode = targetMode;
            switch (targetMode) {
                case IDLE:
                    dismissCentralProgress();
                    ViewUtils.setEditTextFocusable(newPhoneInput, true);
                    getVerifyCodeView.setEnabled(true);
                    ViewUtils.setTextIfChanged(getVerifyCodeView, ResUtils.getString(R.string.click_to_get_verify_code));
                    cancelCountDown();
                    break;
                case REQUESTING:
                    showCentralProgress("");
                    ViewUtils.setEnabledWithStyle(newPhoneInput, false);
                    getVerifyCodeView.setEnabled(false);
                    break;
                case VERIFY_CODE_COUNT_DOWN:
                    dismissCentralProgress();
                    ViewUtils.setEnabledWithStyle(newPhoneInput, false);
                    getVerifyCodeView.setEnabled(false);
                    break;
            }
        }
    }


    /**
     * Tests for empty before format, so an empty field gets the "cannot be empty" message and not
     * the format one. It returns false after showing the alert.
     */
    private boolean checkPhone(String failureTitle, CharSequence phone) {
        boolean checkPass;
        if (TextUtils.isEmpty(phone)) {
            showAlert(failureTitle, getString(R.string.phone_can_not_empty));
            checkPass = false;
        } else if (!Utils.isValidPhoneNumber(phone)) {
            showAlert(failureTitle, getString(R.string.toast_pls_type_in_right_phone_number));
            checkPass = false;
        } else {
            checkPass = true;
        }
        return checkPass;
    }

    private void showAlert(String title, String message) {
        InformAlertDialog.show(this, message, title);
    }

    /**
     * Same order as checkPhone: the empty check first, then the format check, with one alert on
     * failure.
     */
    private boolean checkVerifyCode(String failureTitle, CharSequence verifyCode) {
        boolean checkPass;
        if (TextUtils.isEmpty(verifyCode)) {
            showAlert(failureTitle, getString(R.string.verify_can_not_empty));
            checkPass = false;
        } else if (!Utils.isValidVerificationCode(verifyCode)) {
            showAlert(failureTitle, getString(R.string.toast_please_type_in_right_verify_code));
            checkPass = false;
        } else {
            checkPass = true;
        }
        return checkPass;
    }

    private void findViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        newPhoneInput = (EditText) findViewById(R.id.et_new_phone);
        getVerifyCodeView = (TextView) findViewById(R.id.tv_get_verify_code);
        verifyCodeInput = (EditText) findViewById(R.id.et_verify_code);
    }

    /**
     * Works out how much of the 60-second wait is left since the stored send time. For example, a
     * code sent 45 seconds ago leaves 15, so the phone is refilled and the countdown resumes from
     * 15. A result of zero or less goes to IDLE.
     */
    private void restoreCountDown() {
        VerifyCodeSentModel model = loadVerifyCodeSentModel();

        long durationMills = System.currentTimeMillis() - model.getTime();
        long durationSeconds = UnitUtils.millisToSeconds(durationMills);
        // the verify code can be requested again 60 seconds after the last request
        long remainingSeconds = 60L - durationSeconds;
        if (remainingSeconds > 0) {
            // The phone field is locked during the countdown, so it is refilled with the number
            // the code went to.
            ViewUtils.setTextIfChanged(newPhoneInput, model.getPhone());
            setViewMode(ViewMode.VERIFY_CODE_COUNT_DOWN);
            startCountDown(remainingSeconds);
        } else {
            setViewMode(ViewMode.IDLE);
        }
    }

    /**
     * Cancels any running timer, then ticks once per second starting immediately. Called with 60,
     * the first tick shows 60 and the 61st tick shows 0.
     */
    private void startCountDown(long remainingSeconds) {
        cancelCountDown();

        timer = new Timer();
        this.remainingSeconds = remainingSeconds;
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread. The views and the shared counter are
                // touched only inside runOnUiThread.
                ChangePhoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The counter is tested before it is decremented. Started at 60, the tick
                        // at about 61 seconds finds -1 and switches to IDLE, which also cancels
                        // the timer.
                        if (ChangePhoneActivity.this.remainingSeconds < 0) {
                            setViewMode(ViewMode.IDLE);
                        } else {
                            getVerifyCodeView.setText(
                                    String.format(Locale.getDefault(),
                                            getString(R.string.format_after_n_seconds_re_fetch_verify_code),
                                            ChangePhoneActivity.this.remainingSeconds));
                        }
                        ChangePhoneActivity.this.remainingSeconds--;
                    }
                });
            }
        };
        timer.schedule(countDownTask, 0, UnitUtils.secondsToMillis(1));
    }

    /**
     * Does nothing when no timer exists. Setting the field to null matters because a cancelled
     * Timer cannot be scheduled again, so startCountDown must build a new one.
     */
    public void cancelCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so it no longer posts UI updates for a destroyed activity.
        cancelCountDown();
    }


    private void requestVerifyCode(final String phone) {
        // Locks the button and the phone field while the request is in flight, so repeated taps
        // cannot send duplicate requests.
        setViewMode(ViewMode.REQUESTING);
        UserRequest.requestChangePhoneVerifyCode(phone, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ViewUtils.showShortToast("验证码已发送");
                setViewMode(ViewMode.VERIFY_CODE_COUNT_DOWN);
                startCountDown(60L);
                // Saving the send time here lets restoreCountDown resume the remaining wait if the
                // screen is reopened within 60 seconds.
                saveVerifyCodeSent(phone, System.currentTimeMillis());
                AppDebugLog.logChangePhone("onSuccess() called with: response = [" + response + "]");
            }

            @Override
            public void onFailure(HttpRequestError error) {
                // Returning to IDLE unlocks the controls, so the user can correct the number or
                // retry.
                setViewMode(ViewMode.IDLE);
                AppDebugLog.logChangePhone(HttpErrorHandler.getErrorMessage(error));
                HttpErrorHandler.showErrorDialogWithTitle(getActivity2(), verifyCodeFailTitle, error);
            }
        });
    }

    private void changePhone(final String phone, String verifyCode) {
        // The overlay is shown directly, not through setViewMode, so the view mode and any running
        // countdown stay as they are.
        showCentralProgress("");
        UserRequest.changePhone(phone, verifyCode, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ViewUtils.showShortToast("更换手机号成功");
                AccountManager.setPhone(ApplicationUtils.getAppContext(), phone);
                // Replaces the stored send record with the default model.
                saveVerifyCodeSentModel(VerifyCodeSentModel.getDefault());

                // The overlay stays up until this runnable dismisses it and closes the screen 400
                // ms after success.
                ThreadUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissCentralProgress();
                        finish();
                    }
                }, 400L);
            }

            @Override
            public void onFailure(HttpRequestError error) {
                // On failure the screen stays open with its inputs intact, and the overlay is
                // removed before the error dialog appears.
                dismissCentralProgress();
                HttpErrorHandler.showErrorDialog(getActivity2(), error);
            }
        });
    }
}
