/*
 * Handles a tap on the sign-up form's submit button. It reads the four inputs, checks them in a
 * fixed order and stops at the first problem with a toast. Only when every check passes does it
 * lock the form, show a progress overlay and send the sign-up request, whose result SignUpCallback
 * handles.
 */
package com.velrizo;

import android.text.TextUtils;
import android.view.View;

import com.velrizo.account.UserRequest;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.Utils;

class SignUpClickListener
  implements View.OnClickListener
{
  final WelcomeActivity activity;

  SignUpClickListener(WelcomeActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    String phone = this.activity.mobileInput.getText().toString();
    String code = this.activity.codeInput.getText().toString();
    String password = this.activity.passwordInput.getText().toString();
    String inviteCode = this.activity.inviteInput.getText().toString();
    // Checks run in this order: phone, then password, then invite code, then verification code,
    // each first for emptiness and then for format; for example, an empty password together with a
    // malformed phone reports only the phone format error.
    if (TextUtils.isEmpty(phone))
    {
      this.activity.showToast(this.activity.getString(R.string.phone_empty));
    }
    else if (!Utils.isValidPhoneNumber(phone))
    {
      this.activity.showToast(this.activity.getString(R.string.phone_format_error));
    }
    else if (TextUtils.isEmpty(password))
    {
      this.activity.showToast(this.activity.getString(R.string.password_empty));
    }
    else if (!Utils.isValidPassword(password))
    {
      this.activity.showToast(this.activity.getString(R.string.password_format_error));
    }
    else if (TextUtils.isEmpty(inviteCode))
    {
      this.activity.showToast(this.activity.getString(R.string.invite_code_empty));
    }
    else if (!Utils.isValidInviteCode(inviteCode))
    {
      this.activity.showToast(this.activity.getString(R.string.invite_code_format_error));
    }
    else if (TextUtils.isEmpty(code))
    {
      this.activity.showToast(this.activity.getString(R.string.verify_code_empty));
    }
    else if (!Utils.isValidVerificationCode(code))
    {
      this.activity.showToast(this.activity.getString(R.string.verify_code_format_error));
    }
    else
    {
      // Locking stops edits and a second submit while the request is in flight;
      // SignUpCallback.onFailure reverses each of these steps, so any field locked here must also
      // be unlocked there.
      this.activity.mobileInput.setFocusable(false);
      this.activity.codeInput.setFocusable(false);
      this.activity.passwordInput.setFocusable(false);
      this.activity.inviteInput.setFocusable(false);
      this.activity.backButton.setEnabled(false);
      this.activity.sendCodeText.setEnabled(false);
      this.activity.submitButton.setEnabled(false);
      this.activity.showCentralProgress(ResUtils.getString(R.string.signing_up_for_you));
      // Arguments go in the order phone, password, name (none), code; the invite code is checked
      // above but not sent.
      UserRequest.signUp(phone, password, null, code, new SignUpCallback(this));
    }
  }
}
