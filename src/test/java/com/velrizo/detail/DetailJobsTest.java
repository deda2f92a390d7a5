/*
 * Robolectric tests of DetailActivity against TestServer, mostly built on Fixture.invitation,
 * where the owner saves an event with the guest invited and the guest ends up logged in. Each test
 * opens the page through DetailActivity.start on a host activity and taps views or visible labels.
 * It then polls with TestServer.await until the server's copy and the local CalendarManager copy
 * show the expected state. Tests that act as organizer call f.login(f.owner) before opening the
 * page. The act tests share openJoinedAct, which registers a fresh account and joins an official
 * act.
 */
package com.velrizo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.velrizo.AppStart;
import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.activity.ActManager;
import com.velrizo.models.ActInstance;
import com.velrizo.moment.ServerData;
import com.velrizo.server.TestServer.Reply;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.velrizo.account.AccountManager;
import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.base.lbs.model.LocationCacheModel;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.LocalCalendarManager;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.detail.vm.CalendarEventViewModel;
import com.velrizo.detail.vm.EventDetailContentFragmentVM;
import com.velrizo.detail.vm.abs.DetailContentFragmentVM;
import com.velrizo.editevent.EditEventActivity;
import com.velrizo.message.broadcast.MessageOperationBroadcastReceiver;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** DetailActivity against the server stand-in, and the rules its bottom bar follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailJobsTest {

    /**
     * Reads the content view model of the page's first tab, where the title, view mode, bottom bar
     * and completion state are checked.
     */
    private static DetailContentFragmentVM content(DetailActivity a) {
        return a.getViewModel().getContentFragmentVM();
    }

    @Test
    public void detailShowsTheSavedEvent() throws Exception {
        // Fixture.invitation leaves the guest logged in, so this is the invitee's view of the
        // event.
        Fixture f = Fixture.invitation("Team lunch");
        DetailActivity a = f.openDetail();
        assertEquals("Team lunch", content(a).getEventTitle());
        // showsText also requires the TextView to be shown, so the title must actually be on
        // screen, not only in the view model.
        assertTrue(Fixture.showsText(a.getWindow().getDecorView(), "Team lunch"));
    }

    /** With realtime on, a phone-calendar event's page asks whether it may be edited; the event stays in the phone's calendar. */
    @Test
    public void phoneCalendarEventStaysWhenItsPageOpens() throws Exception {
        // Registers Robolectric's calendar provider under CalendarContract.AUTHORITY, so saving a
        // local event has a phone calendar to write to.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // Only starts TestServer, which Fixture's server field does on construction; no accounts
        // or events are made.
        new Fixture();
        // commit() writes synchronously, so the realtime flag is set before the event is saved and
        // the page opens.
        RuntimeEnvironment.getApplication().getSharedPreferences(Configuration.PREFERENCES_NAME, 0).edit()
                .putString(Configuration.KEY_REALTIME_ENABLED, "true").commit();
        CalendarEventModel e = new CalendarEventModel();
        e.isLocal = true;
        e.title = "Dentist";
        e.startTime = 1900000000L;
        // The end time is 3600 after the start, the same span Fixture.invitation uses.
        e.endTime = 1900003600L;
        // Saved with no original event, no span and no callback; the returned model carries the id
        // that the final assert looks up.
        CalendarEventModel saved = CalendarManager.getInstance().saveEvent(e, null, null, CalendarManager.OperationSpan.None, null);
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DetailActivity.start(host, saved, CalendarInstance.fromEventModel(saved));
        // Robolectric does not launch activities from startActivity, so the intent recorded on the
        // host is built into a running activity here.
        DetailActivity a = (DetailActivity) Fixture.open(shadowOf(host).getNextStartedActivity());
        assertTrue(Fixture.showsText(a.getWindow().getDecorView(), "Dentist"));
        AppStart.screenshot(a, "phone-event-detail.png");
        // Opening the page must not remove the event from the phone's calendar.
        assertNotNull(LocalCalendarManager.getInstance().getEvent(saved.id));
    }

    @Test
    public void guestAcceptsFromTheDetailPage() throws Exception {
        Fixture f = Fixture.invitation("Board meeting");
        DetailActivity a = f.openDetail();
        // The invitee's accept label in the bottom bar.
        Fixture.click(a.getWindow().getDecorView(), "接受");
        // Per Fixture.serverStatus, 1 is accepted; the local attendee status must agree too, so
        // both the server call and the local update have finished.
        TestServer.await(() -> f.serverStatus(f.guest) == 1
                && f.local().selfAttendeeStatus == CalendarAttendeeModel.STATUS_ACCEPTED);
    }

    @Test
    public void guestDeclinesAndThePageCloses() throws Exception {
        Fixture f = Fixture.invitation("Offsite");
        DetailActivity a = f.openDetail();
        // Declining asks for confirmation, which the next line confirms in the newest dialog.
        Fixture.click(a.getWindow().getDecorView(), "拒绝");
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Status 2 is declined; the page must also be finishing once the decline is done.
        TestServer.await(() -> f.serverStatus(f.guest) == 2 && a.isFinishing());
    }

    @Test
    public void tentativeFromTheNotification() throws Exception {
        Fixture f = Fixture.invitation("Retro");
        // Drives the notification's action directly: the receiver's onReceive gets the operation
        // type and the event's uid and original time, without opening any screen.
        Intent i = new Intent()
                .putExtra("intent_key_notification_no_jump_type", MessageOperationBroadcastReceiver.OperationType.TENTATIVE)
                .putExtra("intent_key_event_uid", f.event.uid)
                .putExtra("intent_key_event_original_time", f.event.originalTime);
        new MessageOperationBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), i);
        // Status 4 is tentative in Fixture.serverStatus's table.
        TestServer.await(() -> f.serverStatus(f.guest) == 4);
    }

    @Test
    public void editOpensTheEditorForResult() throws Exception {
        Fixture f = Fixture.invitation("Standup");
        // Switches to the organizer, since invitation left the guest logged in.
        f.login(f.owner);
        DetailActivity a = f.openDetail();
        Fixture.tap(a.findViewById(R.id.ll_container_edit_title));
        // The editor is started for a result, so it appears under getNextStartedActivityForResult,
        // not getNextStartedActivity.
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EditEventActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A new account that has joined an official act, on the act's detail page as DetailActivity.start opens it. */
    private static DetailActivity openJoinedAct(Fixture f, ActInstance[] joined) throws Exception {
        f.login(f.register("Runner"));
        // Seconds since the epoch: the act starts a day ahead (86400 s) and ends 3600 s after its
        // start.
        long now = System.currentTimeMillis() / 1000;
        long act = ServerData.addAct(f.server, ServerData.addOfficialAccount(f.server, "跑团", "desc"), "夜跑", now + 86400, now + 90000, 0, 1001);
        Reply join = new Reply();
        ActManager.joinActivity(act, join);
        // joined is an out-parameter, because the method returns the page while callers also need
        // the instance's uid and original time.
        joined[0] = new ActInstance(join.await().getJSONObject("instance"));
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DetailActivity.start(host, joined[0]);
        DetailActivity a = (DetailActivity) Fixture.open(shadowOf(host).getNextStartedActivity());
        // Waits until the joined state has loaded and the reminder button is shown.
        TestServer.await(() -> Fixture.find(a.getWindow().getDecorView(), "修改提醒") != null);
        return a;
    }

    /** A joined act's 修改提醒 opens the reminder editor over the page; the chosen reminder is saved and kept by a sync. */
    @Test
    public void changeAJoinedActsReminder() throws Exception {
        Fixture f = new Fixture();
        ActInstance[] instance = new ActInstance[1];
        DetailActivity a = openJoinedAct(f, instance);
        Fixture.click(a.getWindow().getDecorView(), "修改提醒");
        View editor = a.findViewById(R.id.fl_fragment_container);
        AppStart.screenshot(a, "reminder.png");
        android.widget.ListView options = editor.findViewById(R.id.lv_alarms);
        // Picks the third row of the reminder list; the test then checks only that exactly one
        // reminder was saved.
        Fixture.tap(options.getChildAt(2));
        Fixture.tap(editor.findViewById(R.id.cc_top_bar).findViewById(R.id.v_icon_right_in_top_bar));
        String uid = instance[0].getUid();
        long originalTime = instance[0].getOriginalTime();
        // Checks for null first, because the server has no copy of the event until the save
        // arrives.
        TestServer.await(() -> f.server.events().event(uid, originalTime) != null
                && f.server.events().event(uid, originalTime).optJSONArray("reminders").length() == 1);
        // A full sync must keep the reminder chosen on the page in the local copy.
        Fixture.sync();
        CalendarEventModel synced = com.velrizo.calendar.CalendarManager.getInstance().getEventByKey(uid, originalTime);
        assertEquals(1, synced.reminders.size());
        // the act has no coordinates: no map, no navigation to 0,0
        assertEquals(CalendarEventModel.DEFAULT_COORDINATE, synced.latitude, 0);
    }

    /** On an imported event (a joined act): its share panel's link page copies the act's link. */
    @Test
    public void anActsLinkIsCopied() throws Exception {
        Fixture f = new Fixture();
        ActInstance[] instance = new ActInstance[1];
        DetailActivity a = openJoinedAct(f, instance);
        // Waits for the QR image; otherwise the share button shows a progress message instead of
        // opening the panel.
        TestServer.await(() -> a.getViewModel().hasQrImage()); // as in shareShowsTheInvitationCard
        Fixture.click(a.getWindow().getDecorView(), "分享活动");
        // until the page's QR image has loaded, 分享活动 shows 正在为您生成二维码 and opens the panel once it has
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null
                && Fixture.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "链接邀约") != null);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Fixture.click(panel, "链接邀约");
        Fixture.click(panel, "复制链接");
        android.content.ClipboardManager clip = (android.content.ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied link must contain the act instance's uid.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains(instance[0].getUid()));
    }

    @Test
    public void markDoneAndUndone() throws Exception {
        Fixture f = Fixture.invitation("Report");
        f.login(f.owner);
        DetailActivity a = f.openDetail();
        // A freshly invited event starts uncompleted for the owner.
        assertFalse(f.local().isCompleted());
        Fixture.tap(a.findViewById(R.id.iv_checkbox_completion));
        // The server's completed flag is read with optInt, so an absent field counts as 0.
        TestServer.await(() -> f.local().isCompleted() && serverCompleted(f) == 1);
        Fixture.tap(a.findViewById(R.id.iv_checkbox_completion));
        TestServer.await(() -> !f.local().isCompleted() && serverCompleted(f) == 0);
        // After undoing, a sync must not bring the completed state back from the server.
        Fixture.sync();
        assertFalse(f.local().isCompleted());
    }

    private static int serverCompleted(Fixture f) {
        return f.server.events().event(f.event.uid, f.event.originalTime).optInt("completed");
    }

    @Test
    public void navigateToTheEventLocation() throws Exception {
        Fixture f = Fixture.invitation("Brunch");
        f.login(f.owner);
        // Gives the account a cached location before the page opens, so the navigation tap has one
        // ready.
        AccountManager.setLocationCache(RuntimeEnvironment.getApplication(), LocationCacheModel.Factory.createDefault());
        DetailActivity a = f.openDetail();
        Fixture.tap(a.findViewById(R.id.iv_map_navigation));
        Intent route = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // 31.23 is the latitude Fixture.invitation stored, so the route points at the event's
        // location.
        assertTrue(route.getDataString().contains("31.23"));
    }

    @Test
    public void membersOpenFromTheDetailPage() throws Exception {
        Fixture f = Fixture.invitation("Workshop");
        f.login(f.owner);
        DetailActivity a = f.openDetail();
        // the top bar's right button
        Fixture.tap(a.findViewById(R.id.cc_top_bar).findViewById(R.id.v_icon_right_in_top_bar));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MemberInfoActivity.class.getName(), next.getComponent().getClassName());
        // Opens the members screen from the recorded intent, then waits for the guest's display
        // name from Fixture.invitation.
        MemberInfoActivity members = (MemberInfoActivity) Fixture.open(next);
        TestServer.await(() -> Fixture.showsText(members.getWindow().getDecorView(), "Guest"));
    }

    @Test
    public void shareShowsTheInvitationCard() throws Exception {
        Fixture f = Fixture.invitation("Launch party");
        f.login(f.owner);
        DetailActivity a = f.openDetail();
        // as a user waits for the page: the QR image it fetches as it opens has loaded (a second load of it
        // started meanwhile is cancelled by the image loader, and 正在为您生成二维码 then stays)
        TestServer.await(() -> a.getViewModel().hasQrImage());
        // The owner's invite button opens the share dialog; its first page shows the event title
        // on a card.
        Fixture.click(a.getWindow().getDecorView(), "邀请好友");
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null
                && Fixture.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Launch party"));
        // the second page shares the event's link
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Fixture.click(panel, "链接邀约");
        // On the link page the title card is no longer shown, but the share targets are.
        assertFalse(Fixture.showsText(panel, "Launch party"));
        assertTrue(Fixture.showsText(panel, "微信好友"));
    }

    /** The owner's 参与讨论 turns the page to its discussion tab. */
    @Test
    public void discussionButtonOpensTheDiscussionTab() throws Exception {
        Fixture f = Fixture.invitation("Sync");
        f.login(f.owner);
        DetailActivity a = f.openDetail();
        Fixture.click(a.getWindow().getDecorView(), "参与讨论");
        // Index 1 of the detail pager is its discussion tab.
        assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.vp_container__in_activity_detail)).getCurrentItem());
    }

    /** The detail page branches on who looks: the invitee gets accept/decline, the organizer the invite item. */
    @Test
    public void viewModeFollowsOrganizerAndInvitee() throws Exception {
        Fixture f = Fixture.invitation("Planning");
        DetailActivity guestView = f.openDetail();
        EventDetailContentFragmentVM vm = (EventDetailContentFragmentVM) content(guestView);
        // The invitee who has not answered gets two bottom bar items, and isCompleted is null, so
        // the completion checkbox is not offered.
        assertEquals(CalendarEventViewModel.ViewMode.NOT_ACCEPTED, vm.getViewMode());
        assertEquals(2, vm.getBottomBar().getItemCount());
        assertNull(vm.isCompleted());

        f.login(f.owner);
        // A second page is opened as the owner; the owner sees ACCEPTED and a real FALSE
        // completion state.
        EventDetailContentFragmentVM own = (EventDetailContentFragmentVM) content(f.openDetail());
        assertEquals(CalendarEventViewModel.ViewMode.ACCEPTED, own.getViewMode());
        assertEquals(Boolean.FALSE, own.isCompleted());
    }

    /** A monthly event on the last Friday (the custom repeat's 最后一周 saves BYDAY=-1FR) opens and reads its rule. */
    @Test
    public void detailReadsAMonthlyRuleOnTheLastWeekday() throws Exception {
        Fixture f = Fixture.invitation("Book club");
        f.login(f.owner);
        // Edits a clone and passes the stored copy as the original, with span AllEvents, so the
        // whole series gets the new rule.
        CalendarEventModel monthly = f.local().clone();
        monthly.rrule = "FREQ=MONTHLY;BYDAY=-1FR";
        CalendarManager.getInstance().saveEvent(monthly, f.local(), null, CalendarManager.OperationSpan.AllEvents, null);
        DetailActivity a = f.openDetail();
        // The page must turn BYDAY=-1FR into its text for the last Friday of each month.
        assertTrue(Fixture.showsText(a.getWindow().getDecorView(), "每月的最后一个周五"));
    }
}
