package com.velrizo;

import android.view.View;

import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;

class WelcomeActivity$2
  implements View.OnClickListener
{
  final WelcomeActivity activity;

  WelcomeActivity$2(WelcomeActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * The keyboard is hidden first. The page change is posted after a delay taken from resources.
   */
  public void onClick(View v)
  {
    KeyboardUtils.hideKeyboard(this.activity.getCurrentFocus());
    this.activity.nextButton.postDelayed(new WelcomeActivity$2$1(this), ResUtils.getInteger2(2131427340));
  }
}
