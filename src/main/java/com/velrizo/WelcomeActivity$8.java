package com.velrizo;

import android.text.Editable;
import android.text.TextWatcher;

class WelcomeActivity$8
  implements TextWatcher
{
  final WelcomeActivity activity;

  WelcomeActivity$8(WelcomeActivity activity)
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
   * The clear icon is shown only while the confirmation input has text.
   */
  public void afterTextChanged(Editable s)
  {
    // The visibility values are the platform constants: 0 is VISIBLE and 4 is INVISIBLE.
    this.activity.clearConfirmIcon.setVisibility(s.length() > 0 ? 0 : 4);
  }
}
