/*
 * Reports the result of a resend-code request as a toast on the owning welcome activity: the
 * localized error text on failure, the code-sent notice on success. Neither path touches the
 * resend countdown.
 */
package com.velrizo;

import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;

import org.json.JSONObject;

class ResendCodeCallback
  extends HttpCallback
{
  final ResendCodeClickListener clickListener;

  ResendCodeCallback(ResendCodeClickListener clickListener)
  {
    this.clickListener = clickListener;
  }
  
  public void onFailure(HttpRequestError err)
  {
    this.clickListener.activity.showToast(err.getLocalizedMessage(this.clickListener.activity));
  }
  
  public void onSuccess(JSONObject json)
  {
    this.clickListener.activity.showToast(this.clickListener.activity.getString(R.string.verify_code_send_notify));
  }
}
