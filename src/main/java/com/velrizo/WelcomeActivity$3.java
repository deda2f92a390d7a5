package com.velrizo;

import android.view.View;

class WelcomeActivity$3
  implements View.OnClickListener
{
  final WelcomeActivity activity;

  WelcomeActivity$3(WelcomeActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * The WeChat row starts WeChat login. Without WeChat installed, a toast is shown instead.
   */
  public void onClick(View v)
  {
    this.activity.loginWithWechat();
  }
}
