package com.velrizo;

import android.view.View;

import com.velrizo.account.UserRequest;
import com.velrizo.base.utils.Utils;

class WelcomeActivity$13
  implements View.OnClickListener
{
  final WelcomeActivity activity;

  WelcomeActivity$13(WelcomeActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Reads the registration form's mobile field, not the verify page's phone field used by the
   * resend button.
   */
  public void onClick(View v)
  {
    String phone = this.activity.mobileInput.getText().toString();
    if (!Utils.isValidPhoneNumber(phone))
    {
      this.activity.showToast(this.activity.getString(2131165823));
    }
    else
    {
      UserRequest.getVerifyCode(phone, new WelcomeActivity$13$1(this));
    }
  }
}
