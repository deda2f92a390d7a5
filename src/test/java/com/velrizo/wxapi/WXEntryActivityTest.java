/*
 * Drives WXEntryActivity and WXPayEntryActivity with hand-built WeChat SDK responses and checks
 * the result of each. An auth code issued by the test server must leave a logged-in account with
 * the server's nickname. A share response and a pay response must each arrive as a local
 * broadcast, and in all three cases the activity must finish. The listen helper registers a
 * receiver that collects matching intents into a list, which the tests read after the main looper
 * has run or after waiting.
 */
package com.velrizo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velrizo.account.AccountManager;
import com.velrizo.base.thirdparty.wechat.WechatPay;
import com.velrizo.server.ApiServer;
import com.velrizo.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Log in with WeChat, and WeChat share and pay results passed on. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void wechatAuthCodeLogsInThroughServer() {
        ApiServer server = TestServer.start();
        String code;
        // issueWechatCode throws a checked exception; wrapping it in AssertionError fails the test
        // without adding a throws clause.
        try {
            code = server.issueWechatCode("openid-a5", "unionid-a5", "Wei");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = WXEntryActivity.STATE_LOGIN;

        activity.onResp(resp);
        // Login completes asynchronously, so the test waits for the activity to finish before
        // checking the saved account.
        TestServer.await(activity::isFinishing);

        assertTrue(AccountManager.isLoggedIn(activity));
        assertEquals("Wei", AccountManager.getWechatUserNickname(activity));
    }

    @Test
    public void shareResultIsBroadcast() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        List<Intent> received = listen(activity, WXEntryActivity.ACTION_SHARE_RESPONSE);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;

        activity.onResp(resp);
        // LocalBroadcastManager delivers on the main looper, so idling it runs the receiver before
        // the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one intent must arrive for one response.
        assertEquals(1, received.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payResultIsBroadcastWithCodeAndPrepayId() {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        List<Intent> received = listen(activity, WXPayEntryActivity.ACTION_PAY_RESPONSE);
        PayResp resp = new PayResp();
        // A cancel code, rather than success, shows that the error code is passed through
        // unchanged.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = "prepay-1";

        activity.onResp(resp);
        // The list fills only when the broadcast is delivered, so the test polls until it is
        // non-empty.
        TestServer.await(() -> !received.isEmpty());

        WechatPay.WXPayResult result = (WechatPay.WXPayResult)
                received.get(0).getSerializableExtra(WXPayEntryActivity.EXTRA_PAY_RESULT);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, result.getCode());
        assertEquals("prepay-1", result.getPrepayId());
        assertTrue(activity.isFinishing());
    }

    /**
     * The list is returned empty and is filled by the receiver as matching intents are delivered;
     * the receiver stays registered after the test.
     */
    private static List<Intent> listen(Context context, String action) {
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }
}
