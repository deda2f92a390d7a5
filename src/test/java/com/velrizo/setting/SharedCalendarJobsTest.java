/*
 * Robolectric tests drive the shared-calendar screens by taps and then check the results against
 * the test server's member list and the in-memory calendar holder. Helpers open the screens and
 * find dialogs and panels. `create` starts the list from a bare host activity, uses the top bar's
 * right action to reach the edit page, and saves into the detail page. Member checks query the
 * server by calendar id, and a user's row is matched by `user_id`. Each test registers users and
 * logs one in before opening any screen. Server-side effects are awaited or synced before anything
 * is asserted.
 */
package com.velrizo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.velrizo.AppStart;
import com.velrizo.R;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.Fixture;
import com.velrizo.editevent.EditEventScreenTest;
import com.velrizo.message.MessageJobsTest;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.setting.activity.EditSharedCalendarActivity;
import com.velrizo.setting.activity.SharedCalendarDetailActivity;
import com.velrizo.setting.vm.MySharedCalendarListActivityVM;
import com.velrizo.setting.vm.VisibleCalendarListViewModel;
import com.velrizo.setting.widget.WithClearBtnTitleEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Shared calendars by touch: created, shown, shared, given roles, left, deleted and hidden. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SharedCalendarJobsTest {

    /** The top bar's right action as shown: its icon, else its text. */
    static View topRight(Activity a) {
        // The icon is tried first. Only when no icon is shown is the text action looked up, and
        // that result is returned as is, even when it is null.
        View icon = ContactsJobsTest.shown(a.getWindow().getDecorView(), R.id.v_icon_right_in_top_bar);
        return icon != null ? icon : ContactsJobsTest.shown(a.getWindow().getDecorView(), R.id.tv_right_in_top_bar);
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * This uses the latest dialog Robolectric recorded, whether or not it still shows, so callers
     * first wait for its text.
     */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the text in the newest showing dialog that shows it. */
    static void clickInDialog(String text) {
        // The wait yields only a boolean, so the dialog is looked up again for the click.
        MessageJobsTest.until(() -> shownDialog(text) != null);
        Fixture.click(shownDialog(text), text);
    }

    private static View shownDialog(String text) {
        java.util.List<android.app.Dialog> ds = ShadowDialog.getShownDialogs();
        // The list is walked from newest to oldest, so when several showing dialogs hold the text,
        // the most recent one wins. Dialogs no longer showing are skipped.
        for (int i = ds.size() - 1; i >= 0; i--) {
            if (ds.get(i).isShowing() && Fixture.find(ds.get(i).getWindow().getDecorView(), text) != null) {
                return ds.get(i).getWindow().getDecorView();
            }
        }
        return null;
    }

    /** Settings' 共享日历 list; its "+" opens the edit page; the name typed, 保存 opens the detail page. */
    static SharedCalendarDetailActivity create(String name) throws Exception {
        // The bare activity only serves as a launcher. The list is started from it, and the intent
        // recorded on its shadow is then opened.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseListActivity.startActivity2(host, new MySharedCalendarListActivityVM());
        Activity list = Fixture.open(shadowOf(host).getNextStartedActivity());
        EditSharedCalendarActivity edit = (EditSharedCalendarActivity) ContactsJobsTest.tapOpen(list, topRight(list));
        ((WithClearBtnTitleEditText) edit.findViewById(R.id.cc_et_calendar_name)).getTextView().setText(name);
        AppStart.screenshot(edit, "create.png");
        // The same top-bar action saves the calendar. The cast holds only if saving a new calendar
        // starts the detail page.
        return (SharedCalendarDetailActivity) ContactsJobsTest.tapOpen(edit, topRight(edit));
    }

    static CalendarChannelModel channel(String name) {
        // The first channel whose summary equals the name is returned, so names must be unique
        // within a test. Null means there is no match.
        for (CalendarChannelModel c : CalendarHolder.getSharedChannels().values()) {
            if (name.equals(c.getSummary())) {
                return c;
            }
        }
        return null;
    }

    static JSONArray serverMembers(String calendarId) {
        Reply r = new Reply();
        // The query asks for at most 100 members, starting at 0. A null reply yields null, which
        // the delete test expects for a removed calendar.
        CalendarManager.getInstance().getSharedCalendarChannelMembersRequest(calendarId, 0, 100, r);
        JSONObject o = r.await();
        return o == null ? null : o.optJSONArray("result");
    }

    static JSONObject member(JSONArray members, long userId) {
        // Because of the null check in the loop condition, a failed member query gives null here
        // instead of throwing.
        for (int i = 0; members != null && i < members.length(); i++) {
            if (members.optJSONObject(i).optLong("user_id") == userId) {
                return members.optJSONObject(i);
            }
        }
        return null;
    }

    /** The server no longer lists the user among the calendar's members. */
    static boolean gone(String calendarId, JSONObject user) {
        JSONObject m = member(serverMembers(calendarId), Fixture.id(user));
        // A user counts as gone when there is no row or when the row's status is anything other
        // than 1.
        return m == null || m.optInt("status") != 1;
    }

    /**
     * The creator lands on a detail page showing 创建者, and the server holds exactly one member. The
     * calendar then appears in a freshly opened list.
     */
    @Test
    public void createdCalendarIsListedWithItsOwner() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Jo"));
        SharedCalendarDetailActivity detail = create("Team");
        MessageJobsTest.waitFor(detail, "创建者");
        AppStart.screenshot(detail, "detail.png");
        Fixture.sync();
        assertEquals(1, serverMembers(channel("Team").getCalendarId()).length());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseListActivity.startActivity2(host, new MySharedCalendarListActivityVM());
        Activity list = Fixture.open(shadowOf(host).getNextStartedActivity());
        MessageJobsTest.waitFor(list, "Team");
        AppStart.screenshot(list, "list.png");
    }

    /**
     * Waits, as a user waits for the page, until the QR code that a calendar or group page loads as
     * it opens is loaded: a second load of the same code started meanwhile is cancelled by the image
     * loader, and the page then keeps its progress dialog.
     */
    static void qrCodeLoaded(String joinPath) throws Exception {
        // Cache keys are matched by substring against the URL-encoded form of the path.
        String key = java.net.URLEncoder.encode(joinPath, "UTF-8");
        MessageJobsTest.until(() -> com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().keys()
                .stream().anyMatch(k -> k.contains(key)));
    }

    /** 邀请共享成员 on the bottom bar, 邀请联系人 on the share panel, the friend picked and saved. */
    static void invite(SharedCalendarDetailActivity detail, String id, String name) throws Exception {
        MessageJobsTest.waitFor(detail, "邀请共享成员");
        MessageJobsTest.settle();
        // The page is settled and its own QR load finished before the tap, so the share panel does
        // not start a second load of the same code.
        qrCodeLoaded("/channels/join?id=" + id);
        Fixture.click(root(detail), "邀请共享成员");
        // The panel is matched on contained text, not on equal text.
        MessageJobsTest.until(() -> ShadowDialog.getLatestDialog() != null && Fixture.findContaining(dialog(), "邀请联系人") != null);
        AppStart.screenshot(dialog(), "share-panel.png");
        pickFriendFromPanel(detail, name);
    }

    /** The open share panel's 邀请联系人: the friend is picked by name on the page it opens, and confirmed. */
    static void pickFriendFromPanel(Activity host, String name) throws Exception {
        Fixture.click(dialog(), "邀请联系人");
        // The picker starts later, so the shadow is only peeked until an intent appears, and then
        // the intent is consumed.
        MessageJobsTest.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Activity picker = Fixture.open(shadowOf(host).getNextStartedActivity());
        MessageJobsTest.waitFor(picker, name);
        Fixture.click(root(picker), name);
        // The top-bar action confirms the pick, and a dialog showing the `sure` string must then
        // be accepted.
        Fixture.tap(topRight(picker));
        clickInDialog(picker.getString(R.string.sure));
    }

    /** A friend invited by the bottom bar is made 管理员 by a tap on their row, then removed the same way. */
    @Test
    public void memberInvitedPromotedAndRemoved() throws Exception {
        Fixture f = new Fixture();
        JSONObject guest = f.register("Kim");
        JSONObject owner = f.register("Lee");
        ContactsJobsTest.beFriends(f, guest, owner);
        f.login(owner);
        SharedCalendarDetailActivity detail = create("Band");
        String id = channel("Band").getCalendarId();
        invite(detail, id, "Kim");
        // Two members means the owner plus the invited guest.
        TestServer.await(() -> serverMembers(id).length() == 2);

        MessageJobsTest.waitFor(detail, "Kim");
        Fixture.click(root(detail), "Kim");
        MessageJobsTest.until(() -> ShadowDialog.getLatestDialog() != null && Fixture.findContaining(dialog(), "权限：查看和更改日程信息") != null);
        AppStart.screenshot(dialog(), "roles.png");
        Fixture.click(dialog(), "管理员");
        // The wait ends only when the guest's row reads role 5.
        TestServer.await(() -> member(serverMembers(id), Fixture.id(guest)).optInt("role") == 5);

        MessageJobsTest.waitFor(detail, "Kim");
        Fixture.click(root(detail), "Kim");
        MessageJobsTest.until(() -> ShadowDialog.getLatestDialog() != null && Fixture.findContaining(dialog(), "删除成员") != null);
        Fixture.click(dialog(), "删除成员");
        // Removal asks for confirmation. 确定 is tapped in the dialog that shows 确认删除.
        MessageJobsTest.until(() -> ShadowDialog.getLatestDialog() != null && Fixture.findContaining(dialog(), "确认删除") != null);
        Fixture.click(dialog(), "确定");
        TestServer.await(() -> gone(id, guest));
    }

    /** The invited member finds the calendar in their list and leaves it by 退出共享日历. */
    @Test
    public void memberLeavesByTheBottomBar() throws Exception {
        Fixture f = new Fixture();
        JSONObject guest = f.register("Ann");
        JSONObject owner = f.register("Max");
        ContactsJobsTest.beFriends(f, guest, owner);
        f.login(owner);
        SharedCalendarDetailActivity detail = create("Choir");
        String id = channel("Choir").getCalendarId();
        invite(detail, id, "Ann");
        TestServer.await(() -> serverMembers(id).length() == 2);

        // After switching the login to the guest, a fresh list must show the calendar the guest
        // was invited to.
        f.login(guest);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseListActivity.startActivity2(host, new MySharedCalendarListActivityVM());
        Activity list = Fixture.open(shadowOf(host).getNextStartedActivity());
        MessageJobsTest.waitFor(list, "Choir");
        Activity joined = MessageJobsTest.open(list, "Choir");
        MessageJobsTest.waitFor(joined, "退出共享日历");
        AppStart.screenshot(joined, "member.png");
        Fixture.click(root(joined), "退出共享日历");
        // No wait comes before this tap, so the confirm dialog must already be the latest dialog.
        Fixture.click(dialog(), "确定");
        TestServer.await(() -> gone(id, guest));
        // Leaving also closes the member's detail page.
        MessageJobsTest.until(joined::isFinishing);
    }

    /** The edit page opens typing in the name: the keyboard coming up (the window shrinking by it) keeps the cursor there. */
    @Test
    public void editPageKeepsTypingAsTheKeyboardOpens() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Sam"));
        SharedCalendarDetailActivity detail = create("Club");
        EditSharedCalendarActivity edit = (EditSharedCalendarActivity) ContactsJobsTest.tapOpen(detail, topRight(detail));
        android.widget.EditText name = ((WithClearBtnTitleEditText) edit.findViewById(R.id.cc_et_calendar_name)).getTextView();
        // The cursor shows as the page opens, stays while the keyboard is up, and is hidden once
        // the keyboard goes down.
        assertTrue(name.isCursorVisible());
        EditEventScreenTest.keyboard(edit, true);
        AppStart.screenshot(edit, "edit-keyboard.png");
        assertTrue(name.isCursorVisible());
        EditEventScreenTest.keyboard(edit, false);
        // the app keeps the keyboard's height for other panels: this made-up one is not left to other tests
        com.velrizo.base.SharedPreferencesManager.getDefaultPreferences().remove("keyboard_height");
        assertFalse(name.isCursorVisible());
    }

    /**
     * The calendar is renamed through the edit page and the stored summary is checked. The
     * calendar is then deleted through the delete action on a second edit page opened from the
     * same detail page.
     */
    @Test
    public void calendarEditedThenDeletedByOwner() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("May"));
        SharedCalendarDetailActivity detail = create("Trip");
        String id = channel("Trip").getCalendarId();
        EditSharedCalendarActivity edit = (EditSharedCalendarActivity) ContactsJobsTest.tapOpen(detail, topRight(detail));
        ((WithClearBtnTitleEditText) edit.findViewById(R.id.cc_et_calendar_name)).getTextView().setText("Trip 2");
        AppStart.screenshot(edit, "edit.png");
        Fixture.tap(topRight(edit));
        // Saving finishes the edit page. The summary is read from `CalendarManager` only after
        // `Fixture.sync`.
        MessageJobsTest.until(edit::isFinishing);
        Fixture.sync();
        assertEquals("Trip 2", CalendarManager.getInstance().getSharedCalendarChannel(id).getSummary());

        MessageJobsTest.settle();
        EditSharedCalendarActivity again = (EditSharedCalendarActivity) ContactsJobsTest.tapOpen(detail, topRight(detail));
        Fixture.click(root(again), again.getString(R.string.delete_shared_calendar));
        MessageJobsTest.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AppStart.screenshot(dialog(), "delete.png");
        // `clickInDialog` taps 删除 in whichever showing dialog holds it, not just in the latest
        // dialog.
        clickInDialog("删除");
        MessageJobsTest.until(again::isFinishing);
        // After deletion the member query gives no reply object, and neither the old name nor the
        // new one is left in the shared channels.
        assertNull(serverMembers(id));
        assertNull(channel("Trip 2"));
    }

    /**
     * Tapping a calendar row in the visible-calendar list and leaving the list stores that
     * calendar as not visible.
     */
    @Test
    public void hiddenCalendarIsStoredAsInvisible() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Ned"));
        create("Gym");
        String id = channel("Gym").getCalendarId();
        // A new calendar starts visible, so the later false check shows the tap changed it.
        assertTrue(CalendarHolder.isCalendarVisible(id));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VisibleCalendarListViewModel vm = new VisibleCalendarListViewModel();
        BaseListActivity.startActivity2(host, vm);
        Activity list = Fixture.open(shadowOf(host).getNextStartedActivity());
        MessageJobsTest.waitFor(list, "Gym");
        SettingsJobsTest.tap(list.getWindow().getDecorView(), "Gym");
        list.onBackPressed();
        // An always-true server wait runs after the back press and before visibility is read.
        TestServer.await(() -> true);
        assertFalse(CalendarHolder.isCalendarVisible(id));
    }
}
