package com.velrizo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velrizo.AppStart;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.base.data.CentralDataUtils;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.contact.ContactManager;
import com.velrizo.detail.Fixture;
import com.velrizo.message.MessageJobsTest;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.setting.activity.CreateGroupActivity;
import com.velrizo.setting.vm.MyContactGroupActivityVM;
import com.velrizo.setting.widget.WithClearBtnTitleEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Groups by touch: created, listed, renamed, deleted, joined and left, members invited and removed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupJobsTest {

    static JSONObject serverGroup(long serverId) {
        Reply r = new Reply();
        ContactManager.getContactGroupRequest(serverId, r);
        return r.await();
    }

    static int members(long serverId) {
        JSONObject g = serverGroup(serverId);
        return g == null ? 0 : g.optJSONArray("members").length();
    }

    /** Settings' 我的群组 list. */
    static Activity groupList() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseListActivity.startActivity2(host, MyContactGroupActivityVM.create());
        return Fixture.open(shadowOf(host).getNextStartedActivity());
    }

    /** The list's "+" opens the create page; name and intro typed, 保存 opens the new group's page. */
    static MemberInfoActivity createGroup(String name) throws Exception {
        Activity list = groupList();
        CreateGroupActivity create = (CreateGroupActivity) ContactsJobsTest.tapOpen(list, SharedCalendarJobsTest.topRight(list));
        ((WithClearBtnTitleEditText) create.findViewById(R.id.cc_et_group_name)).getTextView().setText(name);
        ((EditText) create.findViewById(R.id.et_group_desc)).setText("weekly");
        AppStart.screenshot(create, "create-group.png");
        return (MemberInfoActivity) ContactsJobsTest.tapOpen(create, SharedCalendarJobsTest.topRight(create));
    }

    static ContactGroupModel localGroup(String name) {
        for (ContactGroupModel g : ContactManager.getContactGroups()) {
            if (name.equals(g.getName())) {
                return g;
            }
        }
        return null;
    }

    /** The group page fetches its group on create and on resume and then rebuilds its fields (typed text included). */
    static void settle() {
        MessageJobsTest.settle();
    }

    /** The member grid's sign cells (+ then −), as shown. */
    static View sign(Activity a, int index) {
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(a.getWindow().getDecorView(), found);
        return found.get(index);
    }

    private static void collect(View v, java.util.List<View> out) {
        if (v.getId() == R.id.iv_sign && v.isShown()) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The "+" cell shows the group's card; 邀请联系人 opens the picker, the friend is picked and saved. */
    static void invite(MemberInfoActivity info, long serverId, String name) throws Exception {
        settle();
        SharedCalendarJobsTest.qrCodeLoaded("/groups/join?id=" + serverId);
        Fixture.tap(sign(info, 0));
        MessageJobsTest.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && Fixture.findContaining(SharedCalendarJobsTest.dialog(), "邀请联系人") != null);
        AppStart.screenshot(SharedCalendarJobsTest.dialog(), "group-card.png");
        SharedCalendarJobsTest.pickFriendFromPanel(info, name);
    }

    /**
     * Opens the group from 我的群组 and ends it by its page's word (删除群组, 退出群组), confirmed: the server
     * then answers that the group does not exist (as it answers a non-member) and the page closes.
     */
    private static void endFromList(String group, String word, long serverId) throws Exception {
        Activity list = groupList();
        MessageJobsTest.waitFor(list, group);
        Activity page = MessageJobsTest.open(list, group);
        MessageJobsTest.waitFor(page, word);
        settle();
        Fixture.click(page.getWindow().getDecorView(), word);
        SharedCalendarJobsTest.clickInDialog("确定");
        TestServer.await(() -> serverGroup(serverId) == null);
        MessageJobsTest.until(page::isFinishing);
    }

    @Test
    public void groupCreatedIsStoredAndListed() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Gil"));
        MemberInfoActivity info = createGroup("Hikers");
        MessageJobsTest.waitFor(info, "删除群组");
        AppStart.screenshot(info, "group.png");
        assertEquals("Hikers", serverGroup(localGroup("Hikers").getServerId()).optString("name"));
        Activity list = groupList();
        MessageJobsTest.waitFor(list, "Hikers");
        AppStart.screenshot(list, "groups.png");
    }

    /**
     * The group page, rebuilt by a configuration change (the phone turned), still shows its group;
     * closed by back, it lets go of what it was handed.
     */
    @Test
    public void groupPageRebuiltKeepsItsGroup() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Kim"));
        createGroup("Walkers").finish();
        Activity list = groupList();
        MessageJobsTest.waitFor(list, "Walkers");
        Fixture.clickContaining(list.getWindow().getDecorView(), "Walkers");
        MessageJobsTest.until(() -> shadowOf(list).peekNextStartedActivity() != null);
        android.content.Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<MemberInfoActivity> page = Robolectric.buildActivity(MemberInfoActivity.class, intent).setup();
        MessageJobsTest.waitFor(page.get(), "删除群组");
        settle();

        page.recreate();
        settle();
        assertFalse(page.get().isFinishing());
        MessageJobsTest.waitFor(page.get(), "删除群组");
        assertTrue(Fixture.showsText(page.get().getWindow().getDecorView(), "查看所有成员(1)"));
        AppStart.screenshot(page.get(), "group-rebuilt.png");

        page.get().onBackPressed();
        page.pause().stop().destroy();
        assertNull(CentralDataUtils.getDataFromIntent(intent));
    }

    /** The owner renames the group and saves by the top bar (the page closes), then opens it again and deletes it by 删除群组. */
    @Test
    public void groupRenamedThenDeleted() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Ida"));
        MemberInfoActivity info = createGroup("Choir");
        long serverId = localGroup("Choir").getServerId();
        MessageJobsTest.until(() -> info.titleEditText != null && info.titleEditText.isShown());
        settle();
        info.titleEditText.getTextView().setText("Choir 2");
        Fixture.tap(SharedCalendarJobsTest.topRight(info));
        TestServer.await(() -> "Choir 2".equals(serverGroup(serverId).optString("name")));
        MessageJobsTest.until(info::isFinishing);

        endFromList("Choir 2", "删除群组", serverId);
        assertNull(localGroup("Choir 2"));
    }

    /**
     * The "+" cell's card invites two friends (邀请联系人); the "−" cell's removal page removes one, and the
     * group page it returns to lists who remain; the other finds the group and leaves it by 退出群组.
     */
    @Test
    public void friendInvitedJoinsAndLeaves() throws Exception {
        Fixture f = new Fixture();
        JSONObject other = f.register("Hal");
        JSONObject bob = f.register("Bob");
        JSONObject me = f.register("Jay");
        ContactsJobsTest.beFriends(f, other, me);
        ContactsJobsTest.beFriends(f, bob, me);
        f.login(me);
        MemberInfoActivity info = createGroup("Runners");
        long serverId = localGroup("Runners").getServerId();
        invite(info, serverId, "Hal");
        TestServer.await(() -> members(serverId) == 2);
        invite(info, serverId, "Bob");
        TestServer.await(() -> members(serverId) == 3);
        // the removal page pauses the group page and, closing, resumes it (as a device does)
        MessageJobsTest.waitFor(info, "Bob");
        android.app.Instrumentation device = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        Fixture.tap(sign(info, 1));
        device.callActivityOnPause(info);
        Activity remove = Fixture.open(shadowOf(info).getNextStartedActivityForResult().intent);
        MessageJobsTest.waitFor(remove, "Bob");
        Fixture.click(remove.getWindow().getDecorView(), "Bob");
        AppStart.screenshot(remove, "remove-member.png");
        Fixture.tap(SharedCalendarJobsTest.topRight(remove));
        SharedCalendarJobsTest.clickInDialog("删除");
        TestServer.await(() -> members(serverId) == 2);
        MessageJobsTest.until(remove::isFinishing);
        device.callActivityOnResume(info);
        MessageJobsTest.until(() -> !Fixture.showsText(info.getWindow().getDecorView(), "Bob")
                && Fixture.showsText(info.getWindow().getDecorView(), "查看所有成员(2)"));
        AppStart.screenshot(info, "group-after-removal.png");

        f.login(other);
        endFromList("Runners", "退出群组", serverId);
    }

    /** A friend picked while offline is not saved (网络连接异常); the group page, resumed, still fetches its group: a member who left meanwhile is gone. */
    @Test
    public void inviteTriedOfflineLeavesTheGroupPageRefreshing() throws Exception {
        Fixture f = new Fixture();
        JSONObject other = f.register("Eve");
        JSONObject sam = f.register("Sam");
        JSONObject me = f.register("Ray");
        ContactsJobsTest.beFriends(f, other, me);
        ContactsJobsTest.beFriends(f, sam, me);
        f.login(me);
        MemberInfoActivity info = createGroup("Swimmers");
        long serverId = localGroup("Swimmers").getServerId();
        invite(info, serverId, "Eve");
        TestServer.await(() -> members(serverId) == 2);
        MessageJobsTest.waitFor(info, "Eve");

        android.net.ConnectivityManager net = (android.net.ConnectivityManager) info.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        invite(info, serverId, "Sam");
        MessageJobsTest.until(() -> SettingsJobsTest.dialogShows("网络连接异常，请检查后重试"));
        shadowOf(net).setActiveNetworkInfo(online);

        // Eve leaves on her own phone; the group page, paused and resumed, drops her
        AccountManager.setAuthToken(info, other.optString("token"));
        Reply quit = new Reply();
        ContactManager.quitContactGroupRequest(serverId, quit);
        quit.await();
        AccountManager.setAuthToken(info, me.optString("token"));
        android.app.Instrumentation device = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        device.callActivityOnPause(info);
        device.callActivityOnResume(info);
        MessageJobsTest.until(() -> !Fixture.showsText(info.getWindow().getDecorView(), "Eve"));
        assertEquals(1, members(serverId));
    }
}
