/*
 * Finishes the sign-up request that SignUpClickListener starts. A failure, or a success reply that
 * cannot be stored, hides the progress, shows an error and undoes the lock SignUpClickListener put
 * on the form. A stored reply shows a success toast and closes the activity through finishLogin.
 */
package com.velrizo;

import com.velrizo.account.AccountManager;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;

import org.json.JSONObject;

class SignUpCallback
  extends HttpCallback
{
  final SignUpClickListener clickListener;

  SignUpCallback(SignUpClickListener clickListener)
  {
    this.clickListener = clickListener;
  }
  
  public void onFailure(HttpRequestError err)
  {
    this.clickListener.activity.dismissCentralProgress();
    this.clickListener.activity.showToast(err.getLocalizedMessage(this.clickListener.activity));
    // Both calls are needed for each field: setFocusable(false) in SignUpClickListener also clears
    // focusability in touch mode, so restoring only setFocusable would leave the fields untappable
    // on a touchscreen.
    this.clickListener.activity.mobileInput.setFocusable(true);
    this.clickListener.activity.mobileInput.setFocusableInTouchMode(true);
    this.clickListener.activity.codeInput.setFocusable(true);
    this.clickListener.activity.codeInput.setFocusableInTouchMode(true);
    this.clickListener.activity.passwordInput.setFocusable(true);
    this.clickListener.activity.passwordInput.setFocusableInTouchMode(true);
    this.clickListener.activity.inviteInput.setFocusable(true);
    this.clickListener.activity.inviteInput.setFocusableInTouchMode(true);
    // These three controls are the same ones SignUpClickListener disabled before sending the
    // request.
    this.clickListener.activity.backButton.setEnabled(true);
    this.clickListener.activity.sendCodeText.setEnabled(true);
    this.clickListener.activity.submitButton.setEnabled(true);
  }
  
  public void onSuccess(JSONObject json)
  {
    // The account is saved before finishLogin, so any later isLoggedIn check sees the user as
    // logged in; if it cannot be stored, the form is unlocked as after a failed request.
    if (!AccountManager.saveLoginResponse(this.clickListener.activity, json))
    {
      onFailure(HttpRequestError.getUnknownRequestParamError());
      return;
    }
    // Nothing is unlocked on this path, because finishLogin closes the activity right after.
    this.clickListener.activity.dismissCentralProgress();
    this.clickListener.activity.showToast(this.clickListener.activity.getString(R.string.toast_sign_up_succeeded));
    this.clickListener.activity.finishLogin();
  }
}
