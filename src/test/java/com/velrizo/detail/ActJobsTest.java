package com.velrizo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.velrizo.R;
import com.velrizo.activity.ActManager;
import com.velrizo.calendar.model.EventType;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.models.ActInstance;
import com.velrizo.moment.ServerData;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Official activities shown on the detail screen, joined, paid for and left, by touch. */
@RunWith(RobolectricTestRunner.class)
public class ActJobsTest {

    /** The act with this id as the recommended list answers it to the logged-in account. */
    private static JSONObject listed(long actId) throws Exception {
        Reply list = new Reply();
        ActManager.getRecommendedActivities(100, 1, list);
        JSONArray acts = list.await().getJSONArray("recommended");
        for (int i = 0; i < acts.length(); i++) {
            if (acts.getJSONObject(i).getLong("id") == actId) {
                return acts.getJSONObject(i);
            }
        }
        return null;
    }

    private static int joined(long actId) throws Exception {
        return listed(actId).getInt("joined");
    }

    private static boolean joinedIs(long actId, int joined) {
        try {
            return joined(actId) == joined;
        } catch (Exception e) {
            return false;
        }
    }

    /** An act of a new official account, a day ahead, of the given price (cents) and event type. */
    private static long newAct(Fixture f, int price, int type) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        long account = ServerData.addOfficialAccount(f.server, "夜跑号", "desc");
        return ServerData.addAct(f.server, account, "夜跑 " + type, now + 86400, now + 90000, price, type);
    }

    /** Opens the act's detail page as a list row does. */
    private static DetailActivity open(JSONObject act) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActivity.start(host, new ActInstance(act));
        DetailActivity a = (DetailActivity) Fixture.open(shadowOf(host).getNextStartedActivity());
        TestServer.await(() -> Fixture.showsText(a.getWindow().getDecorView(), act.optString("title")));
        return a;
    }

    private static Fixture user() {
        Fixture f = new Fixture();
        f.login(f.register("Runner"));
        return f;
    }

    /** The shown dialog that shows this text, or null. */
    private static Dialog dialogShowing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && Fixture.showsText(d.getWindow().getDecorView(), text)) {
                return d;
            }
        }
        return null;
    }

    /** A free act's page shows its title and, from its time row, the time, deadline and reminder; 立即参加 joins it, 参加成功 shows with nothing left over it, and the bar turns to 修改提醒. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void viewAndJoinAFreeAct() throws Exception {
        Fixture f = user();
        long id = newAct(f, 0, EventType.Party.getValue());
        DetailActivity a = open(listed(id));
        Fixture.tap(a.findViewById(R.id.cc_item_time_1));
        TestServer.await(() -> dialogShowing("截止时间") != null);
        com.velrizo.AppStart.screenshot(dialogShowing("截止时间").getWindow().getDecorView(), "act-time.png");
        dialogShowing("截止时间").onBackPressed();
        Fixture.click(a.getWindow().getDecorView(), "立即参加");
        TestServer.await(() -> joinedIs(id, 1) && dialogShowing("参加成功") != null);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("a progress dialog stays", d.isShowing() && d.findViewById(R.id.tv_hint_of_progress_bar) != null);
        }
        assertTrue(Fixture.showsText(a.getWindow().getDecorView(), "修改提醒"));
        assertTrue(Fixture.find(a.getWindow().getDecorView(), "立即参加") == null);
        Fixture.click(dialogShowing("参加成功").getWindow().getDecorView(), "关闭");
        assertTrue(dialogShowing("参加成功") == null);
    }

    /** An info-type act's 添加到日历 joins it, and the bar then reads 已加到日历. */
    @Test
    public void infoActIsAddedToTheCalendar() throws Exception {
        Fixture f = user();
        long id = newAct(f, 0, 1201);
        DetailActivity a = open(listed(id));
        Fixture.click(a.getWindow().getDecorView(), "添加到日历");
        TestServer.await(() -> joinedIs(id, 1) && Fixture.showsText(a.getWindow().getDecorView(), "已加到日历"));
    }

    /** A paid act's 立即参加 opens the pay panel (price, 微信支付); 去支付 goes to WeChat Pay, which never pays by itself. */
    @Test
    public void payGoesToWechatPay() throws Exception {
        Fixture f = user();
        long id = newAct(f, 990, EventType.Party.getValue());
        DetailActivity a = open(listed(id));
        Fixture.click(a.getWindow().getDecorView(), "立即参加");
        Dialog panel = dialogShowing("微信支付");
        assertTrue(Fixture.showsText(panel.getWindow().getDecorView(), "￥9.9"));
        Fixture.click(a.getWindow().getDecorView(), "去支付");
        TestServer.await(() -> dialogShowing(a.getString(R.string.weixin_not_install)) != null);
        assertEquals(0, joined(id));
    }

    /** With a coupon that covers the price, 去兑换 and the code make the act free to join. */
    @Test
    public void couponMakesItFree() throws Exception {
        Fixture f = user();
        long id = newAct(f, 990, EventType.Party.getValue());
        ServerData.setActField(f.server, id, "open_code", 1);
        DetailActivity a = open(listed(id));
        Fixture.click(a.getWindow().getDecorView(), "立即参加");
        Fixture.click(dialogShowing("使用优惠码").getWindow().getDecorView(), "去兑换");
        Dialog input = dialogShowing("请输入优惠码");
        ((android.widget.EditText) input.findViewById(R.id.et_input)).setText("FREE2026");
        Fixture.click(input.getWindow().getDecorView(), "确定");
        // the panel comes back after its animation once the server has accepted the code
        TestServer.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return dialogShowing("抵扣 ￥9.9") != null && Fixture.find(a.getWindow().getDecorView(), "立即参加") != null;
        });
        Fixture.click(a.getWindow().getDecorView(), "立即参加");
        TestServer.await(() -> joinedIs(id, 1));
    }

    /** On a joined act, the top bar's 更多 opens the members page, whose 退出活动 (confirmed) leaves the act. */
    @Test
    public void leaveAJoinedAct() throws Exception {
        Fixture f = user();
        long id = newAct(f, 0, EventType.Party.getValue());
        Reply join = new Reply();
        ActManager.joinActivity(id, join);
        join.await();
        DetailActivity a = open(listed(id));
        Fixture.click(a.getWindow().getDecorView(), "更多");
        Activity members = Fixture.open(shadowOf(a).getNextStartedActivity());
        TestServer.await(() -> Fixture.showsText(members.getWindow().getDecorView(), "退出活动"));
        assertTrue(Fixture.showsText(members.getWindow().getDecorView(), "查看所有成员(1)"));
        Fixture.click(members.getWindow().getDecorView(), "退出活动");
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        TestServer.await(() -> joinedIs(id, 0) && members.isFinishing());
    }

    /** An act that has already started can no longer be joined: the bar offers only the expired notice. */
    @Test
    public void pastActCannotBeJoined() throws Exception {
        Fixture f = user();
        long now = System.currentTimeMillis() / 1000;
        long account = ServerData.addOfficialAccount(f.server, "早场号", "desc");
        long id = ServerData.addAct(f.server, account, "早场", now - 7200, now - 3600, 0, EventType.Party.getValue());
        DetailActivity a = open(listed(id));
        TestServer.await(() -> Fixture.find(a.getWindow().getDecorView(),
                a.getString(R.string.registration_expired)) != null);
        assertTrue(Fixture.find(a.getWindow().getDecorView(), "立即参加") == null);
    }

    /** The organizer's avatar over an act's page (its official account's logo) opens that account's page, as a tap on the account's row does. */
    @Test
    public void avatarOpensTheOfficialAccount() throws Exception {
        Fixture f = user();
        long id = newAct(f, 0, EventType.Party.getValue());
        DetailActivity a = open(listed(id));
        Fixture.tap(a.findViewById(R.id.iv_avatar_fab));
        assertEquals("com.velrizo.officialaccount.activity.OfficialAccountActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
