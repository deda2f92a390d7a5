package com.velrizo;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Page listener that slides the tab indicator and swaps the two tab colours.
 */
class WelcomeActivity$14
  implements ViewPager.OnPageChangeListener
{
  final WelcomeActivity activity;
  /**
   * Half the screen width, for example 2 * 222 + 96 = 540 on a 1080 px screen. It is computed once
   * in the constructor, so the indicator sizes must already be set.
   */
  int slideDistance;
  
  WelcomeActivity$14(WelcomeActivity activity)
  {
    this.activity = activity;
    this.slideDistance = (2 * this.activity.indicatorMargin + this.activity.indicatorWidth);
  }
  
  public void onPageSelected(int page)
  {
    switch (page)
    {
    // Moving from page 1 or 2 to page 0 slides the indicator from the right half to the left.
    case 0: 
      if ((this.activity.currentPage == 1) || (this.activity.currentPage == 2))
      {
        Animation slideAnimation = new TranslateAnimation(0, -this.slideDistance, 0, 0);
        this.activity.signUpTab.setTextColor(this.activity.getResources().getColor(2131558413));
        this.activity.loginTab.setTextColor(this.activity.getResources().getColor(2131558828));
        // Keeps the indicator at its end position after the animation finishes.
        slideAnimation.setFillAfter(true);
        slideAnimation.setDuration(200);
        this.activity.tabIndicator.startAnimation(slideAnimation);
      }
      break;
    case 1: 
      // Only a move from page 0 slides right. Coming from page 2, the indicator is already on the
      // right.
      if (this.activity.currentPage == 0)
      {
        Animation slideAnimation = new TranslateAnimation(-this.slideDistance, 0, 0, 0);
        this.activity.signUpTab.setTextColor(this.activity.getResources().getColor(2131558828));
        this.activity.loginTab.setTextColor(this.activity.getResources().getColor(2131558413));
        slideAnimation.setFillAfter(true);
        slideAnimation.setDuration(200);
        this.activity.tabIndicator.startAnimation(slideAnimation);
      }
      break;
    default: 
      break;
    }
    // Updated after the switch so the cases above see the previous page.
    this.activity.currentPage = page;
  }
  
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
  
  public void onPageScrollStateChanged(int state) {}
}
