package com.velrizo;

import android.view.View;

class WelcomeActivity$9
  implements View.OnClickListener
{
  final WelcomeActivity activity;

  WelcomeActivity$9(WelcomeActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Clears the confirmation input; the text watcher then hides this icon.
   */
  public void onClick(View v)
  {
    this.activity.confirmInput.setText("");
  }
}
