package com.velrizo;

class WelcomeActivity$2$1
  implements Runnable
{
  final WelcomeActivity$2 clickListener;

  WelcomeActivity$2$1(WelcomeActivity$2 clickListener)
  {
    this.clickListener = clickListener;
  }
  
  /**
   * Runs on the UI thread through postDelayed on the next button.
   */
  public void run()
  {
    this.clickListener.activity.pager.setCurrentItem(3);
  }
}
