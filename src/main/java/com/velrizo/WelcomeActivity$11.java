package com.velrizo;

import android.view.View;

import com.velrizo.base.utils.KeyboardUtils;

class WelcomeActivity$11
  implements View.OnClickListener
{
  final WelcomeActivity activity;

  WelcomeActivity$11(WelcomeActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Returns from the registration form: the login layout slides in, and the welcome layout slides
   * out and is hidden when its animation ends.
   */
  public void onClick(View v)
  {
    KeyboardUtils.hideKeyboard(this.activity.getCurrentFocus());
    this.activity.loginLayout.setVisibility(0);
    this.activity.pager.setVisibility(0);
    this.activity.loginLayout.startAnimation(this.activity.enterAnimation);
    this.activity.welcomeLayout.startAnimation(this.activity.slideOutAnimation);
    // The visibility values are the platform constants: 0 is VISIBLE and 4 is INVISIBLE.
    this.activity.skipView.setVisibility(4);
    this.activity.backButton.setVisibility(4);
    this.activity.closeView.setVisibility(0);
    this.activity.sendCodeText.setText("");
    this.activity.hideRegisterFields();
  }
}
