package com.velrizo;

import android.view.animation.Animation;

class WelcomeActivity$17
  implements Animation.AnimationListener
{
  final WelcomeActivity activity;

  WelcomeActivity$17(WelcomeActivity activity)
  {
    this.activity = activity;
  }
  
  public void onAnimationEnd(Animation animation)
  {
    // Visibility 8 is GONE, so the login layout leaves the layout after its exit animation.
    this.activity.loginLayout.setVisibility(8);
  }
  
  public void onAnimationRepeat(Animation animation) {}
  
  public void onAnimationStart(Animation animation) {}
}
