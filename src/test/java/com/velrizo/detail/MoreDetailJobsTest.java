/*
 * Robolectric tests for the detail page's extra jobs, run against TestServer with Fixture's
 * accounts and screen helpers. The memo test reads the server's private memo map by reflection and
 * hands the editor's result back to the page, because Robolectric does not return activity results
 * by itself. The minutes and discussion tests poll the server through FeedManager until the posted
 * text arrives. The get-up-early tests share openGetupEarly. One of them binds the reward dialog
 * from a hand-built sign-in answer, because the server's answers carry no gift.
 */
package com.velrizo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.velrizo.AppStart;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.activity.ActManager;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.widget.WebViewActivity;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.detail.activity.MemoEditActivity;
import com.velrizo.detail.vm.EventDetailContentFragmentVM;
import com.velrizo.detail.vm.GetupEarlySuccessDialogVM;
import com.velrizo.detail.vm.RewardViewModel;
import com.velrizo.detail.widget.GetupEarlySuccessDialog;
import com.velrizo.feed.FeedManager;
import com.velrizo.feed.activity.SummaryActivity;
import com.velrizo.feed.activity.SummaryActivity1;
import com.velrizo.feed.vm.FeedFragmentViewModel;
import com.velrizo.main.MainActivity;
import com.velrizo.models.ActInstance;
import com.velrizo.models.ConversationModel;
import com.velrizo.models.EventSignInInfoModel;
import com.velrizo.models.FeedModel;
import com.velrizo.moment.ServerData;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.server.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.wordpress.android.editor.EditorFragment;

import java.lang.reflect.Field;
import java.util.Map;

/** The event memo, meeting minutes, the get-up-early punch-in and its reward, act discussion messages. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoreDetailJobsTest {

    @SuppressWarnings("unchecked")
    private static boolean serverHasMemo(Fixture f, String text) throws Exception {
        // The events store keeps memos in a private memos field, so it is read by reflection.
        Object events = f.server.events();
        Field memos = events.getClass().getDeclaredField("memos");
        memos.setAccessible(true);
        // The map's values are iterated while holding the server object's monitor.
        synchronized (f.server) {
            for (JSONObject m : ((Map<String, JSONObject>) memos.get(events)).values()) {
                if (m.optString("content").contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void memoIsSavedToTheEvent() throws Exception {
        Fixture f = Fixture.invitation("Memo day");
        f.login(f.owner);
        DetailActivity a = f.openDetail();
        // the memo block's 编辑
        Fixture.tap(a.findViewById(R.id.cc_block_title_event_attachment).findViewById(R.id.ll_container_action));
        // The request is kept, because its intent is needed later to return the editor's result to
        // the page.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        MemoEditActivity memo = (MemoEditActivity) Fixture.open(request.intent);
        // the editor gets the room between the top bar and the photo bar
        View web = memo.getSupportFragmentManager().findFragmentById(R.id.fragment_editor).getView();
        // The editor's height must equal the gap between the top bar's bottom and the tool bar's
        // top, and its width the full window.
        assertEquals(memo.findViewById(R.id.ll_tool_bar).getTop() - memo.findViewById(R.id.cc_top_bar).getBottom(), web.getHeight());
        assertEquals(memo.getWindow().getDecorView().getWidth(), web.getWidth());
        AppStart.screenshot(memo, "memo.png");
        ((EditorFragment) memo.getSupportFragmentManager().findFragmentById(R.id.fragment_editor)).setContent("<p>Bring slides</p>");
        Fixture.tap(memo.findViewById(R.id.cc_top_bar).findViewById(R.id.v_icon_right_in_top_bar));
        assertTrue(memo.isFinishing());
        // Robolectric does not deliver results, so the memo's result code and intent are passed to
        // the page by hand.
        shadowOf(a).receiveResult(request.intent, shadowOf(memo).getResultCode(), shadowOf(memo).getResultIntent());
        TestServer.await(() -> {
            // serverHasMemo declares Exception, so the polling lambda rethrows it as an
            // AssertionError.
            try {
                // Waits until the server and the local attachment both hold the text.
                return serverHasMemo(f, "Bring slides") && f.local().attachment.getContent().contains("Bring slides");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        TestServer.await(() -> Fixture.showsText(a.getWindow().getDecorView(), "Bring slides"));
    }

    /** The detail page's 讨论 tab, its "+" → 会议纪要 opens SummaryActivity1; minutes written there by touch are published to the event's discussion. */
    @Test
    public void minutesAreFilledAndPublishedByTouch() throws Exception {
        Fixture f = Fixture.invitation("Quarterly");
        // The guest accepts first, so the owner's event has a discussion both may use.
        f.accept();
        f.login(f.owner);
        DetailActivity a = f.openDetail();
        Fixture.click(a.getWindow().getDecorView(), "讨论");
        // the pager slides to the tab as frames are drawn, as the screenshot draws one
        AppStart.screenshot(a, "discussion.png");
        FeedFragmentViewModel feed = a.getViewModel().getFeedViewModel();
        // Waits until the discussion feed has loaded, so the "+" menu belongs to a ready tab.
        TestServer.await(feed::hasLoadedItems);
        Fixture.click(a.getWindow().getDecorView(), "+");
        Fixture.click(a.getWindow().getDecorView(), "会议纪要");
        SummaryActivity s = (SummaryActivity) Fixture.open(shadowOf(a).getNextStartedActivity());
        // The minutes entry must open the SummaryActivity1 variant.
        assertEquals(SummaryActivity1.class, s.getClass());
        // the item row opens its edit panel
        Fixture.tap(s.findViewById(R.id.rl_root_container));
        android.view.View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((android.widget.EditText) panel.findViewById(R.id.et_summary_content)).setText("ship it");
        AppStart.screenshot(panel, "minutes-item.png");
        // Confirms the item panel, then the top bar's right button publishes the minutes.
        Fixture.tap(panel.findViewById(R.id.v_icon_right_in_top_bar));
        Fixture.tap(s.findViewById(R.id.cc_top_bar).findViewById(R.id.v_icon_right_in_top_bar));
        assertTrue(s.isFinishing());
        Reply conv = new Reply();
        // Fetches the event's conversation, so its feed can be polled through FeedManager.
        FeedManager.fetchConversation(f.event.uid, f.event.originalTime, conv);
        ConversationModel discussion = new ConversationModel(conv.await());
        TestServer.await(() -> {
            // A new Reply is made on each poll, because each fetch answers once.
            Reply page = new Reply();
            FeedManager.fetchFollowingFeeds(discussion, null, page);
            return page.await().toString().contains("ship it");
        });
    }

    /** A joined get-up-early act (event type 7) whose punch-in window is open now, shown on the detail screen. */
    private static DetailActivity openGetupEarly(Fixture f) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Registers an official account to host the act.
        long account = ServerData.addOfficialAccount(f.server, "早起号", "desc");
        // The act starts 600 s from now and ends 1200 s from now.
        long act = ServerData.addAct(f.server, account, "21天早起", now + 600, now + 1200, 0, 7);
        Reply join = new Reply();
        ActManager.joinActivity(act, join);
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DetailActivity.start(host, new ActInstance(join.await().getJSONObject("instance")));
        return (DetailActivity) Fixture.open(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void punchInShowsTheSuccessDialog() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Riser"));
        DetailActivity a = openGetupEarly(f);
        // Waits for the punch-in button, which appears once the joined act has loaded.
        TestServer.await(() -> Fixture.find(a.getWindow().getDecorView(), "我要打卡") != null);
        Fixture.click(a.getWindow().getDecorView(), "我要打卡");
        // The dialog must show its streak text without its empty-data text, and the page must
        // already show its invite-to-admire button.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Fixture.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "连续早起")
                && !Fixture.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "无数据")
                && Fixture.find(a.getWindow().getDecorView(), "邀请好友来膜拜") != null);
        AppStart.screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "punched-in.png");
        // 起床时间 reads on one line in its column
        assertEquals(1, ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_large_content_of_desc)).getLineCount());
    }

    /** A post to a joined act's discussion reaches the reader (type 100); the Messages tab row opens the list, which marks it read. */
    @Test
    public void actDiscussionUpdatesAreReviewed() throws Exception {
        Fixture f = new Fixture();
        JSONObject poster = f.register("Poster");
        JSONObject me = f.register("Reader");
        Reply acts = new Reply(), conv = new Reply(), post = new Reply();
        // Fetches the recommended acts and joins the first one listed.
        ActManager.getRecommendedActivities(1, 1, acts);
        // the first seeded act is free to join
        JSONObject act = acts.await().getJSONArray("recommended").getJSONObject(0);
        // Joins as the reader, then as the poster, so the poster is still logged in when the post
        // below is published.
        for (JSONObject user : new JSONObject[]{me, poster}) {
            f.login(user);
            Reply join = new Reply();
            ActManager.joinActivity(act.getLong("id"), join);
            join.await();
        }
        // The act's uid and original_time identify its conversation.
        FeedManager.fetchConversation(act.getString("uid"), act.getLong("original_time"), conv);
        FeedManager.publishFeed(new ConversationModel(conv.await()),
                new FeedModel(new JSONObject().put("type", 0).put("data", "晨跑集合")), null, null, post);
        post.await();
        f.login(me);
        // The main screen is made visible, so its views count as shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.gotoMessageTab();
        // the row names the act (its title cut short)
        String row = "「" + act.getString("title").substring(0, 4);
        TestServer.await(() -> Fixture.findContaining(main.getWindow().getDecorView(), row) != null);
        Fixture.clickContaining(main.getWindow().getDecorView(), row);
        BaseListActivity list = (BaseListActivity) Fixture.open(shadowOf(main).getNextStartedActivity());
        // Besides the post row, waits for a positive last act-message version, which the list sets
        // once it marks the message read.
        TestServer.await(() -> Fixture.findContaining(list.getWindow().getDecorView(), "Poster: 晨跑集合") != null
                && AccountManager.getLastActMessageVersion(list) > 0);
        // the item opens the act's discussion
        Fixture.clickContaining(list.getWindow().getDecorView(), "Poster: 晨跑集合");
        assertEquals(DetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The server stand-in's sign-in answers carry no gift (type 0), so the reward panel is bound here from a
     * sign-in answer of the same shape with a points-type-1 gift; "立即领取" opens the in-app mall.
     */
    @Test
    public void claimRewardOpensTheMall() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Riser"));
        DetailActivity a = openGetupEarly(f);
        // The gift's url points at the test server's /mall path; type 1 is the points gift.
        EventSignInInfoModel info = new EventSignInInfoModel(new JSONObject().put("uid", "u1").put("original_time", 0)
                .put("rank", 1).put("signin_time", "06:30").put("user_app_signin_gift", new JSONObject()
                        .put("gift", "50积分").put("type", 1).put("url", f.server.getUrl() + "/mall").put("img", "")));
        // The dialog's view model starts with an empty list, and only the reward is set.
        GetupEarlySuccessDialogVM vm = new GetupEarlySuccessDialogVM(new java.util.ArrayList<>(), null);
        vm.setReward(new RewardViewModel(info));
        GetupEarlySuccessDialog dialog = new GetupEarlySuccessDialog(a);
        dialog.bindViewModel(vm);
        dialog.show();
        // Runs pending main-thread work, so the shown dialog has laid out before it is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AppStart.screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "reward.png");
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即领取");
        // The claim button opens the gift's url in WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
