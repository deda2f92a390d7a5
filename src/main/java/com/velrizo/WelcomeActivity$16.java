package com.velrizo;

import android.view.animation.Animation;

class WelcomeActivity$16
  implements Animation.AnimationListener
{
  final WelcomeActivity activity;

  WelcomeActivity$16(WelcomeActivity activity)
  {
    this.activity = activity;
  }
  
  public void onAnimationEnd(Animation animation)
  {
    // Visibility 8 is GONE, so the welcome layout leaves the layout once it has slid away.
    this.activity.welcomeLayout.setVisibility(8);
  }
  
  public void onAnimationRepeat(Animation animation) {}
  
  public void onAnimationStart(Animation animation) {}
}
