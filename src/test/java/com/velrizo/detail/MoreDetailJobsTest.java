package com.velrizo.detail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velrizo.R;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.detail.activity.MemoEditActivity;
import com.velrizo.detail.vm.EventDetailContentFragmentVM;
import com.velrizo.activity.ActManager;
import com.velrizo.models.ActInstance;
import com.velrizo.moment.ServerData;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.wordpress.android.editor.EditorFragment;

import java.lang.reflect.Field;
import java.util.Map;

/** Jobs D9, F5, F6 and H5: the event memo, the get-up-early punch-in and its reward, act discussion messages. */
@RunWith(RobolectricTestRunner.class)
public class MoreDetailJobsTest {

    @SuppressWarnings("unchecked")
    private static boolean serverHasMemo(Fixture f, String text) throws Exception {
        Object events = f.server.events();
        Field memos = events.getClass().getDeclaredField("memos");
        memos.setAccessible(true);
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
    public void d9_memoIsSavedToTheEvent() throws Exception {
        Fixture f = Fixture.invitation("Memo day");
        f.login(f.owner);
        DetailActivity a = f.openDetail();
        ((EventDetailContentFragmentVM) a.ensureAppInitialized().getContentFragmentVM()).openMemoEditor();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        MemoEditActivity memo = (MemoEditActivity) Fixture.open(request.intent);
        ((EditorFragment) memo.getSupportFragmentManager().findFragmentById(R.id.fragment_editor)).setContent("<p>Bring slides</p>");
        // the top bar's save button
        memo.applyExitAnimation().trySave(memo.getContent());
        assertTrue(memo.isFinishing());
        shadowOf(a).receiveResult(request.intent, shadowOf(memo).getResultCode(), shadowOf(memo).getResultIntent());
        TestServer.await(() -> {
            try {
                return serverHasMemo(f, "Bring slides") && f.local().attachment.getContent().contains("Bring slides");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A joined get-up-early act (event type 7) whose punch-in window is open now, shown on the detail screen. */
    private static DetailActivity openGetupEarly(Fixture f) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        long account = ServerData.addOfficialAccount(f.server, "早起号", "desc");
        long act = ServerData.addAct(f.server, account, "21天早起", now + 600, now + 1200, 0, 7);
        Reply join = new Reply();
        ActManager.joinActivity(act, join);
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DetailActivity.start(host, new ActInstance(join.await().getJSONObject("instance")));
        return (DetailActivity) Fixture.open(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void f5_punchInShowsTheSuccessDialog() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Riser"));
        DetailActivity a = openGetupEarly(f);
        TestServer.await(() -> Fixture.find(a.getWindow().getDecorView(), "我要打卡") != null);
        Fixture.click(a.getWindow().getDecorView(), "我要打卡");
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Fixture.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "连续早起")
                && Fixture.find(a.getWindow().getDecorView(), "邀请好友来膜拜") != null);
    }
}
