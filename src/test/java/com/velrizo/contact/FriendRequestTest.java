/*
 * Checks the friend-request round trip against a test server: account A finds B by username and
 * applies, then the test logs in as B, syncs and accepts. A search for an unregistered number
 * checks the error path along the way. Waiting on replies and on a sync flag keeps each step after
 * the server has answered.
 */
package com.velrizo.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.http.HttpRequestError;
import com.velrizo.message.MessageManager;
import com.velrizo.models.MessageEntity;
import com.velrizo.server.ApiServer;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.sync.SyncCallback;
import com.velrizo.sync.SyncManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Find a user by phone, ask to be friends; the other side syncs, sees the request and accepts. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
    private ApiServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    private JSONObject register(String phone) {
        UserRequest.getVerifyCode(phone, new Reply());
        TestServer.await(() -> server.lastCode(phone) != null);
        Reply signUp = new Reply();
        // The display name is U plus the phone's last four digits, so 13604999500 gives U9500.
        UserRequest.signUp(phone, "pw", "U" + phone.substring(7), server.lastCode(phone), signUp);
        return signUp.await();
    }

    @Test
    public void friendRequestIsSeenAndAccepted() throws Exception {
        // Base is 13600000000 plus at most 9998999, still 11 digits, and B takes base + 1, so the
        // two phones differ; with Math.random() at 0.5, A is 13604999500 and B is 13604999501.
        String base = String.valueOf(13600000000L + (long) (Math.random() * 9999000));
        JSONObject a = register(base);
        JSONObject b = register(String.valueOf(Long.parseLong(base) + 1));
        long aId = a.getJSONObject("user").getLong("id");
        AccountManager.saveLoginResponse(context, a);

        Reply search = new Reply();
        ContactRequest.searchFriend(b.getJSONObject("user").getString("username"), search);
        JSONObject found = search.await();
        // B is found, and is not yet a friend before the request.
        assertEquals(0, found.getInt("isFriend"));
        ContactRequest.applyFriend(found.getJSONObject("user").getLong("id"), new Reply());

        Reply unknown = new Reply();
        ContactRequest.searchFriend("10000000000", unknown);
        // An unknown number yields no body and a BadRequest error on the same Reply.
        assertNull(unknown.await());
        assertEquals(HttpRequestError.BadRequest, unknown.error.getCode());

        AccountManager.logout(context, null);
        AccountManager.saveLoginResponse(context, b);
        // One-element flag array, set by the callback and polled by the lambda.
        final boolean[] synced = {false};
        SyncManager.sync(new SyncCallback() {
            @Override
            public void onCompleted() {
                synced[0] = true;
            }
        });
        TestServer.await(() -> synced[0]);
        List<MessageEntity> requests = MessageManager.getInstance().getFriendMessages();
        assertEquals(1, requests.size());
        assertEquals(aId, requests.get(0).getSenderId());

        Reply accept = new Reply();
        ContactRequest.acceptFriend(aId, accept);
        // The accept reply is passed straight to processResponse, with no further sync, before the
        // local friend check.
        SyncManager.processResponse(accept.await(), null);
        assertTrue(ContactManager.isFriend(aId));
    }
}
