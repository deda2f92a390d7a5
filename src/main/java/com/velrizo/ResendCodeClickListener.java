/*
 * Handles taps on the verify page's resend control. It checks that page's phone field, locks the
 * control and starts a one-second countdown on the activity's resend timer. It then requests a
 * code, and ResendCodeCallback reports the reply.
 */
package com.velrizo;

import android.view.View;

import com.velrizo.account.UserRequest;
import com.velrizo.base.utils.Utils;

import java.util.Timer;

class ResendCodeClickListener
  implements View.OnClickListener
{
  final WelcomeActivity activity;

  ResendCodeClickListener(WelcomeActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    if (!Utils.isValidPhoneNumber(this.activity.verifyPhoneInput.getText().toString()))
    {
      this.activity.showToast(this.activity.getString(R.string.invalid_phone));
    }
    else
    {
      // The countdown starts before the request is sent, so the control stays locked for the whole
      // countdown whatever the reply.
      this.activity.resendCodeView.setEnabled(false);
      this.activity.resendCountdown = this.activity.getResources().getInteger(R.integer.send_code_time_out_second);
      // Runs on its own timer, so cancelCountdown (the send-code countdown) leaves it alone.
      this.activity.resendTimer = new Timer();
      this.activity.countdownTask = new ResendCountdownTask(this);
      this.activity.resendTimer.schedule(this.activity.countdownTask, 0L, 1000L);
      UserRequest.getVerifyCode(this.activity.verifyPhoneInput.getText().toString(), new ResendCodeCallback(this));
    }
  }
}
