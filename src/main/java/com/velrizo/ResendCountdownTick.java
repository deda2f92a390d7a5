/*
 * Runs each resend tick on the UI thread. It shows the seconds left until the counter goes
 * negative, then re-enables the control, restores its label and cancels the resend timer.
 */
package com.velrizo;

class ResendCountdownTick
  implements Runnable
{
  final ResendCountdownTask task;

  ResendCountdownTick(ResendCountdownTask task)
  {
    this.task = task;
  }
  
  // One tick of the resend countdown, run on the UI thread
  public void run()
  {
    // From a start of 3, the ticks show 3, 2, 1 and 0, and the fifth tick, at -1, unlocks the
    // control.
    if (this.task.clickListener.activity.resendCountdown < 0)
    {
      this.task.clickListener.activity.resendCodeView.setEnabled(true);
      this.task.clickListener.activity.resendCodeView.setText(this.task.clickListener.activity.getString(R.string.get_verify_code));
      this.task.clickListener.activity.resendTimer.cancel();
    }
    else
    {
      this.task.clickListener.activity.resendCodeView.setText(this.task.clickListener.activity.resendCountdown + "秒后" + this.task.clickListener.activity.getString(R.string.get_verify_code));
    }
    this.task.clickListener.activity.resendCountdown--;
  }
}
