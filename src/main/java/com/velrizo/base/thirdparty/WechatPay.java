/*
 * Sends a WeChat payment request and reports its outcome to a WechatPayCallback. The constructor
 * registers a local receiver for com.velrizo.wechat.pay.response. pay maps the order fields from
 * JSON, checks that WeChat is installed, and when the send is accepted stores the callback and
 * prepayId. The receiver later matches the stored prepayId against the WXPayResult in the
 * broadcast's pay_result extra. release unregisters the receiver.
 */
package com.velrizo.base.thirdparty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ViewUtils;

import org.json.JSONObject;

import java.io.Serializable;

public class WechatPay {
	
	private static final String logTag = "xs[WechatPay]";
	
	public interface WechatPayCallback {
		void onPaySuccess();
		void onPayFailure();
	}

	/**
	 * Set only after sendReq accepts a request; the receiver calls it for each matching result.
	 */
	WechatPayCallback callback;
	
	/**
	 * Prepay id of the last accepted request; results with a different id are ignored, so a result
	 * for an earlier order does not reach the current callback.
	 */
	String prepayId;

	private BroadcastReceiver receiver;


	public WechatPay() {
		registerReceiver();
	}
	
	/**
	 * Maps the keys appid, noncestr, partnerid, package, prepayid, timestamp and paySign onto the
	 * request; optString is used, so a missing key does not throw here.
	 */
	public boolean pay(Activity activity, JSONObject jsonObject, WechatPayCallback callback) {		
		return sendPayRequest(activity, 
				jsonObject.optString("appid"), 
				jsonObject.optString("noncestr"), 
				jsonObject.optString("partnerid"), 
				jsonObject.optString("package"), 
				jsonObject.optString("prepayid"), 
				jsonObject.optString("timestamp"), 
				jsonObject.optString("paySign"), callback);
	}

	private boolean sendPayRequest(Activity activity, String appId, String nonceStr, String partnerId, String packageValue, String prepayId, String timeStamp, String sign
			, WechatPayCallback callback) {
		
		if (!Wechat.checkWechatInstalled(activity)) {
			return false;
		}
		
		PayReq req = new PayReq();
		req.appId			= appId;
		req.partnerId		= partnerId;
		req.prepayId		= prepayId;		
		req.packageValue	= packageValue;
		req.nonceStr		= nonceStr;			
		req.timeStamp		= timeStamp;
		req.sign			= sign;

		// A rejected send reports failure at once and keeps the previous callback and prepayId.
		// When WeChat is not installed, false is returned without calling the callback.
		if (!getApi().sendReq(req)) {
			ViewUtils.showShortToast("支付请求被驳回，请检查重试。");
			if (callback != null) {
				callback.onPayFailure();
			}

			return false;
		} else {
			this.callback = callback;
			this.prepayId = prepayId;
			return true;
		}
	}

	private static IWXAPI getApi() {
		return Wechat.getApi();
	}
	
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				WXPayResult result = (WXPayResult) intent.getSerializableExtra("pay_result");
				if (result == null || result.getPrepayId() == null) {
					return;
				}
				
				if (!result.getPrepayId().equals(prepayId)) {
					return;
				}
				
				// errCode 0 counts as success; every other code goes to onPayFailure.
				switch (result.getErrCode()) {
				case 0:
					if (callback != null) {
						callback.onPaySuccess();
					}
					break;
				default:
					if (callback != null) {
						callback.onPayFailure();
					}
					break;
				}
			}
		};
		IntentFilter filter = new IntentFilter("com.velrizo.wechat.pay.response");
		LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).registerReceiver(receiver, filter);
	}

	/**
	 * Unregisters the receiver that the constructor registered with the application context.
	 */
	public void release() {
		if (receiver != null) {
			unregisterReceiver();
		}
	}

	private void unregisterReceiver() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).unregisterReceiver(receiver);
		}
	}

	/**
	 * Payload of the pay_result extra; its prepayId links it to the request that WechatPay sent.
	 */
	public static class WXPayResult implements Serializable {
		private static final long serialVersionUID = 8556337652800971922L;

		private int errCode;
		private String prepayId;
		public WXPayResult(int errCode, String prepayId) {
			this.errCode = errCode;
			this.prepayId = prepayId;
		}
		public int getErrCode() {
			return errCode;
		}
		public void setErrCode(int errCode) {
			this.errCode = errCode;
		}
		public String getPrepayId() {
			return prepayId;
		}
		public void setPrepayId(String prepayId) {
			this.prepayId = prepayId;
		}
	}
}
