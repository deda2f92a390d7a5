package com.velrizo;

import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;

import org.json.JSONObject;

class WelcomeActivity$13$1
  extends HttpCallback
{
  final WelcomeActivity$13 clickListener;

  WelcomeActivity$13$1(WelcomeActivity$13 clickListener)
  {
    this.clickListener = clickListener;
  }
  
  public void onFailure(HttpRequestError err)
  {
    this.clickListener.activity.showToast(err.getLocalizedMessage(this.clickListener.activity));
  }
  
  /**
   * The countdown starts only after the code request succeeds. A failure leaves the send button
   * usable.
   */
  public void onSuccess(JSONObject json)
  {
    this.clickListener.activity.showToast(this.clickListener.activity.getString(2131165824));
    this.clickListener.activity.startCountdown();
  }
}
