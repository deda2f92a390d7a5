/*
 * Receives WeChat Pay results, shows a toast for known error codes, closes itself and relays the
 * result through a local broadcast. onCreate and onNewIntent both dispatch the intent to
 * ZXApplication.wxApi, which calls onResp. onResp finishes the activity and posts
 * broadcastPayResult to the main thread, which packs errCode and prepayId into a
 * WechatPay.WXPayResult.
 */
package com.velrizo.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.thirdparty.wechat.WechatPay;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.ViewUtils;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    public static final String ACTION_PAY_RESPONSE  = "com.velrizo.wechat.pay.response";
    /**
     * Extra key holding the WechatPay.WXPayResult in the ACTION_PAY_RESPONSE broadcast.
     */
    public static final String EXTRA_PAY_RESULT = "pay_result";

    private static final String TAG = "xs[WXPayEntryActivity]";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transparent);
        ZXApplication.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);
        ZXApplication.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onReq() called with: " + "req = [" + req + "]");
    }

    @Override
    public void onResp(final BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // Only codes -1 to -5 show a toast. Any other value, including zero, shows nothing, and
        // the activity still finishes.
        switch (resp.errCode) {
            case -1: {
                ViewUtils.showShortToast("微信支付遇到了问题，请稍候重试");
                break;
            }
            case -2: {
                ViewUtils.showShortToast("微信支付已取消");
                break;
            }
            case -3: {
                ViewUtils.showShortToast("微信支付发送失败");
                break;
            }
            case -4: {
                ViewUtils.showShortToast("微信授权被拒绝");
                break;
            }
            case -5: {
                ViewUtils.showShortToast("微信支付发生未知错误");
                break;
            }
        }

        finish();

        // The broadcast is posted rather than sent inline, so it runs on a later main-thread turn
        // after finish() has been requested.
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                broadcastPayResult(resp);
            }
        });
    }

    private void broadcastPayResult(final BaseResp resp) {
        // A response that is not a PayResp is reported through CrashUtils and sends no broadcast.
        if (!(resp instanceof PayResp)) {
            CrashUtils.logExceptionWithMessage("微信支付返回接口收到了非支付响应数据"
                , new IllegalArgumentException("resp in WXPayEntryActivity is not an PayResp instance!"));
        } else {
            PayResp payResp = (PayResp) resp;
            LocalBroadcastManager mLocalBroadcastMgr = LocalBroadcastManager.getInstance(this);
            Intent responseIntent     = new Intent();
            responseIntent.setAction(ACTION_PAY_RESPONSE);
            responseIntent.putExtra(EXTRA_PAY_RESULT, new WechatPay.WXPayResult(payResp.errCode, payResp.prepayId));
            mLocalBroadcastMgr.sendBroadcast(responseIntent);
        }
    }
}
