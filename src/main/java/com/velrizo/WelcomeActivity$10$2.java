package com.velrizo;

import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;

import org.json.JSONObject;

class WelcomeActivity$10$2
  extends HttpCallback
{
  final WelcomeActivity$10 clickListener;

  WelcomeActivity$10$2(WelcomeActivity$10 clickListener)
  {
    this.clickListener = clickListener;
  }
  
  /**
   * A failure only reports the error. The resend countdown started before the request keeps
   * running.
   */
  public void onFailure(HttpRequestError err)
  {
    this.clickListener.activity.showToast(err.getLocalizedMessage(this.clickListener.activity));
  }
  
  public void onSuccess(JSONObject json)
  {
    this.clickListener.activity.showToast(this.clickListener.activity.getString(2131165824));
  }
}
