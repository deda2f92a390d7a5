package com.velrizo;

import android.view.View;

class WelcomeActivity$6
  implements View.OnClickListener
{
  final WelcomeActivity activity;

  WelcomeActivity$6(WelcomeActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The WeChat row on the welcome page starts WeChat login.
   */
  public void onClick(View v)
  {
    this.activity.loginWithWechat();
  }
}
