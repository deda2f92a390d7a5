package com.velrizo;

import android.view.View;

class WelcomeActivity$5
  implements View.OnClickListener
{
  final WelcomeActivity activity;

  WelcomeActivity$5(WelcomeActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Clears the phone input; the text watcher then hides this icon.
   */
  public void onClick(View v)
  {
    this.activity.phoneInput.setText("");
  }
}
