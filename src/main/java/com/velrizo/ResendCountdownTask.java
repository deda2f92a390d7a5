/*
 * Fires once a second on the resend Timer's own thread and hands each tick to the UI thread, where
 * ResendCountdownTick changes the views.
 */
package com.velrizo;

import java.util.TimerTask;

class ResendCountdownTask
  extends TimerTask
{
  final ResendCodeClickListener clickListener;

  ResendCountdownTask(ResendCodeClickListener clickListener)
  {
    this.clickListener = clickListener;
  }
  
  public void run()
  {
    this.clickListener.activity.runOnUiThread(new ResendCountdownTick(this));
  }
}
