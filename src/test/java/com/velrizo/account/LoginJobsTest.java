/*
 * Drives the login and register screens as a user would, through Robolectric activities against
 * the ApiServer that TestServer starts. Each test begins logged out, types into fields, taps views
 * with a helper that first lets the main looper run and draws a frame, and then waits with
 * TestServer.await for the server's asynchronous answer. The outcome is read from AccountManager,
 * from activity result codes (2 after a login or registration, 3 for using the app without login),
 * from services started on the application, from top toasts found in the log, and from drawn
 * pixels. Tests of the settings and main screens check what login and logout set off there.
 */
package com.velrizo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.Fixture;
import com.velrizo.main.MainActivity;
import com.velrizo.push.PushService;
import com.velrizo.server.ApiServer;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.setting.activity.LoginAndRegisterActivity;
import com.velrizo.setting.activity.SettingsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Logging in (which starts push and sync), registering, resetting the password, using without login, the agreement and logging out, through LoginAndRegisterActivity, MainActivity and SettingsActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Logged out before every test, so no account saved by an earlier step makes a screen skip
        // its login path.
        AccountManager.logout(app, null);
    }

    /**
     * "137" plus 10000000..99999998, a new number each call, so each registration gets a phone the
     * server is unlikely to know.
     */
    private static String phone() {
        return "137" + (10000000 + (long) (Math.random() * 89999999));
    }

    private static LoginAndRegisterActivity open() {
        return Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view; a frame is drawn first, as the screen draws them, so the pager has reached its page. */
    private static void click(Activity a, int id) {
        // One second of looper time lets queued work such as a page change finish; drawing the
        // window into an off-screen bitmap then gives the views a draw pass before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        android.view.View d = a.getWindow().getDecorView();
        d.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(d.getWidth(), d.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        Fixture.tap(a.findViewById(id));
    }

    /** The screen's top toast was shown with {@code text} (TopToast logs each message it shows). */
    private static boolean toastShows(String text) {
        // Every log item is compared with the exact string "Top Toast: " plus the text, so part of
        // a message does not count.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (("Top Toast: " + text).equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    private String registerOnServer(String phone, String password) {
        // The code request is not awaited; the server itself is polled until it holds a code for
        // the phone, and only then is sign-up sent.
        UserRequest.getVerifyCode(phone, new Reply());
        TestServer.await(() -> server.lastCode(phone) != null);
        Reply signUp = new Reply();
        UserRequest.signUp(phone, password, "Li Lei", server.lastCode(phone), signUp);
        assertNotNull(signUp.await());
        return phone;
    }

    /** The messages tab opens the login page; a wrong password shows the server's error, the right one logs in (result 2) and MainActivity starts push and syncs. */
    @Test
    public void loginFromMainActivityStartsPushAndSync() throws Exception {
        Fixture f = Fixture.invitation("Board meeting");
        Reply pw = new Reply();
        // Sets the password "secret1" on the account the fixture left logged in; the later login
        // with f.guest's username and "secret1" only succeeds if that account is the guest.
        UserRequest.changePassword("pw", "secret1", pw);
        assertNotNull(pw.await());
        String phone = f.guest.optJSONObject("user").optString("username");
        AccountManager.logout(app, null);
        // Once logged out the event is no longer found locally; its return further down shows that
        // the sync fetched it.
        assertNull(f.local());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Services started so far are dropped, so the next started service read below is one
        // caused by the login.
        shadowOf(app).clearStartedServices();
        click(main, R.id.rl_main_bottom_tab_message);
        ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginAndRegisterActivity.class.getName(), forLogin.intent.getComponent().getClassName());
        // MainActivity opens the login page for a result with request code 2.
        assertEquals(2, forLogin.requestCode);

        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class, forLogin.intent).setup().get();
        click(login, R.id.tv_welcome_sign_in);
        type(login, R.id.et_signin_phone, phone);
        type(login, R.id.et_signin_passwd, "wrong-pw");
        click(login, R.id.iv_signin_next);
        // A wrong password leaves the app logged out and shows the LoginInvalidInputError string
        // as a top toast.
        TestServer.await(() -> toastShows(app.getString(R.string.LoginInvalidInputError)));
        assertFalse(AccountManager.isLoggedIn(app));

        type(login, R.id.et_signin_passwd, "secret1");
        click(login, R.id.iv_signin_next);
        TestServer.await(() -> AccountManager.isLoggedIn(app));
        // Two seconds of looper time let the login page finish after the account is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(login.isFinishing());
        assertEquals(2, shadowOf(login).getResultCode());

        // the login broadcast reached MainActivity: push started, and the sync brings the event back
        Intent push = shadowOf(app).getNextStartedService();
        // The started service is PushService with the start action, which the login broadcast
        // caused.
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
        assertEquals("com.velrizo.push.start", push.getAction());
        // The event comes back into local storage only through the sync, and with its title.
        TestServer.await(() -> f.local() != null);
        assertEquals("Board meeting", f.local().title);
    }

    /** The tab cursor is drawn under the tab touched: 登录, back to 注册, then 登录 again. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void tabCursorUnderTheTabTouched() throws Exception {
        LoginAndRegisterActivity login = open();
        // The sign-in tab, then sign-up, then sign-in again, so the cursor is checked after moving
        // in both directions.
        for (int tab : new int[]{R.id.tv_welcome_sign_in, R.id.tv_welcome_sign_up, R.id.tv_welcome_sign_in}) {
            click(login, tab);
            android.view.View d = login.getWindow().getDecorView();
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(d.getWidth(), d.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            d.draw(new android.graphics.Canvas(b));
            float x = Fixture.centre(login.findViewById(tab))[0];
            int y = (int) Fixture.centre(login.findViewById(R.id.iv_welcome_cursor))[1];
            // At the cursor's height the pixel below the touched tab's centre is white and the
            // mirrored pixel, at width minus x, is 0xFF3D8BF2; on the 360dp xhdpi screen, 720 px
            // wide, a tab centred at x = 180 puts the second check at x = 540.
            assertEquals(0xFFFFFFFF, b.getPixel((int) x, y));
            assertEquals(0xFF3D8BF2, b.getPixel(d.getWidth() - (int) x, y));
        }
        // The last state, sign-in selected, is written to target/screens for a look by eye.
        com.velrizo.AppStart.screenshot(login, "login-tab-cursor.png");
    }

    /** Phone -> SMS code from the server (60 s countdown) -> details -> registered, result 2; a wrong code is refused. */
    @Test
    public void registerWithSmsCode() {
        String phone = phone();
        LoginAndRegisterActivity login = open();
        type(login, R.id.et_signup_phone, phone);
        // Tapping this view after typing the phone asks the server for a code and moves to the
        // details page.
        click(login, R.id.rl_login_by_wechat_insignup);
        // the details are filled in and the countdown shown once the app has the server's answer
        TextView getCode = login.findViewById(R.id.tv_signup_details_get_verify_code);
        // The countdown text containing "60" marks that the server has answered; the button stays
        // disabled while it runs.
        TestServer.await(() -> getCode.getText().toString().contains("60"));
        assertEquals(phone, ((EditText) login.findViewById(R.id.et_signup_details_phone)).getText().toString());
        assertFalse(getCode.isEnabled());

        String code = server.lastCode(phone);
        // A code that is never the issued one, chosen as in the account request tests.
        type(login, R.id.et_signup_details_verify_code, code.equals("000000") ? "111111" : "000000");
        type(login, R.id.et_signup_details_username, "Han Meimei");
        type(login, R.id.et_signup_details_newpasswd, "secret1");
        click(login, R.id.bt_signup_details_confirm);
        // The confirm button is enabled again once the refused request has ended, and the app is
        // still logged out.
        TestServer.await(() -> login.findViewById(R.id.bt_signup_details_confirm).isEnabled());
        assertFalse(AccountManager.isLoggedIn(app));

        type(login, R.id.et_signup_details_verify_code, code);
        click(login, R.id.bt_signup_details_confirm);
        // Only the right code ends the page; it finishes with result 2 and saves name, id and
        // phone.
        TestServer.await(login::isFinishing);
        assertEquals(2, shadowOf(login).getResultCode());
        assertEquals(phone, AccountManager.getUserName(app));
        assertEquals(server.userId(phone), AccountManager.getUserId(app));
        assertEquals(phone, AccountManager.getPhone(app));
        // the settings show the number in the header and the phone row as bound
        android.view.View settings = Robolectric.buildActivity(SettingsActivity.class).setup().get().getWindow().getDecorView();
        assertTrue(Fixture.showsText(settings, phone));
        assertTrue(Fixture.showsText(settings, "已绑定"));
    }

    /** Forgotten password reset with the server's SMS code, back on the login page, new password works. */
    @Test
    public void resetPasswordBySmsCode() {
        String phone = registerOnServer(phone(), "old-pw1");
        // The sign-up code is kept so that the wait below can tell the newly issued reset code
        // from it.
        String signupCode = server.lastCode(phone);
        LoginAndRegisterActivity login = open();
        click(login, R.id.tv_welcome_sign_in);
        click(login, R.id.tv_sigin_forget_passwd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(login, R.id.et_forgetpasswd_phone, phone);
        click(login, R.id.tv_forgetpasswd_get_verify_code);
        // Both conditions are needed: a new code on the server and the get-code button disabled by
        // its countdown.
        TestServer.await(() -> !signupCode.equals(server.lastCode(phone))
                && !login.findViewById(R.id.tv_forgetpasswd_get_verify_code).isEnabled());
        type(login, R.id.et_forgetpasswd_verify_code, server.lastCode(phone));
        type(login, R.id.et_forgetpasswd_newpasswd, "new-pw1");
        click(login, R.id.iv_forget_passwd_next);
        // After the reset the pager returns to page 1, the sign-in page, where the new password is
        // then used.
        TestServer.await(() -> ((android.support.v4.view.ViewPager) login.findViewById(R.id.vp_welcome)).getCurrentItem() == 1);

        type(login, R.id.et_signin_phone, phone);
        type(login, R.id.et_signin_passwd, "new-pw1");
        click(login, R.id.iv_signin_next);
        TestServer.await(() -> AccountManager.isLoggedIn(app));
    }

    /** "直接使用" leaves the login page with result 3, still logged out. */
    @Test
    public void useWithoutLogin() {
        LoginAndRegisterActivity login = open();
        // No server call is involved; the page finishes at once with result 3 and no account
        // saved.
        click(login, R.id.v_welcome_directly_use);
        assertTrue(login.isFinishing());
        assertEquals(3, shadowOf(login).getResultCode());
        assertFalse(AccountManager.isLoggedIn(app));
    }

    /** The agreement row opens the user agreement, a page of the web host. */
    @Test
    public void agreementRowOpensTheAgreement() {
        LoginAndRegisterActivity login = open();
        click(login, R.id.ll_container_agreement);
        // Fixture.open builds the activity the tap started; its web view has loaded the web host's
        // "/agreement" page.
        Activity page = Fixture.open(shadowOf(login).getNextStartedActivity());
        assertEquals(Configuration.getInstance().getWebHost() + "/agreement",
                shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    /** "退出登录" in the settings logs out; MainActivity's logout receiver stops push and clears notifications. */
    @Test
    public void logoutFromSettings() throws Exception {
        Fixture f = new Fixture();
        // Lucy is registered and logged in before MainActivity is set up, so its receivers exist
        // when the logout is broadcast.
        f.login(f.register("Lucy"));
        Robolectric.buildActivity(MainActivity.class).setup();
        com.velrizo.base.notification.AppNotificationManager.showNotification(app, "t", "title", 1L, "text", new Intent(app, MainActivity.class));
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());
        // One notification is shown, and the started services are cleared, so both checks after
        // the logout see only its effects.
        shadowOf(app).clearStartedServices();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The button is found by its visible text "退出登录".
        Fixture.click(settings.getWindow().getDecorView(), "退出登录");
        assertFalse(AccountManager.isLoggedIn(app));
        assertTrue(settings.isFinishing());
        Intent stop = shadowOf(app).getNextStartedService();
        // The logout starts the push service with the stop action and leaves no notification.
        assertEquals("com.velrizo.push.stop", stop.getAction());
        assertEquals(0, shadowOf(nm).size());
    }
}
