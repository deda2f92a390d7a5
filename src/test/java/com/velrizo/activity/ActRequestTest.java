/*
 * Registers a fresh account on the server that TestServer starts, then lists the recommended acts
 * and sorts them by price. Joining a free act answers with an instance marked joined, while
 * joining a paid one is refused with BadRequest; asking for payment information on the paid act
 * yields a WeChat order, with a prepayid and no instance.
 */
package com.velrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.http.HttpRequestError;
import com.velrizo.server.ApiServer;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recommended acts are listed; a free act is joined at once, a paid one only yields a WeChat order. */
@RunWith(RobolectricTestRunner.class)
public class ActRequestTest {

    @Test
    public void joinFreeActButPaidOneNeedsPayment() throws Exception {
        ApiServer server = TestServer.start();
        // "135" plus 10000000..99999998, a number that is new for each run.
        String phone = "135" + (10000000 + (long) (Math.random() * 89999999));
        UserRequest.getVerifyCode(phone, new Reply());
        // The code request is not awaited; the server is polled until it has a code for the phone.
        TestServer.await(() -> server.lastCode(phone) != null);
        Reply signUp = new Reply();
        UserRequest.signUp(phone, "pw", "Act fan", server.lastCode(phone), signUp);
        AccountManager.saveLoginResponse(RuntimeEnvironment.getApplication(), signUp.await());

        Reply list = new Reply();
        ActManager.getRecommendedActivities(20, 1, list);
        JSONArray acts = list.await().getJSONArray("recommended");
        JSONObject free = null;
        JSONObject paid = null;
        // The last act with price 0 becomes the free one and the last with any other price the
        // paid one.
        for (int i = 0; i < acts.length(); i++) {
            JSONObject act = acts.getJSONObject(i);
            if (act.getInt("price") == 0) {
                free = act;
            } else {
                paid = act;
            }
        }

        Reply join = new Reply();
        ActManager.joinActivity(free.getLong("id"), join);
        assertEquals(1, join.await().getJSONObject("instance").getInt("joined"));

        Reply refused = new Reply();
        ActManager.joinActivity(paid.getLong("id"), refused);
        assertNull(refused.await());
        assertEquals(HttpRequestError.BadRequest, refused.error.getCode());

        Reply order = new Reply();
        // An empty second argument is passed; the answer carries a prepayid but no joined
        // instance.
        ActManager.getPaymentInformation(paid.getLong("id"), "", order);
        assertNotNull(order.await().getString("prepayid"));
        assertTrue(!order.result.has("instance"));
    }
}
