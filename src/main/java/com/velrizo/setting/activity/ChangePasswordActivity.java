/*
 * Lets the user change the password. The current, new and confirmation fields are checked locally,
 * then UserRequest.changePassword is called while a modal progress dialog is shown. A single click
 * handler serves both the confirm and close icons, switching on the view id. On success the screen
 * closes and a success toast appears; on failure a generic failure toast appears and the user
 * stays on the screen.
 */
package com.velrizo.setting.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrizo.R;
import com.velrizo.account.UserRequest;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.systembar.SystemBarTintManager;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    ImageView confirmButton;
    ProgressDialog progressDialog;
    ImageView closeButton;
    EditText currentPasswordEdit;
    EditText newPasswordEdit;
    EditText confirmPasswordEdit;
    LinearLayout backgroundLayout;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_change_password);
        confirmButton = (ImageView) findViewById(R.id.setting_confirm_change_password);
        closeButton = (ImageView)findViewById(R.id.iv_log_off_close);
        currentPasswordEdit = (EditText) findViewById(R.id.setting_et_current_password);
        newPasswordEdit = (EditText) findViewById(R.id.setting_et_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.setting_et_confirm_new_password);
        backgroundLayout = (LinearLayout)findViewById(R.id.ll_change_passwd_background);
        // On KitKat and later, the background layout gets a top margin equal to the status bar
        // height. The new FrameLayout params copy only the width and height, so any other layout
        // attributes from the XML are replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(backgroundLayout.getLayoutParams().width, backgroundLayout.getLayoutParams().height);
            layoutParams.setMargins(0, DisplayUtil.getStatusBarHeight(getApplicationContext()), 0, 0);
            backgroundLayout.setLayoutParams(layoutParams);
        }
        SystemBarTintManager.setStatusBarTint(this, 0);
        // This activity is the listener for both icons, and onClick tells them apart by id.
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_confirm_change_password:
                // The checks run in order, mismatch first and then length. Since the confirmation
                // must equal the new password, only the new and current lengths are checked; for
                // example, "abc12" (5 characters) typed twice fails with the length toast.
                if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    Toast.makeText(this, getString(R.string.toast_please_type_in_same_password), Toast.LENGTH_LONG).show();
                    break;
                } else if (newPasswordEdit.getText().toString().length() < 6
                        || currentPasswordEdit.getText().toString().length() < 6) {
                    Toast.makeText(this, getString(R.string.toast_password_should_longer_than_six), Toast.LENGTH_LONG).show();
                    break;
                } else {
                    // The dialog is kept in a field so that either callback can dismiss it.
                    this.progressDialog = ProgressDialog.show(this, getString(R.string.progress_message_please_wait), getString(R.string.progress_message_pushing));
                    UserRequest.changePassword(currentPasswordEdit.getText().toString(), newPasswordEdit.getText().toString(), new HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            ChangePasswordActivity.this.progressDialog.dismiss();
                            // The toast is created after onBackPressed and still appears once the
                            // screen closes, because a toast is not part of the activity window.
                            ChangePasswordActivity.this.onBackPressed();
                            Toast.makeText(ChangePasswordActivity.this, ChangePasswordActivity.this.getString(R.string.toast_succeeded_in_changing_password), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(HttpRequestError errorResponse) {
                            ChangePasswordActivity.this.progressDialog.dismiss();
                            // The server's error detail is not shown; every failure gets the same
                            // message.
                            Toast.makeText(ChangePasswordActivity.this, ChangePasswordActivity.this.getString(R.string.toast_failed_in_changing_password), Toast.LENGTH_LONG).show();
                        }
                    });
                    // Every branch of this case ends in break, so control never falls through to
                    // the close case.
                    break;
                }
            case R.id.iv_log_off_close:
                onBackPressed();
                break;
        }
    }

    /**
     * Sets or clears only the translucent-status flag, using a bitwise OR or AND-NOT so the
     * window's other flags stay as they were, then writes the attributes back so the window
     * applies them.
     */
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        win.setAttributes(winParams);
    }
}
