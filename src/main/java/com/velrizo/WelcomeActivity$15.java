package com.velrizo;

import java.util.TimerTask;

class WelcomeActivity$15
  extends TimerTask
{
  final WelcomeActivity activity;

  WelcomeActivity$15(WelcomeActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Views may only be touched on the UI thread, so every timer tick is posted there.
   */
  public void run()
  {
    this.activity.runOnUiThread(new WelcomeActivity$15$1(this));
  }
}
