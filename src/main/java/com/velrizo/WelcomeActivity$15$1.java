package com.velrizo;

class WelcomeActivity$15$1
  implements Runnable
{
  final WelcomeActivity$15 task;

  WelcomeActivity$15$1(WelcomeActivity$15 task)
  {
    this.task = task;
  }
  
  // One tick of the send-code countdown, run on the UI thread
  public void run()
  {
    // Counts down to -1 like the resend countdown. At the end it re-enables the button and the
    // mobile field, then stops the whole timer.
    if (this.task.activity.sendCodeCountdown < 0)
    {
      this.task.activity.sendCodeText.setEnabled(true);
      this.task.activity.sendCodeText.setText(this.task.activity.getString(2131165675));
      this.task.activity.mobileInput.setFocusable(true);
      this.task.activity.mobileInput.setFocusableInTouchMode(true);
      this.task.activity.cancelCountdown();
    }
    else
    {
      this.task.activity.sendCodeText.setText(this.task.activity.sendCodeCountdown + "秒后" + this.task.activity.getString(2131165675));
    }
    // Still decrements after stopping. startCountdown resets the value before the next run.
    this.task.activity.sendCodeCountdown--;
  }
}
