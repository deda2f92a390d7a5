/*
 * Drives the account requests of UserRequest and AccountManager against the ApiServer that
 * TestServer starts, each call handing its answer to a Reply whose await gives the result, or null
 * with the error kept in its error field. Registering goes in a fixed order: ask for an SMS code,
 * read the code the server last issued for that phone, sign up with it, then save the login
 * response so that later requests act as that account. The tests check the saved account after
 * logging in and out, and the HttpRequestError code for a wrong password, a wrong or expired code,
 * an unknown WeChat code and an unreachable server.
 */
package com.velrizo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.velrizo.http.HttpRequestError;
import com.velrizo.server.ApiServer;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register with an SMS code, log in and out, reset the password: the account requests against the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {
    private ApiServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * A fresh number for each call: "139" plus 10000000 + floor(random × 89999999), which stays
     * within 10000000..99999998; a random value of 0.5 gives 54999999, so "13954999999".
     */
    private static String phone() {
        return "139" + (10000000 + (long) (Math.random() * 89999999));
    }

    /**
     * The code is read from the server only after the code request has answered, so it is already
     * issued; saving the sign-up answer makes this account the current one.
     */
    private String register(String phone, String password) {
        Reply code = new Reply();
        UserRequest.getVerifyCode(phone, code);
        assertNotNull(code.await());
        Reply signUp = new Reply();
        UserRequest.signUp(phone, password, "Li Lei", server.lastCode(phone), signUp);
        assertNotNull(signUp.await());
        assertTrue(AccountManager.saveLoginResponse(context, signUp.result));
        return phone;
    }

    @Test
    public void registerLoginLogout() {
        String phone = register(phone(), "secret1");
        assertTrue(AccountManager.isLoggedIn(context));
        assertEquals(phone, AccountManager.getUserName(context));

        // A null callback is passed, and the next line checks that the app counts as logged out
        // straight after the call.
        AccountManager.logout(context, null);
        assertFalse(AccountManager.isLoggedIn(context));

        Reply wrong = new Reply();
        AccountManager.login(phone, "nope", wrong);
        wrong.await();
        // A wrong password gives no result; the error code NotAuthorized is what marks it.
        assertEquals(HttpRequestError.NotAuthorized, wrong.error.getCode());

        Reply login = new Reply();
        AccountManager.login(phone, "secret1", login);
        assertTrue(AccountManager.saveLoginResponse(context, login.await()));
        // The id saved from the login answer must be the id the server gave this phone.
        assertEquals(server.userId(phone), AccountManager.getUserId(context));

        Reply info = new Reply();
        // No user is passed: the request relies on the login saved just above.
        UserRequest.getUserInfo(info);
        assertEquals(phone, info.await().optJSONObject("user").optString("username"));
    }

    @Test
    public void wrongOrExpiredCodeIsRefused() {
        String phone = phone();
        Reply code = new Reply();
        UserRequest.getVerifyCode(phone, code);
        code.await();
        String good = server.lastCode(phone);

        Reply wrong = new Reply();
        // Any code but the issued one: "111111" if the server issued "000000", otherwise "000000",
        // so this code can never be the right one.
        UserRequest.signUp(phone, "pw", "x", good.equals("000000") ? "111111" : "000000", wrong);
        assertNull(wrong.await());
        assertEquals(HttpRequestError.BadRequest, wrong.error.getCode());

        // After the server expires its codes, even the code it issued is refused with BadRequest.
        server.expireCodes();
        Reply expired = new Reply();
        UserRequest.signUp(phone, "pw", "x", good, expired);
        assertNull(expired.await());
        assertEquals(HttpRequestError.BadRequest, expired.error.getCode());
    }

    @Test
    public void forgottenPasswordIsResetWithCode() {
        String phone = register(phone(), "old-pw");
        Reply code = new Reply();
        UserRequest.forgetPasswordGetVerifyCode(phone, code);
        code.await();
        Reply reset = new Reply();
        // The code used is the one the forgotten-password request just made the server issue.
        UserRequest.resetPasswordWithUserName(phone, "new-pw", server.lastCode(phone), reset);
        assertNotNull(reset.await());

        Reply login = new Reply();
        AccountManager.login(phone, "new-pw", login);
        assertNotNull(login.await());
    }

    @Test
    public void wechatCodeNotIssuedByWechatIsRefused() {
        Reply token = new Reply();
        UserRequest.fetchWechatAccessToken("made-up-code", token);
        assertNull(token.await());
        assertEquals(HttpRequestError.BadRequest, token.error.getCode());
    }

    @Test
    public void serverDownEndsInNetworkError() {
        // The request must fail with ConnectFailed; the finally block starts the server again so
        // later tests reach it.
        TestServer.pointAtClosedPort();
        try {
            Reply login = new Reply();
            AccountManager.login("13900000000", "pw", login);
            assertNull(login.await());
            assertEquals(HttpRequestError.ConnectFailed, login.error.getCode());
        } finally {
            TestServer.start();
        }
    }
}
