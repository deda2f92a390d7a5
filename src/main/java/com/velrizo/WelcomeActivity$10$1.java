package com.velrizo;

import java.util.TimerTask;

class WelcomeActivity$10$1
  extends TimerTask
{
  final WelcomeActivity$10 clickListener;

  WelcomeActivity$10$1(WelcomeActivity$10 clickListener)
  {
    this.clickListener = clickListener;
  }
  
  /**
   * Views may only be touched on the UI thread, so every timer tick is posted there.
   */
  public void run()
  {
    this.clickListener.activity.runOnUiThread(new WelcomeActivity$10$1$1(this));
  }
}
