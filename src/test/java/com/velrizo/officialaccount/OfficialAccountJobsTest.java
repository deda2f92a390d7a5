/*
 * Drives the official-account page end to end under Robolectric against an in-process test server.
 * `setUp` starts the server and signs up a new user with a random phone number and the verify code
 * the server recorded. It saves that login and seeds one account through ServerData. Tests then
 * open the page either through `open` or from the followed-accounts list. Before asserting, they
 * wait until the HTTP executor has no running task. The helpers `shown`, `rowText`, `clickText`
 * and `collect` read or click the live view tree and the fragments' list adapters.
 */
package com.velrizo.officialaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.velrizo.AppStart;
import com.velrizo.account.AccountManager;
import com.velrizo.detail.Fixture;
import com.velrizo.account.UserRequest;
import com.velrizo.activity.ActManager;
import com.velrizo.base.IViewModel;
import com.velrizo.base.widget.listview.PageLoadingListMultiTypeListAdapter;
import com.velrizo.calendar.model.EventType;
import com.velrizo.models.OfficialAccount;
import com.velrizo.officialaccount.activity.OfficialAccountActivity;
import com.velrizo.officialaccount.fragment.OfficialAccountActListFragment;
import com.velrizo.officialaccount.vm.ActItemInOfficialAccountViewModel;
import com.velrizo.officialaccount.vm.OfficialAccountActivityVM;
import com.velrizo.moment.ServerData;
import com.velrizo.server.ApiServer;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;

import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** An official account's page with its ongoing and over acts, follow/unfollow, share. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfficialAccountJobsTest {
    /**
     * A fresh server for each test, started in setUp.
     */
    private ApiServer server;
    /**
     * Id of the account seeded in setUp, which every test looks up or acts on.
     */
    private long accountId;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The suffix is an 8-digit number from 10000000 to 99999998, so the phone always has 11
        // digits, for example 13810000000. Each run gets a number unlikely to be already
        // registered.
        String phone = "138" + (10000000 + (long) (Math.random() * 89999999));
        UserRequest.getVerifyCode(phone, new Reply());
        // The code request's reply is never awaited, so the test waits until the server has
        // recorded a code for this phone before using it.
        TestServer.await(() -> server.lastCode(phone) != null);
        Reply signUp = new Reply();
        UserRequest.signUp(phone, "pw", "Account fan", server.lastCode(phone), signUp);
        // Saving the login response makes later requests in the test go out as this new user.
        AccountManager.saveLoginResponse(RuntimeEnvironment.getApplication(), signUp.await());
        accountId = ServerData.addOfficialAccount(server, "G8 活动号", "G8 desc");
    }

    private OfficialAccountActivity open() throws Exception {
        Reply all = new Reply();
        // Asks for page 1 with 1000 entries, so the seeded account should be in the one response.
        // If it is missing, account stays null.
        ActManager.getAllOfficialAccounts(0L, 1, 1000, all);
        JSONArray accounts = all.await().getJSONArray("result");
        OfficialAccount account = null;
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getLong("id") == accountId) {
                account = OfficialAccount.fromJson(accounts.getJSONObject(i));
            }
        }
        // `start` needs a running activity to launch from; the intent it fires is then read from
        // that host's shadow and used to build the real page.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OfficialAccountActivity.start(host, account);
        OfficialAccountActivity a = Robolectric.buildActivity(OfficialAccountActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // the page's own loads (both act tabs also update the account's follow state) answer first
        TestServer.await(() -> ((java.util.concurrent.ThreadPoolExecutor) com.velrizo.http.ApiClient.getExecutor()).getActiveCount() == 0);
        return a;
    }

    /** Act titles shown by the tab list of the given type. */
    private static List<String> shown(OfficialAccountActivity a, ActManager.ActType type) {
        // Looks only at list fragments whose view model has the asked type, so the ongoing and
        // over tabs are read apart.
        List<String> out = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof OfficialAccountActListFragment
                    && ((OfficialAccountActListFragment) f).getViewModel().getActType() == type) {
                PageLoadingListMultiTypeListAdapter adapter = ((OfficialAccountActListFragment) f).getViewModel().getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    IViewModel vm = adapter.getItem(i);
                    // Adapter items that are not act rows are skipped, so the count is of acts
                    // only.
                    if (vm instanceof ActItemInOfficialAccountViewModel) {
                        out.add(((ActItemInOfficialAccountViewModel) vm).getSubtitle());
                    }
                }
            }
        }
        return out;
    }

    /** From 我关注的活动号, a tap on the row opens the page: header name, ongoing acts paged 5 at a time as the list reaches its end, each with its own weekday, over acts in their own tab. */
    @Test
    public void accountPageListsOngoingAndOverActs() throws Exception {
        // Times are in seconds. Ongoing act i starts i days from now and lasts 600 seconds, and
        // the over act ended an hour ago. Six ongoing acts are one more than a page of 5.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 6; i++) {
            ServerData.addAct(server, accountId, "G8 on " + i, now + i * 86400, now + i * 86400 + 600, 0, EventType.Party.getValue());
        }
        ServerData.addAct(server, accountId, "G8 over", now - 7200, now - 3600, 0, EventType.Party.getValue());
        Reply follow = new Reply();
        // Following through the API first puts the account in the followed list the test opens
        // next.
        ActManager.followAccount(accountId, follow);
        follow.await();
        android.app.Activity list = com.velrizo.moment.MomentJobsTest.followedList();
        TestServer.await(() -> Fixture.find(list.getWindow().getDecorView(), "G8 活动号") != null);
        AppStart.screenshot(list, "followed-row.png");
        Fixture.click(list.getWindow().getDecorView(), "G8 活动号");
        OfficialAccountActivity a = (OfficialAccountActivity) Fixture.open(shadowOf(list).getNextStartedActivity());
        // Waits for the page's own requests to finish before reading the header name.
        TestServer.await(() -> ((java.util.concurrent.ThreadPoolExecutor) com.velrizo.http.ApiClient.getExecutor()).getActiveCount() == 0);
        assertEquals("G8 活动号", a.getViewModel().getAccountName());
        // 5 a page: the list asks for the next one as its end is reached
        TestServer.await(() -> shown(a, ActManager.ActType.ONGOING).size() == 6);
        assertEquals("G8 on 1", shown(a, ActManager.ActType.ONGOING).get(0));
        // Runs the main looper for one second of tasks, so queued UI work is done before the
        // screenshot.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppStart.screenshot(a, "account-page.png");
        // each act shows its own weekday (acts a day apart fall on different weekdays)
        int weekdayBox = com.velrizo.R.id.tv_weekday__in_act_of_official_account, dayBox = com.velrizo.R.id.tv_date__in_act_of_official_account;
        assertEquals(weekday(now + 86400), rowText(a, "G8 on 1", weekdayBox));
        assertEquals(weekday(now + 2 * 86400), rowText(a, "G8 on 2", weekdayBox));
        // Act 1 starts one day after now, so its date box reads 明天. Act 2 is two days out, and its
        // date box is expected not to start with 周.
        assertEquals("明天", rowText(a, "G8 on 1", dayBox));
        assertFalse(rowText(a, "G8 on 2", dayBox).startsWith("周"));
        // The over tab's act is checked only after its text shows on screen.
        Fixture.click(a.getWindow().getDecorView(), "已结束");
        TestServer.await(() -> Fixture.showsText(a.getWindow().getDecorView(), "G8 over"));
        assertEquals("G8 over", shown(a, ActManager.ActType.OVER).get(0));
    }

    private static String weekday(long seconds) {
        // Uses the default time zone. DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
        // Wednesday (4) picks index 3, 三, giving 周三.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return "周" + "日一二三四五六".charAt(c.get(java.util.Calendar.DAY_OF_WEEK) - 1);
    }

    /** The text of view {@code id} in the shown row titled {@code title}. */
    private static String rowText(Activity a, String title, int id) {
        // Starts at the view showing the title and climbs until an ancestor holds the id. That
        // ancestor is the nearest one, so a box from another row is not read.
        android.view.View v = Fixture.find(a.getWindow().getDecorView(), title);
        while (v.findViewById(id) == null) {
            v = (android.view.View) v.getParent();
        }
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    private boolean followedOnServer() throws Exception {
        Reply mine = new Reply();
        // Reads only the first page of 10 followed accounts, under the "array" key.
        ActManager.getSubscribedOfficialAccounts(0L, 1, 10, mine);
        JSONArray list = mine.await().getJSONArray("array");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getLong("id") == accountId) {
                return true;
            }
        }
        return false;
    }

    /** Follow by the header's 关注 button; unfollow asks first, then both the page and the server agree. */
    @Test
    public void followAndUnfollow() throws Exception {
        OfficialAccountActivity a = open();
        OfficialAccountActivityVM vm = a.getViewModel();
        assertFalse(vm.isFollowed());
        Fixture.click(a.getWindow().getDecorView(), "关注");
        // The view model flips once the follow request answers, and the server check after it
        // shows both agree.
        TestServer.await(vm::isFollowed);
        assertTrue(followedOnServer());

        // Tapping 已关注 does not unfollow at once; it opens a confirmation dialog.
        Fixture.click(a.getWindow().getDecorView(), "已关注");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        TestServer.await(() -> true);
        // clickText, not Fixture.click, so the clickable 取消关注 button is hit rather than other text
        // reading the same.
        clickText(confirm.getWindow().getDecorView(), "取消关注");
        TestServer.await(() -> !vm.isFollowed());
        assertFalse(followedOnServer());
    }

    /** Clicks the view with this text that is itself clickable (a button, not a title), else the last one's clickable parent. */
    private static void clickText(android.view.View root, String text) {
        List<android.view.View> hits = new ArrayList<>();
        collect(root, text, hits);
        // Falls back to the last hit; any clickable hit overrides it, and the last clickable one
        // wins. Hits are [title, button] with only the button clickable gives the button.
        android.view.View v = hits.get(hits.size() - 1);
        for (android.view.View hit : hits) {
            if (hit.isClickable()) {
                v = hit;
            }
        }
        // Climbs to a clickable ancestor and stops at the top of the view tree if none is
        // clickable.
        while (!v.isClickable() && v.getParent() instanceof android.view.View) {
            v = (android.view.View) v.getParent();
        }
        // no-fast-click guards drop clicks in the first 400 ms of uptime; ripple-end listeners run a moment later
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestServer.await(() -> true);
    }

    private static void collect(android.view.View v, String text, List<android.view.View> hits) {
        // contentEquals compares characters, so styled or spanned text still matches a plain
        // string.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            hits.add(v);
        }
        // Children are visited in order after their parent, so hits come in the layout's order and
        // "last" means the latest in that order.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), text, hits);
            }
        }
    }

    /** The share panel's copy-link way copies the account's page URL. */
    @Test
    public void shareAccount() throws Exception {
        OfficialAccountActivity a = open();
        Fixture.click(a.getWindow().getDecorView(), "分享");
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // Looks up the button's label from the string resource, so the click matches whatever text
        // the app shows for it.
        clickText(panel.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(com.velrizo.R.string.copy_link));
        android.content.ClipboardManager clip = (android.content.ClipboardManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Only the path end with the account id is checked; the host part of the copied URL may be
        // anything.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/activity/officialaccount/" + accountId));
    }
}
