package com.velrizo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.velrizo.activity.ActManager;
import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.attendee.vm.EventMemberInfoViewModel;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.models.ActInstance;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs F1-F4: official activities shown on the detail screen, joined, paid for and left. */
@RunWith(RobolectricTestRunner.class)
public class ActJobsTest {

    /** The first recommended act still open for joining that is free ({@code paid} false) or paid. */
    private static JSONObject act(boolean paid) throws Exception {
        Reply list = new Reply();
        ActManager.getRecommendedActivities(20, 1, list);
        JSONArray acts = list.await().getJSONArray("recommended");
        for (int i = 0; i < acts.length(); i++) {
            JSONObject a = acts.getJSONObject(i);
            boolean open = a.getLong("start") > System.currentTimeMillis() / 1000 + 3600
                    && !com.velrizo.models.CalendarEventModel.isSpecialEventType(a.getInt("template_id"));
            if (open && (a.getInt("price") > 0) == paid) {
                return acts.getJSONObject(i);
            }
        }
        throw new AssertionError("no such act");
    }

    private static int joined(long actId) throws Exception {
        Reply list = new Reply();
        ActManager.getRecommendedActivities(20, 1, list);
        JSONArray acts = list.await().getJSONArray("recommended");
        for (int i = 0; i < acts.length(); i++) {
            if (acts.getJSONObject(i).getLong("id") == actId) {
                return acts.getJSONObject(i).getInt("joined");
            }
        }
        return -1;
    }

    private static DetailActivity open(JSONObject act) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActivity.start(host, new ActInstance(act));
        return (DetailActivity) Fixture.open(shadowOf(host).getNextStartedActivity());
    }

    private static Fixture user() {
        Fixture f = new Fixture();
        f.login(f.register("Runner"));
        return f;
    }

    @Test
    public void f1_f2_viewAndJoinAFreeAct() throws Exception {
        user();
        JSONObject free = act(false);
        DetailActivity a = open(free);
        TestServer.await(() -> Fixture.showsText(a.getWindow().getDecorView(), free.optString("title")));
        Fixture.click(a.getWindow().getDecorView(), "立即参加");
        TestServer.await(() -> {
            try {
                return joined(free.getLong("id")) == 1;
            } catch (Exception e) {
                return false;
            }
        });
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Paying goes to WeChat Pay; the stand-in never pays by itself, so the act is not joined. */
    @Test
    public void f3_payingDoesNotJoinWithoutWechat() throws Exception {
        user();
        JSONObject paid = act(true);
        DetailActivity a = open(paid);
        TestServer.await(() -> Fixture.find(a.getWindow().getDecorView(), "立即参加") != null);
        Fixture.click(a.getWindow().getDecorView(), "立即参加");
        Fixture.click(a.getWindow().getDecorView(), "去支付");
        TestServer.await(() -> true);
        assertEquals(0, joined(paid.getLong("id")));
    }

    @Test
    public void f4_leaveAJoinedAct() throws Exception {
        user();
        JSONObject free = act(false);
        Reply join = new Reply();
        ActManager.joinActivity(free.getLong("id"), join);
        JSONObject joinedAct = join.await().getJSONObject("instance");
        DetailActivity a = open(joinedAct);
        a.ensureAppInitialized().showMemberInfo();
        MemberInfoActivity members = (MemberInfoActivity) Fixture.open(shadowOf(a).getNextStartedActivity());
        ((EventMemberInfoViewModel) members.ensureAppInitialized()).quitActivity();
        TestServer.await(() -> {
            try {
                return joined(free.getLong("id")) == 0;
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(members.isFinishing() || joined(free.getLong("id")) == 0);
    }
    /** An act that has already started can no longer be joined: the bar offers only the expired notice. */
    @Test
    public void pastActCannotBeJoined() throws Exception {
        user();
        Reply list = new Reply();
        ActManager.getRecommendedActivities(20, 1, list);
        JSONArray acts = list.await().getJSONArray("recommended");
        JSONObject past = null;
        for (int i = 0; i < acts.length() && past == null; i++) {
            JSONObject a = acts.getJSONObject(i);
            if (a.getLong("start") < System.currentTimeMillis() / 1000
                    && !com.velrizo.models.CalendarEventModel.isSpecialEventType(a.getInt("template_id"))) {
                past = a;
            }
        }
        DetailActivity a = open(past);
        TestServer.await(() -> Fixture.find(a.getWindow().getDecorView(),
                a.getString(com.velrizo.R.string.registration_expired)) != null);
        assertTrue(Fixture.find(a.getWindow().getDecorView(), "立即参加") == null);
    }
}
