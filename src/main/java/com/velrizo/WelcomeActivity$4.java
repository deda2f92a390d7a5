package com.velrizo;

import android.text.Editable;
import android.text.TextWatcher;

class WelcomeActivity$4
  implements TextWatcher
{
  final WelcomeActivity activity;

  WelcomeActivity$4(WelcomeActivity activity)
  {
    this.activity = activity;
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  /**
   * The clear icon is shown only while the phone input has text.
   */
  public void afterTextChanged(Editable s)
  {
    // The visibility values are the platform constants: 0 is VISIBLE and 4 is INVISIBLE.
    this.activity.clearPhoneIcon.setVisibility(s.length() > 0 ? 0 : 4);
  }
}
