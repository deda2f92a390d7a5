/*
 * Builds a WeChat pay request from a server-supplied JSON order and routes the matching pay result
 * back to the caller. pay hands the JSON fields to sendPayRequest, which sends through the shared
 * SDK handle. Only if the send is accepted does it store the callback and prepay id. The broadcast
 * receiver then ignores every result whose prepay id differs from the stored one, and maps code 0
 * to onSuccess and any other code to onFailure.
 */
package com.velrizo.base.thirdparty.wechat;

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

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Sends a WeChat pay request and reports that order's outcome to a callback. The result arrives as
 * the local broadcast "com.velrizo.wechat.pay.response". The constructor registers the receiver and
 * release unregisters it.
 */
public class WechatPay {

    private static final String TAG = "xs[WechatPay]";

    private WechatPayCallback callback;

    /**
     * Prepay id of the last accepted request; a later accepted pay call replaces it, so only the
     * newest order's result reaches the callback.
     */
    private String pendingPrepayId;

    public WechatPay() {
        registerResultReceiver();
    }

    /**
     * Missing JSON keys become empty strings through optString, and the signature is read from the
     * paySign key.
     */
    public boolean pay(Activity activity, JSONObject json, WechatPayCallback callback) {
        return sendPayRequest(activity,
            json.optString("appid"),        //appid
            json.optString("noncestr"),     //noncestr
            json.optString("partnerid"),    //partnerid
            json.optString("package"),      //package
            json.optString("prepayid"),     //prepayid
            json.optString("timestamp"),    //timestamp
            json.optString("paySign"),       //sign
            callback);
    }

    /**
     * 发送微信支付请求
     */
    private boolean sendPayRequest(Activity activity, String appid, String noncestr, String partnerid, String pakage, String prepayid, String timestamp, String sign, WechatPayCallback callback){
        // Returns false without calling back when the client is missing, showing the install
        // dialog instead. A request the SDK refuses to send shows a toast and calls onFailure at
        // once, while an accepted one returns true and leaves the outcome to the broadcast.
        boolean result = false;
        if (Wechat.checkWechatInstalled(activity)) {
            PayReq request = new PayReq();
            request.appId = appid;
            request.partnerId = partnerid;
            request.prepayId = prepayid;
            request.packageValue = pakage;
            request.nonceStr = noncestr;
            request.timeStamp = timestamp;
            request.sign = sign;

            if (getApi().sendReq(request)) {
                result = true;
                this.callback = callback;
                this.pendingPrepayId = prepayid;
            } else {
                //支付请求被驳回
                ViewUtils.showShortToast("支付请求被驳回，请检查重试。");
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
        return result;
    }

    private static IWXAPI getApi() {
        return Wechat.getApi();
    }

    /**
     * Created in the constructor and kept so release can unregister the same instance from the
     * app-context local broadcast manager.
     */
    private BroadcastReceiver resultReceiver;

    public interface WechatPayCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Carried in the broadcast under the pay_result extra; code 0 means paid, and prepayId ties
     * the result to its order.
     */
    public static class WXPayResult implements Serializable {
        private static final long serialVersionUID = 8556337652800971922L;
        private int code;
        private String prepayId;

        public WXPayResult(int code, String prepayId) {
            this.code = code;
            this.prepayId = prepayId;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public void setPrepayId(String prepayId) {
            this.prepayId = prepayId;
        }
    }

    private void registerResultReceiver() {
        this.resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Drops results with no payload, no prepay id, or a prepay id other than the
                // pending one, e.g. a broadcast for order A arriving after order B was sent.
                WXPayResult result = (WXPayResult) intent.getSerializableExtra("pay_result");
                if (result == null ||result.getPrepayId() == null || !result.getPrepayId().equals(pendingPrepayId)) {
                    return;//不是当前订单的支付响应，无视
                }

                switch (result.getCode()) {
                    case 0:
                        //支付成功
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        break;
                    default:
                        //支付失败或取消
                        if (callback != null) {
                            callback.onFailure();
                        }
                        break;
                }
            }
        };

        //注册广播
        IntentFilter intentFilter = new IntentFilter("com.velrizo.wechat.pay.response");
        LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).registerReceiver(this.resultReceiver, intentFilter);
    }

    /**
     * Must be called when the owner is done, or the receiver stays registered with the app context
     * and keeps this object and its callback reachable.
     */
    public void release() {
        if (resultReceiver != null) {
            unregisterResultReceiver();
        }
    }

    private void unregisterResultReceiver() {
        if (resultReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).unregisterReceiver(this.resultReceiver);
        }
    }
}
