/*
 * Tests the settings and account screens under Robolectric against the test server, and holds the
 * helpers the other settings tests share. A test registers and logs in through `Fixture`, builds
 * the activity, acts through `tap`, `press`, `rightIconClick`, `editRow` or `chooseReminder`, and
 * waits with `until` or `TestServer.await`. Checks read the server (`serverUser`, `setting`),
 * `AccountManager`'s stored values, or a screen built again. Screens started for a result are
 * opened from the recorded intent, and their result is handed back by hand with `receiveResult`.
 * WeChat replies are made by `issueWechatCode` on the server and passed to
 * `WXEntryActivity.onResp`, with a state that selects login or bind.
 */
package com.velrizo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrizo.AppStart;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.account.enums.DefaultAlarmTime;
import com.velrizo.detail.Fixture;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.setting.activity.AboutActivity;
import com.velrizo.setting.activity.AccountActivity;
import com.velrizo.setting.activity.BindPhoneActivity;
import com.velrizo.setting.activity.ChangePhoneActivity;
import com.velrizo.setting.activity.GoogleBindingActivity;
import com.velrizo.setting.activity.OptionListActivity;
import com.velrizo.setting.activity.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Settings and account screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Application context used for string resources and for reading `AccountManager`'s stored
     * values.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Taps the shown view with this text and lets ripple-delayed clicks (a few hundred ms) run. */
    static void tap(android.view.View root, String text) {
        // Clicks closer than 400 ms of uptime to the last one are dropped by OnNoFastClickListener.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Fixture.click(root, text);
        // The second idle runs clicks that are posted after a ripple delay. The await then lets
        // any request the click started complete.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestServer.await(() -> true);
    }

    /** Like TestServer.await, but also lets main-thread clock time pass (delayed closes, ripples). */
    static void until(java.util.function.BooleanSupplier done) {
        // Each poll first advances the main looper clock by 100 ms, so posted delayed work
        // (closing pages, toasts) can run, and then evaluates the condition. A condition that
        // stays false therefore keeps advancing time until `await` stops polling.
        TestServer.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /**
     * Clicks a known view through `performClick` rather than by text. The one-second idle before
     * it keeps it out of the fast-click window, and the await lets its request finish.
     */
    static void press(android.view.View v) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        v.performClick();
        TestServer.await(() -> true);
    }

    static android.view.View rebindButton() {
        // Looks for a dialog that is still showing and has a `tv_yes` view, the confirm button of
        // the rebind prompt.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.view.View yes = d.getWindow().getDecorView().findViewById(R.id.tv_yes);
            if (d.isShowing() && yes != null) {
                return yes;
            }
        }
        // Returns null while no such dialog shows, which is what `until(() -> rebindButton() !=
        // null)` polls on.
        return null;
    }

    /** A dialog shown so far (TopToast and alerts are dialogs) carries this text. */
    static boolean dialogShows(String text) {
        // `getShownDialogs` includes dialogs already dismissed, so a short-lived toast still
        // counts after it has closed. Unlike `rebindButton`, this does not check `isShowing`.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (holds(d.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A depth-first search: a `TextView` (including buttons, which extend it) matches if its text
     * contains the words as a substring.
     */
    static boolean holds(android.view.View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        // The loop condition stops at once for a view that is not a `ViewGroup`, so leaf views
        // have no children to visit.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (holds(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        // No view in the subtree holds the text.
        return false;
    }

    /** Taps the top bar's right icon (save, done) as a finger does. */
    static Activity rightIconClick(Activity a) {
        // `Fixture.tap` on the top bar's right icon goes through the same touch path as a finger,
        // rather than calling the click handler directly.
        Fixture.tap(a.findViewById(R.id.v_icon_right_in_top_bar));
        return a;
    }

    /** Logs in through WeChat (no phone bound), as WXEntryActivity does for an auth reply. */
    static void wechatLogin(Fixture f, String openid, String nickname) throws Exception {
        // The WeChat entry activity is built on its own and given an auth reply, so no WeChat app
        // is involved.
        com.velrizo.wxapi.WXEntryActivity wx = Robolectric.buildActivity(com.velrizo.wxapi.WXEntryActivity.class).setup().get();
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        // `errCode` 0 marks the reply as a success. The code is one the server issues for this
        // openid, with the unionid "u" plus the openid and the given nickname.
        resp.errCode = 0;
        resp.code = f.server.issueWechatCode(openid, "u" + openid, nickname);
        // `STATE_LOGIN` makes the entry activity log in with the code rather than bind it to the
        // current account.
        resp.state = com.velrizo.wxapi.WXEntryActivity.STATE_LOGIN;
        wx.onResp(resp);
        // The entry activity finishes once the login has completed. The assert then confirms that
        // an account is logged in.
        TestServer.await(wx::isFinishing);
        assertTrue(AccountManager.isLoggedIn(RuntimeEnvironment.getApplication()));
    }

    /**
     * Reads the current user from the server with the stored token, so the checks see what was
     * saved there rather than local copies.
     */
    static JSONObject serverUser() {
        Reply r = new Reply();
        UserRequest.getUserInfo(r);
        return r.await().optJSONObject("user");
    }

    /**
     * Looks up a named entry in the user's "settings" array and returns its integer "value".
     */
    static int setting(JSONObject user, String name) {
        JSONArray a = user.optJSONArray("settings");
        for (int i = 0; a != null && i < a.length(); i++) {
            if (name.equals(a.optJSONObject(i).optString("name"))) {
                return a.optJSONObject(i).optInt("value");
            }
        }
        // -1 means the array is missing or holds no entry with that name.
        return -1;
    }

    /**
     * Root of the activity's view tree, where the text searches start.
     */
    static android.view.View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Opens 提醒设置 and taps the option (on the tab, when given); the list closes with it. */
    static void chooseReminder(SettingsActivity settings, String tab, String option) {
        // The row opens the option list for a result, and the test opens it from the recorded
        // intent.
        tap(decor(settings), "提醒设置");
        Intent options = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity list = Fixture.open(options);
        // A null tab keeps the list's first tab. Otherwise that tab is clicked before the option.
        if (tab != null) {
            Fixture.click(decor(list), tab);
        }
        Fixture.click(decor(list), option);
        // Picking an option closes the list, and the assert checks that it did.
        assertTrue(list.isFinishing());
        // The list was opened on its own, so its result code and intent are handed to the settings
        // page explicitly, as the system would deliver them on finish.
        shadowOf(settings).receiveResult(options, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Both reminder choices show in the row, go to the server with the save icon and are read back on reopening. */
    @Test
    public void reminderChosenInOptionsIsSavedToServer() {
        Fixture f = new Fixture();
        f.login(f.register("Ann"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The first choice goes in on the default tab; the second goes on the all-day event tab.
        chooseReminder(settings, null, "提前15分钟");
        chooseReminder(settings, context.getString(R.string.all_day_event_alarm_time), "前一天 8:00");
        // The row joins both choices in one line, the all-day time first.
        assertTrue(Fixture.showsText(decor(settings), "前一天 8:00，提前15分钟"));
        rightIconClick(settings);
        until(settings::isFinishing);
        // The save icon sends both values, and the server holds a code for each setting name. A
        // missing name would read -1.
        assertEquals(4, setting(serverUser(), "defaultAlarm"));
        assertEquals(5, setting(serverUser(), "allDayEventAlarm"));
        // A settings page built again reads the values back from the stored settings.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestServer.await(() -> true);
        assertTrue(Fixture.showsText(decor(again), "前一天 8:00，提前15分钟"));
    }

    /** Taps an account row, types the value in the editor's field that it opens and saves it there; returns the editor. */
    static Activity editRow(Activity account, String label, int field, String value) {
        // The row starts its editor for a result, and the editor is opened from that intent.
        tap(decor(account), label);
        Intent edit = shadowOf(account).getNextStartedActivityForResult().intent;
        Activity editor = Fixture.open(edit);
        ((EditText) editor.findViewById(field)).setText(value);
        // Saving in the editor sets its result. That result is then passed back to the account
        // page, which shows the value but has not yet sent it.
        rightIconClick(editor);
        shadowOf(account).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return editor;
    }

    /** Name, company and signature edited on their screens, saved to the server and shown after reopening. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void nameAndCompanySavedAndShownAfterReopening() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Bob"));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Name and company share one editor layout, so the same field id serves both rows.
        editRow(account, "名字", R.id.et_setting_change_name_or_company, "Bobby");
        editRow(account, "公司", R.id.et_setting_change_name_or_company, "Acme");
        Activity signature = editRow(account, "签名", R.id.setting_et_signature, "Rowing at dawn");
        // the words left (30 - 14) sit at the right under the field
        android.view.View left = Fixture.find(decor(signature), "16");
        // The count label's left edge lies past the middle of the window, so it sits on the right.
        assertTrue(left.getLeft() > decor(signature).getWidth() / 2);
        AppStart.screenshot(signature, "settings-signature.png");
        // Only the account page's own save sends the edited values to the server, and the page
        // finishes when that is done.
        rightIconClick(account);
        TestServer.await(account::isFinishing);
        assertEquals("Bobby", serverUser().optString("name"));
        // A new account page must show all three values as read back after the save.
        AccountActivity again = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertTrue(Fixture.showsText(again.getWindow().getDecorView(), "Bobby"));
        assertTrue(Fixture.showsText(again.getWindow().getDecorView(), "Acme"));
        assertTrue(Fixture.showsText(again.getWindow().getDecorView(), "Rowing at dawn"));
    }

    /** A gender picked, then the name edited on its own screen; the pick outlasts the return and is saved. */
    @Test
    public void genderPickedBeforeEditingTheNameIsSaved() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Eve"));
        // The controller is kept so the page can be paused and resumed around the name editor.
        org.robolectric.android.controller.ActivityController<AccountActivity> shown = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity account = shown.get();
        // The gender row opens a choice, and "女" picks female.
        tap(decor(account), "性别");
        tap(decor(account), "女");
        // Pausing while the editor is open and resuming after its result is what leaving the page
        // does. The gender picked before that must survive the round trip.
        shown.pause();
        editRow(account, "名字", R.id.et_setting_change_name_or_company, "Evie");
        shown.resume();
        rightIconClick(account);
        TestServer.await(account::isFinishing);
        // After the save, the stored gender is `Female`.
        assertEquals(com.velrizo.account.enums.Gender.Female, AccountManager.getGender(context));
    }

    @Test
    public void bindPhoneNeedsTheServerCode() throws Exception {
        Fixture f = new Fixture();
        // Logging out first means the WeChat login below creates or enters an account with no
        // phone bound.
        AccountManager.logout(context, null);
        wechatLogin(f, "openid-" + System.nanoTime(), "Cid");
        // `Math.random` scaled by 89999999 and added to 10000000 gives an 8-digit tail from
        // 10000000 to 99999998. With 0.5, for example, the number becomes 13954999999, an 11-digit
        // number that is unlikely to be taken already.
        String phone = "139" + (10000000 + (long) (Math.random() * 89999999));
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        Fixture.tap(bind.findViewById(R.id.tv_bind_phone_get_verify_code));
        // The server records the code it issued, and the wait polls until that code exists.
        TestServer.await(() -> f.server.lastCode(phone) != null);
        String code = f.server.lastCode(phone);
        // The wrong code is chosen so that it can never equal the real one: "111111" when the real
        // code is "000000", and "000000" otherwise.
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) bind.findViewById(R.id.et_code)).setText(wrong);
        rightIconClick(bind);
        // The wrong code raises the error toast and leaves the page open.
        TestServer.await(() -> dialogShows("验证码错误"));
        assertFalse(bind.isFinishing());
        ((EditText) bind.findViewById(R.id.et_code)).setText(code);
        rightIconClick(bind);
        TestServer.await(bind::isFinishing);
        // After the right code, the phone is stored locally and becomes the server-side username.
        assertEquals(phone, AccountManager.getPhone(context));
        assertEquals(phone, serverUser().optString("username"));
    }

    @Test
    public void boundPhoneChangedWithANewCode() {
        Fixture f = new Fixture();
        f.login(f.register("Dan"));
        // The same random 8-digit tail as in the binding test, here after 137.
        String phone = "137" + (10000000 + (long) (Math.random() * 89999999));
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.et_new_phone)).setText(phone);
        Fixture.tap(change.findViewById(R.id.tv_get_verify_code));
        TestServer.await(() -> f.server.lastCode(phone) != null);
        ((EditText) change.findViewById(R.id.et_verify_code)).setText(f.server.lastCode(phone));
        rightIconClick(change);
        // The change is done once the stored phone equals the new number, and the server username
        // must match it.
        TestServer.await(() -> phone.equals(AccountManager.getPhone(context)));
        assertEquals(phone, serverUser().optString("username"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void googleRowOpensTheBindingScreen() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Eve"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The Google calendar row opens the binding screen, which starts in the unbound state.
        tap(settings.getWindow().getDecorView(), "谷歌日历");
        Activity google = Fixture.open(shadowOf(settings).getNextStartedActivity());
        assertTrue(google instanceof GoogleBindingActivity);
        assertTrue(Fixture.showsText(google.getWindow().getDecorView(), "未绑定谷歌账号"));
        // the sync button keeps its size beside the account text, not a full-width bar
        assertTrue(google.findViewById(R.id.btn_google_sync).getWidth() < decor(google).getWidth() / 2);
        AppStart.screenshot(google, "settings-google.png");
        // Tapping sync without a bound account leaves the unbound text in place.
        Fixture.tap(google.findViewById(R.id.btn_google_sync));
        assertTrue(Fixture.showsText(google.getWindow().getDecorView(), "未绑定谷歌账号"));
    }

    /** The first day of the week chosen alone goes to the server with the save icon, stays after reopening and starts the calendar's weeks. */
    @Test
    public void weekStartSavedAndUsedByTheCalendar() {
        Fixture f = new Fixture();
        f.login(f.register("Fay"));
        // The main screen is set up before the change, so the calendar that the last assert reads
        // through `WeekdayHelper` already exists.
        Robolectric.buildActivity(com.velrizo.main.MainActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The code is toggled to the value not currently stored. A stored code of 1 gives 2
        // (Monday), anything else gives 1 (Sunday), so the save always changes the setting.
        int code = AccountManager.getFirstWeekday(context).getCode() == 1 ? 2 : 1;
        String day = context.getString(code == 1 ? R.string.week_start_sunday : R.string.week_start_monday);
        tap(decor(settings), context.getString(R.string.week_start));
        android.view.View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Fixture.click(dialog, day);
        Fixture.click(dialog, context.getString(R.string.sure));
        assertTrue(Fixture.showsText(decor(settings), day));
        rightIconClick(settings);
        until(settings::isFinishing);
        // The server stores the chosen code under "firstWeekday".
        assertEquals(code, setting(serverUser(), "firstWeekday"));
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestServer.await(() -> true);
        // The reopened page, the stored value and the calendar's `WeekdayHelper` all report the
        // new first weekday.
        assertEquals(code, AccountManager.getFirstWeekday(context).getCode());
        assertTrue(Fixture.showsText(decor(again), day));
        assertEquals(code, com.velrizo.calendar.model.WeekdayHelper.getInstance().getFirstWeekday().getCode());
    }

    /** The default view kept by the server comes back with the next login and opens the calendar. */
    @Test
    public void defaultViewComesBackAtTheNextLogin() {
        Fixture f = new Fixture();
        JSONObject user = f.register("Gil");
        f.login(user);
        // The default view is pushed directly as the setting "defaultView" = "1", without going
        // through a screen.
        java.util.Map<String, String> map = new java.util.HashMap<>();
        map.put("defaultView", "1");
        Reply pushed = new Reply();
        UserRequest.pushSetting(map, pushed);
        pushed.await();
        Reply login = new Reply();
        // A fresh login with the registration password "pw" returns the user with the pushed
        // setting, and `f.login` applies that response.
        UserRequest.login(user.optJSONObject("user").optString("username"), "pw", login);
        f.login(login.await());
        Activity main = Robolectric.buildActivity(com.velrizo.main.MainActivity.class).setup().get();
        TestServer.await(() -> true);
        // With this setting the main screen shows the month calendar and hides the list view.
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.view_calendar_month).getVisibility());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.view_calendar_list).getVisibility());
    }

    @Test
    public void rateRowOnlyWithAMarketAndOpensIt() {
        Fixture f = new Fixture();
        f.login(f.register("Ola"));
        // With no app able to handle the market intent, the page leaves out the 求好评 row.
        SettingsActivity none = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(null, Fixture.find(none.getWindow().getDecorView(), "求好评"));
        Intent market = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.velrizo"));
        // Registering a `ResolveInfo` for the exact intent makes the package manager report that
        // it can be handled. A settings page built after that shows the row.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(market, new android.content.pm.ResolveInfo());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings.getWindow().getDecorView(), "求好评");
        // The row starts a view intent with the same market URI that was registered.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.velrizo", started.getDataString());
    }

    /** "关于朝夕" opens the about page; the version shows centred under the app's name, not at the left edge. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aboutShowsVersion() throws Exception {
        // Runs without a login: the about page is reachable either way.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(decor(settings), "关于朝夕");
        Activity about = Fixture.open(shadowOf(settings).getNextStartedActivity());
        assertTrue(about instanceof AboutActivity);
        android.view.View version = Fixture.find(decor(about), "2.8.3");
        // The version text's centre lies past the middle of the window, so it is not drawn from
        // the left edge.
        assertTrue(Fixture.centre(version)[0] > decor(about).getWidth() / 2f);
        AppStart.screenshot(about, "settings-about.png");
    }

    @Test
    public void wechatBoundFromSettingsAndShown() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Gus"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        com.velrizo.wxapi.WXEntryActivity wx = Robolectric.buildActivity(com.velrizo.wxapi.WXEntryActivity.class).setup().get();
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        resp.errCode = 0;
        // The bind reply uses a fixed openid, unionid and nickname. `STATE_BIND` ties it to the
        // logged-in account instead of logging in.
        resp.code = f.server.issueWechatCode("openid-k6", "unionid-k6", "GusWx");
        resp.state = com.velrizo.wxapi.WXEntryActivity.STATE_BIND;
        wx.onResp(resp);
        // The bind ends by showing a dialog, and the wait polls until the latest dialog is
        // showing.
        TestServer.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The nickname from the reply is stored locally.
        assertEquals("GusWx", AccountManager.getWechatUserNickname(context));
        tap(settings.getWindow().getDecorView(), "微信账号");
        Activity bound = Fixture.open(shadowOf(settings).getNextStartedActivity());
        // The WeChat account row opens a page that shows the bound nickname.
        assertTrue(Fixture.showsText(bound.getWindow().getDecorView(), "GusWx"));
    }

    @Test
    public void backgroundChosenAndFeedbackOpened() {
        Fixture f = new Fixture();
        f.login(f.register("Hu"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings.getWindow().getDecorView(), context.getString(R.string.browse_background_picture));
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity bg = Fixture.open(pick);
        // The test picks the background other than the stored one: 3 if 2 is stored, otherwise 2.
        // Value 2 is tapped through `iv_background3` and value 3 through `iv_background4`.
        int other = AccountManager.getBackground(context) == 2 ? 3 : 2;
        Fixture.tap(bg.findViewById(other == 2 ? R.id.iv_background3 : R.id.iv_background4));
        rightIconClick(bg);
        // Saving stores the new background right away and sets `RESULT_OK` on the picker.
        assertEquals(other, AccountManager.getBackground(context));
        assertEquals(Activity.RESULT_OK, shadowOf(bg).getResultCode());

        // Feedback opens the in-app web view activity.
        tap(settings.getWindow().getDecorView(), "意见反馈");
        assertEquals(com.velrizo.base.widget.WebViewActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in through a WeChat, then as a new phone account binds that same WeChat: the merge screen opens. */
    static Activity openMerge(Fixture f, String openid, JSONObject account) throws Exception {
        // The WeChat login first creates the account that owns this openid.
        wechatLogin(f, openid, "Wei");
        f.login(account);
        // the binding starts from the settings, which tell how it ended
        Robolectric.buildActivity(SettingsActivity.class).setup();
        // Binding the same openid to the phone account just logged in finds it already taken, and
        // the entry activity then starts the merge screen.
        com.velrizo.wxapi.WXEntryActivity wx = Robolectric.buildActivity(com.velrizo.wxapi.WXEntryActivity.class).setup().get();
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        resp.errCode = 0;
        resp.code = f.server.issueWechatCode(openid, "u" + openid, "Wei");
        resp.state = com.velrizo.wxapi.WXEntryActivity.STATE_BIND;
        wx.onResp(resp);
        // The merge screen starts asynchronously after the bind request, so the wait polls the
        // entry activity's started intents.
        until(() -> shadowOf(wx).peekNextStartedActivity() != null);
        Activity merge = Fixture.open(shadowOf(wx).getNextStartedActivity());
        // The merge screen names both accounts: the WeChat nickname and the phone account's name.
        assertTrue(Fixture.showsText(decor(merge), "Wei"));
        assertTrue(Fixture.showsText(decor(merge), account.optJSONObject("user").optString("name")));
        return merge;
    }

    /** "保留当前账号" moves the WeChat to the account that is logged in. */
    @Test
    public void mergeKeepsThisAccount() throws Exception {
        Fixture f = new Fixture();
        Activity merge = openMerge(f, "openid-" + System.nanoTime(), f.register("Ivy"));
        // Keeping this account moves the WeChat over. The screen closes with a success toast, and
        // the server shows the WeChat name on the logged-in user.
        tap(decor(merge), "保留当前账号");
        until(merge::isFinishing);
        assertTrue(dialogShows("绑定成功"));
        assertEquals("Wei", serverUser().optString("wechat_name"));
    }

    /** "保留微信账号" gives the phone to the WeChat's own account and logs out; the phone then logs in to it. */
    @Test
    public void mergeToTheWechatAccount() throws Exception {
        Fixture f = new Fixture();
        JSONObject ivy = f.register("Ivy");
        Activity merge = openMerge(f, "openid-" + System.nanoTime(), ivy);
        // Keeping the WeChat account closes the screen and logs out. The wait needs both to have
        // happened.
        tap(decor(merge), "保留微信账号");
        until(() -> merge.isFinishing() && !AccountManager.isLoggedIn(context));
        assertTrue(dialogShows("绑定成功"));
        // Logging in with the phone's username and "pw" now lands in the account named after the
        // WeChat nickname.
        Reply login = new Reply();
        AccountManager.login(ivy.optJSONObject("user").optString("username"), "pw", login);
        assertEquals("Wei", login.await().optJSONObject("user").optString("name"));
    }

    @Test
    public void croppedAvatarUploadedAndSaved() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Joy"));
        // An 8×8 PNG in the files directory stands for the cropped picture, which is handed over
        // as uCrop's output.
        java.io.File png = new java.io.File(context.getFilesDir(), "avatar.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.onActivityResult(com.yalantis.ucrop.UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI, android.net.Uri.fromFile(png)));
        rightIconClick(account);
        until(account::isFinishing);
        // The server gave the user a non-empty avatar URL, and the same URL is stored locally.
        String avatar = serverUser().optString("avatar");
        assertFalse(avatar.isEmpty());
        assertEquals(avatar, AccountManager.getAvatarUrl(context));
    }

    @Test
    public void phoneOfAnotherAccountIsMovedOverAfterConfirming() throws Exception {
        Fixture f = new Fixture();
        // The registered account's username is its phone number, which the WeChat account then
        // tries to bind.
        JSONObject other = f.register("Kai");
        String phone = other.optJSONObject("user").optString("username");
        AccountManager.logout(context, null);
        wechatLogin(f, "openid-" + System.nanoTime(), "Lin");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        // The code issued at sign-up is remembered, so the wait below only ends when a new code
        // has been issued for this request.
        String signupCode = f.server.lastCode(phone);
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        Fixture.tap(bind.findViewById(R.id.tv_bind_phone_get_verify_code));
        TestServer.await(() -> !signupCode.equals(f.server.lastCode(phone)));
        ((EditText) bind.findViewById(R.id.et_code)).setText(f.server.lastCode(phone));
        rightIconClick(bind);
        // A phone owned by another account raises a rebind prompt rather than binding. The test
        // waits for its confirm button and taps it.
        until(() -> rebindButton() != null);
        Fixture.tap(rebindButton());
        // The unbind page is started for a result and shows the phone being taken over.
        Intent unbindIntent = shadowOf(bind).getNextStartedActivityForResult().intent;
        Activity unbind = Fixture.open(unbindIntent);
        assertTrue(Fixture.showsText(unbind.getWindow().getDecorView(), phone));
        Fixture.tap(unbind.findViewById(R.id.rl_un_bind_confirm));
        until(unbind::isFinishing);
        // Confirming ends the unbind page with `RESULT_OK`, after which the server lists the phone
        // as this user's username.
        assertEquals(Activity.RESULT_OK, shadowOf(unbind).getResultCode());
        assertEquals(phone, serverUser().optString("username"));
        // The result is passed back without an intent, and the bind page finishes on it.
        shadowOf(bind).receiveResult(unbindIntent, shadowOf(unbind).getResultCode(), null);
        assertTrue(bind.isFinishing());
        // the settings show the number in the header and the phone row as bound
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(Fixture.showsText(decor(settings), phone));
        assertTrue(Fixture.showsText(decor(settings), "已绑定"));
    }
}
