/*
 * Exercises the discover-activities screens, reached by taps from SettingsActivity, against an
 * ApiServer that is started and signed up to before each test. Tests seed official accounts and
 * acts with ServerData, follow accounts through ActManager and sync. They then open screens and
 * read the rows as view models from a MultiTypeAdapter, filtered by class with only. Waiting means
 * polling TestServer.await while the main looper advances or the list scrolls. resumeWhileLoading
 * replays a pause and resume that lands while the first page's reply is still queued. Several
 * checks compare the rows shown with what the server returns for the same request.
 */
package com.velrizo.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.activity.ActManager;
import com.velrizo.base.IViewModel;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.widget.banner.vm.BannerViewModel;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.base.list.BaseListFragment;
import com.velrizo.calendar.model.EventType;
import com.velrizo.detail.Fixture;
import com.velrizo.moment.activity.HotActsGroupedByTimeActivity;
import com.velrizo.moment.activity.HotActsGroupedByTypeActivity;
import com.velrizo.moment.vm.ActItemInMomentViewModel;
import com.velrizo.moment.vm.ActSortByDayItemViewModel;
import com.velrizo.moment.vm.ActSortByParticipantItemViewModel;
import com.velrizo.moment.vm.MomentMoreActViewModel;
import com.velrizo.moment.vm.MomentPagerFragmentVMV1;
import com.velrizo.moment.vm.MomentRecommendAccountItemViewModel;
import com.velrizo.moment.vm.MomentRecommendAccountListViewModel;
import com.velrizo.moment.vm.MomentTitleItemViewModel;
import com.velrizo.moment.vm.MomentTodayInfoItemViewModel;
import com.velrizo.moment.vm.MomentTodayInfoListViewModel;
import com.velrizo.moment.vm.OfficialAccountItemViewModel;
import com.velrizo.moment.vm.RecommendModuleTitleViewModel;
import com.velrizo.moment.vm.SimpleOfficialAccountItemViewModel;
import com.velrizo.moment.vm.secondary.HotActFilterBtnViewModel;
import com.velrizo.moment.vm.secondary.HotActsGroupedByTimeActivityVM;
import com.velrizo.setting.activity.MomentsActivity;
import com.velrizo.sync.SyncCallback;
import com.velrizo.sync.SyncManager;
import com.velrizo.utils.ZXDate;
import com.velrizo.R;
import com.velrizo.AppStart;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import com.velrizo.moment.vm.secondary.ActPictureTypeItemViewModel;
import com.velrizo.moment.vm.secondary.HotActFilterBtnGroupViewModel;
import com.velrizo.server.ApiServer;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The discover-activities home, hot activity lists and official account lists. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MomentJobsTest {
    /**
     * Set before each test by login. ServerData and the reflective access to the files map both
     * act on this instance.
     */
    private ApiServer server;

    @Before
    public void login() {
        server = TestServer.start();
        // The cast yields 0 to 89999998, so the sum is 10000000 to 99999998, always eight digits.
        // With the prefix the phone number always has 11 digits, and a fresh one is drawn each
        // run.
        String phone = "137" + (10000000 + (long) (Math.random() * 89999999));
        UserRequest.getVerifyCode(phone, new Reply());
        // Sign-up needs the code that the server recorded for this phone, so the test waits for it
        // to appear.
        TestServer.await(() -> server.lastCode(phone) != null);
        Reply signUp = new Reply();
        UserRequest.signUp(phone, "pw", "Moment fan", server.lastCode(phone), signUp);
        // Saving the sign-up reply makes every later request in the test run as this new user.
        AccountManager.saveLoginResponse(RuntimeEnvironment.getApplication(), signUp.await());
    }

    /** Opens what {@code opener} starts from a plain host activity. */
    static Activity open(Consumer<Activity> opener) throws Exception {
        // A plain host activity, so the only start that shows up is the one made by opener.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        // The target class is read from the intent's component. asSubclass fails if it is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the very intent that was started, so the extras set by opener reach the new
        // screen.
        Activity a = Robolectric.buildActivity(type, next).setup().get();
        TestServer.await(() -> true);
        return a;
    }

    /** The discover-activities home, reached by tapping 发现活动 in 设置. */
    static Activity home() {
        Activity settings = Robolectric.buildActivity(com.velrizo.setting.activity.SettingsActivity.class).setup().visible().get();
        Fixture.click(settings.getWindow().getDecorView(), "发现活动");
        Activity home = Fixture.open(shadowOf(settings).getNextStartedActivity());
        // the entries sit below the recommended accounts: scroll down to them as a finger would
        TestServer.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            ((RecyclerView) home.findViewById(R.id.rv_list_content)).scrollBy(0, 50);
            return Fixture.find(home.getWindow().getDecorView(), "推荐") != null;
        });
        return home;
    }

    /** Taps the shown text {@code word} on {@code from} and opens the screen it starts. */
    static Activity tapOpen(Activity from, String word) {
        // No wait between the click and reading the started intent, so the tap must start the
        // screen during the click.
        Fixture.click(from.getWindow().getDecorView(), word);
        return Fixture.open(shadowOf(from).getNextStartedActivity());
    }

    static List<IViewModel> items(BaseListActivity<?> a) {
        // The rows come from the view model's adapter, even before the RecyclerView shows them.
        // The cast is unchecked.
        return ((MultiTypeAdapter<IViewModel>) a.getViewModel().getAdapter()).getItems();
    }

    /** The rows of a list screen. */
    static List<IViewModel> rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.rv_list_content);
        // A missing list or a list with no adapter gives an empty list instead of null, so polls
        // may call this before the screen is bound.
        return list == null || list.getAdapter() == null ? new ArrayList<>() : ((MultiTypeAdapter<IViewModel>) list.getAdapter()).getItems();
    }

    /** The view of the list fragment on page {@code position} of a pager screen, or null. */
    static android.view.View page(Activity a, int position) {
        // The tag is the view pager id joined with the page number. For page 6 it reads
        // android:switcher:, then the id of vp_acts_categorized_by_time, then :6.
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_acts_categorized_by_time + ":" + position);
        return f == null ? null : ((BaseListFragment<?>) f).getRootView();
    }

    /** The rows of the list fragment on page {@code position} of a pager screen. */
    static List<IViewModel> rows(Activity a, int position) {
        // page is looked up twice, once for the null check and once to search its view.
        RecyclerView list = page(a, position) == null ? null : page(a, position).findViewById(R.id.rv_list_content);
        return list == null || list.getAdapter() == null ? new ArrayList<>() : ((MultiTypeAdapter<IViewModel>) list.getAdapter()).getItems();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static void sync() {
        // The callback sets the flag and the await blocks until it is set.
        final boolean[] done = {false};
        SyncManager.sync(new SyncCallback() {
            @Override
            public void onCompleted() {
                done[0] = true;
            }
        });
        TestServer.await(() -> done[0]);
    }

    static void follow(long accountId, boolean on) {
        Reply r = new Reply();
        if (on) {
            ActManager.followAccount(accountId, r);
        } else {
            ActManager.unfollowAccount(accountId, r);
        }
        // Blocks until the follow or unfollow reply arrives, so the server's follow state is
        // current before the next step.
        r.await();
    }

    /** Recommended accounts, today's info and the followed account's acts grouped under it (2 shown, then "more"). */
    @Test
    public void discoverHomeListsAccountsTodayAndFollowedActs() throws Exception {
        long account = ServerData.addOfficialAccount(server, "G1 活动号", "desc");
        ZXDate today = new ZXDate();
        today.clearTime();
        // Worked case: at 10:00, now − 600 is 09:50, later than midnight, so that is the start.
        // The acts then begin at 09:51, 09:52 and 09:53 and all end 7800 s (2 h 10 min) after
        // 09:50.
        long start = Math.max(now() - 600, today.getTimeInSeconds()); // under way today, or just begun after midnight
        for (int i = 1; i <= 3; i++) {
            ServerData.addAct(server, account, "G1 act " + i, start + i * 60, start + 7800, 0, EventType.Conference.getValue());
        }
        follow(account, true);
        sync();
        Activity a = home();
        // Waits until the recommended accounts have subtitles and today's info holds more than two
        // items, since both lists can show up before their data.
        TestServer.await(() -> only(rows(a), MomentRecommendAccountListViewModel.class).stream().anyMatch(l -> l.getAccounts().get(0).getSubtitle() != null)
                && only(rows(a), MomentTodayInfoListViewModel.class).stream().anyMatch(l -> l.getItems().size() > 2));
        List<IViewModel> rows = rows(a);
        List<String> recommended = new ArrayList<>();
        for (MomentRecommendAccountItemViewModel vm : only(rows, MomentRecommendAccountListViewModel.class).get(0).getAccounts()) {
            recommended.add(vm.getSubtitle());
        }
        assertTrue(recommended.contains("G1 活动号"));
        List<String> info = new ArrayList<>();
        for (IViewModel vm : only(rows, MomentTodayInfoListViewModel.class).get(0).getItems()) {
            if (vm instanceof MomentTodayInfoItemViewModel) {
                info.add(((MomentTodayInfoItemViewModel) vm).getSubtitle().toString());
            }
        }
        assertTrue(info.contains("G1 act 1"));
        TestServer.await(() -> only(rows(a), MomentTitleItemViewModel.class).stream().anyMatch(t -> "G1 活动号".contentEquals(t.getTitle())));
        rows = rows(a);
        // If the title appears more than once, block ends at the last match.
        int block = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof MomentTitleItemViewModel && "G1 活动号".contentEquals(((MomentTitleItemViewModel) rows.get(i)).getTitle())) {
                block = i;
            }
        }
        // The two acts after the account's title are the first two of three, and the third slot
        // holds the more row instead of act 3.
        assertEquals("G1 act 1", ((ActItemInMomentViewModel) rows.get(block + 1)).getTitle().toString());
        assertEquals("G1 act 2", ((ActItemInMomentViewModel) rows.get(block + 2)).getTitle().toString());
        assertTrue(rows.get(block + 3) instanceof MomentMoreActViewModel);
    }

    /** A followed act's row on the discover home shows the act's poster (its head image), loaded from the server. */
    @Test
    public void followedActRowShowsItsPoster() throws Exception {
        long account = ServerData.addOfficialAccount(server, "G6 活动号", "desc");
        long act = ServerData.addAct(server, account, "G6 poster act", now() + 86400, now() + 90000, 0, EventType.Party.getValue());
        // A 96×64 bitmap filled red and saved as PNG, so a red pixel in the poster view can only
        // come from this file.
        android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(96, 64, android.graphics.Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        java.lang.reflect.Field files = ApiServer.class.getDeclaredField("files");
        files.setAccessible(true);
        // The private files map is filled under the server's monitor, as other code that reads the
        // map may synchronize on the server.
        synchronized (server) {
            ((java.util.Map<String, byte[]>) files.get(server)).put("g6-poster.png", png.toByteArray());
        }
        // The act's head image points at the file just stored, served from the server's /files
        // path.
        ServerData.setActField(server, act, "head_image", server.getUrl() + "/files/g6-poster.png");
        follow(account, true);
        sync();
        Activity a = home();
        RecyclerView list = a.findViewById(R.id.rv_list_content);
        TestServer.await(() -> only(rows(a), ActItemInMomentViewModel.class).stream().anyMatch(r -> "G6 poster act".contentEquals(r.getTitle())));
        ActItemInMomentViewModel row = only(rows(a), ActItemInMomentViewModel.class).stream().filter(r -> "G6 poster act".contentEquals(r.getTitle())).findFirst().get();
        // Scrolled to the row so that its view gets bound and laid out.
        list.scrollToPosition(rows(a).indexOf(row));
        TestServer.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // getView is null until the row is bound, and a width of 0 means not laid out yet;
            // both count as not ready.
            android.view.View poster = row.getView() == null ? null : row.getView().getAndroidView().findViewById(R.id.iv_poster);
            if (poster == null || poster.getWidth() == 0) {
                return false;
            }
            android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(poster.getWidth(), poster.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            poster.draw(new android.graphics.Canvas(drawn));
            // A red pixel at the centre of the drawn poster means the image was loaded from the
            // server and drawn.
            return drawn.getPixel(poster.getWidth() / 2, poster.getHeight() / 2) == android.graphics.Color.RED;
        });
        AppStart.screenshot(a, "discover-followed-act-poster.png");
    }

    /**
     * The items of the given class, in their original order.
     */
    static <T> List<T> only(List<IViewModel> items, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (IViewModel vm : items) {
            if (type.isInstance(vm)) {
                out.add(type.cast(vm));
            }
        }
        return out;
    }

    static List<String> titles(JSONArray acts) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < acts.length(); i++) {
            // optString gives an empty string for an act without a title.
            out.add(acts.optJSONObject(i).optString("title"));
        }
        return out;
    }

    /** Banner, the three filters, then one picture row per recommended act in the server's order. */
    @Test
    public void hotActsListedInServerOrderAndByParticipants() throws Exception {
        BaseListActivity<?> a = (BaseListActivity<?>) tapOpen(home(), "热门活动");
        TestServer.await(() -> !only(items(a), ActPictureTypeItemViewModel.class).isEmpty());
        List<IViewModel> items = items(a);
        assertTrue(items.get(0) instanceof BannerViewModel);
        // Index 0 must be the banner and index 1 the filter group, before any picture row.
        assertTrue(items.get(1) instanceof HotActFilterBtnGroupViewModel);
        Reply list = new Reply();
        // The same request the screen makes (page 1, 10 per page) gives the expected order to
        // compare with.
        ActManager.getRecommendedActivities(10, 1, list);
        List<String> shown = new ArrayList<>();
        for (ActPictureTypeItemViewModel row : only(items, ActPictureTypeItemViewModel.class)) {
            shown.add(row.getPlace());
        }
        // The place text of each picture row, in order, must equal the server's recommended
        // titles.
        assertEquals(titles(list.await().getJSONArray("recommended")), shown);

        // "按热度" lists acts by participant count, most first, ranked from 1
        long account = ServerData.addOfficialAccount(server, "G5 活动号", "desc");
        long popular = ServerData.addAct(server, account, "G5 popular", now() + 86400, now() + 90000, 0, EventType.Party.getValue());
        Reply join = new Reply();
        ActManager.joinActivity(popular, join);
        // Joining gives this act one participant before the sorted list opens.
        join.await();
        BaseListActivity<?> hot = (BaseListActivity<?>) tapOpen(a, "按热度");
        TestServer.await(() -> !only(rows(hot), ActSortByParticipantItemViewModel.class).isEmpty());
        List<ActSortByParticipantItemViewModel> ranked = only(rows(hot), ActSortByParticipantItemViewModel.class);
        assertEquals(1, ranked.get(0).getType());
        for (int i = 1; i < ranked.size(); i++) {
            // Ranks start at 1 and rise by one per row, and participant counts never rise down the
            // list. Counts 3, 1, 1 pass; counts 1, 3 fail.
            assertEquals(i + 1, ranked.get(i).getType());
            assertTrue(Integer.parseInt(ranked.get(i - 1).getParticipantCount()) >= Integer.parseInt(ranked.get(i).getParticipantCount()));
        }
        assertTrue(ranked.stream().anyMatch(r -> r.getSubtitle().equals("G5 popular") && r.getParticipantCount().equals("1")));
    }

    /** Paused and resumed while its first page loads, the list shows its banner and filters once. */
    @Test
    public void hotActsResumedWhileLoading() throws Exception {
        Activity home = home();
        BaseListActivity<?> a;
        // Clearing the HTTP data cache means no stored page can fill the list before the server
        // replies.
        com.velrizo.base.SharedPreferencesManager.getHttpDataCachePreferences().clear(); // its first visit: no page kept
        // Holding the server's monitor while the screen opens keeps its first request waiting
        // until the lock is released.
        synchronized (server) { // its first page waits at the server until the screen is up
            a = (BaseListActivity<?>) tapOpen(home, "热门活动");
        }
        resumeWhileLoading(a);
        assertEquals(1, only(items(a), BannerViewModel.class).size());
        assertEquals(1, only(items(a), HotActFilterBtnGroupViewModel.class).size());
    }

    /**
     * Pauses and resumes {@code a} as a device does while its first page is on its way (its reply
     * waits on the main thread), so the reload's reply comes after it.
     */
    static void resumeWhileLoading(Activity a) {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) com.velrizo.http.ApiClient.getExecutor();
        Runnable replied = () -> {
            // Each wait gives up after ten seconds even if a request thread is still busy.
            long deadline = System.currentTimeMillis() + 10_000;
            while (pool.getActiveCount() > 0 && System.currentTimeMillis() < deadline) {
                // Checks every 2 ms without running the main looper, so replies stay queued on it.
                java.util.concurrent.locks.LockSupport.parkNanos(2_000_000L);
            }
        };
        // The first wait lets the first page's request finish while its reply sits on the main
        // thread.
        replied.run();
        android.app.Instrumentation device = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // The pause and resume start a reload. The second wait lets it finish too, so its reply
        // queues after the first.
        device.callActivityOnPause(a);
        device.callActivityOnResume(a);
        replied.run();
        // Running the main looper delivers both replies in the order they arrived.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** 按时间 opens the day strip; tapping its last day (six days on) lists the acts of that day only. */
    @Test
    public void hotActsByDay() throws Exception {
        long account = ServerData.addOfficialAccount(server, "G3 活动号", "desc");
        // Six days after the start of today. The first act runs from 12:00 to 13:00 that day, and
        // the second from 36 h to 37 h after it, noon of the next day.
        long day6 = new ZXDate().startOfDaySeconds() + 6 * 86400;
        // named afresh each run: a rerun meets the same server with the earlier run's acts
        String day6Title = "G3 day 6 " + System.nanoTime();
        ServerData.addAct(server, account, day6Title, day6 + 12 * 3600, day6 + 13 * 3600, 0, EventType.Party.getValue());
        ServerData.addAct(server, account, "G3 day 7", day6 + 36 * 3600, day6 + 37 * 3600, 0, EventType.Party.getValue());
        Activity hot = tapOpen(home(), "热门活动");
        TestServer.await(() -> Fixture.find(hot.getWindow().getDecorView(), "按时间") != null);
        Activity a = tapOpen(hot, "按时间");
        android.view.View strip = a.findViewById(R.id.cc_calendar_day_header);
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        // 6.5/7 of the width is the middle of the last of seven equal columns. On a 700 px strip
        // that is 650 px from its left edge, at half its height.
        float x = at[0] + strip.getWidth() * 6.5f / 7, y = at[1] + strip.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        strip.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        strip.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Page 6 is the seventh pager page, the one the tapped day opens.
        TestServer.await(() -> !only(rows(a, 6), ActSortByDayItemViewModel.class).isEmpty());
        List<String> shown = new ArrayList<>();
        for (ActSortByDayItemViewModel row : only(rows(a, 6), ActSortByDayItemViewModel.class)) {
            shown.add(row.getSubtitle());
        }
        assertTrue(shown.toString(), shown.contains(day6Title) && !shown.contains("G3 day 7"));
        assertTrue(Fixture.showsText(a.getWindow().getDecorView(), day6Title));
        // the day's list sits right under the strip, with no top bar of its own
        assertFalse(page(a, 6).findViewById(R.id.cc_top_bar).isShown());
    }

    /** One tab per type; the first (读书) lists only acts of that type. */
    @Test
    public void hotActsByType() throws Exception {
        long account = ServerData.addOfficialAccount(server, "G4 活动号", "desc");
        ServerData.addAct(server, account, "G4 reading", now() + 3600, now() + 7200, 0, EventType.Reading.getValue());
        ServerData.addAct(server, account, "G4 party", now() + 3600, now() + 7200, 0, EventType.Party.getValue());
        // start is passed as a Consumer of the host activity and is called with it by open.
        Activity a = open(HotActsGroupedByTypeActivity::start);
        TestServer.await(() -> !only(rows(a, 0), ActSortByParticipantItemViewModel.class).isEmpty());
        List<String> shown = new ArrayList<>();
        for (ActSortByParticipantItemViewModel row : only(rows(a, 0), ActSortByParticipantItemViewModel.class)) {
            shown.add(row.getSubtitle());
        }
        assertTrue(shown.contains("G4 reading"));
        assertTrue(!shown.contains("G4 party"));
    }

    /** Banner, "最多关注" and "最新入驻" modules of at most 3 rows, then "热门推荐" pages; "more" opens the full list. */
    @Test
    public void recommendedAccountsShowModulesThenPages() throws Exception {
        // Eleven accounts, numbered 0 to 10, so the modules of at most three rows and the paging
        // both have enough to show.
        for (int i = 0; i <= 10; i++) {
            ServerData.addOfficialAccount(server, "G6 号 " + i, "desc");
        }
        BaseListActivity<?> a = (BaseListActivity<?>) tapOpen(home(), "推荐");
        TestServer.await(() -> !only(items(a), RecommendModuleTitleViewModel.class).isEmpty());
        List<IViewModel> items = items(a);
        assertTrue(items.get(0) instanceof BannerViewModel);
        List<RecommendModuleTitleViewModel> titles = only(items, RecommendModuleTitleViewModel.class);
        assertEquals("最多关注", titles.get(0).getTitle());
        assertEquals("最新入驻", titles.get(1).getTitle());
        assertEquals("热门推荐", titles.get(2).getTitle());
        int hot = items.indexOf(titles.get(0));
        int latest = items.indexOf(titles.get(1));
        // Worked case: with the first title at 4, the next must sit at 9. That leaves the title,
        // three account rows and one further item, so 9 − 4 − 2 = 3.
        assertEquals(3, latest - hot - 2);
        for (int i = hot + 1; i < hot + 4; i++) {
            assertTrue(items.get(i) instanceof SimpleOfficialAccountItemViewModel);
        }
        ((RecyclerView) a.findViewById(R.id.rv_list_content)).scrollToPosition(latest + 3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View row = (android.view.View) Fixture.find(a.getWindow().getDecorView(), "最新入驻").getParent();
        Fixture.tap(row.findViewById(R.id.tv_module_more));
        BaseListActivity<?> more = (BaseListActivity<?>) Fixture.open(shadowOf(a).getNextStartedActivity());
        TestServer.await(() -> !only(items(more), OfficialAccountItemViewModel.class).isEmpty());
        // The account added last, 10, leads the full newest list.
        assertEquals("G6 号 10", only(items(more), OfficialAccountItemViewModel.class).get(0).getAccount().getName());
        AppStart.screenshot(more, "latest-more.png");
        // 热门推荐 goes on page after page (10 a page) as the list is scrolled, through every account
        scrollToEnd(a);
        Reply all = new Reply();
        ActManager.getAllOfficialAccounts(0L, 1, 1000, all);
        // All accounts, asked for in one page of 1000, must each appear. Comparing getClass
        // exactly leaves out the module rows and any subclass.
        assertEquals(all.await().getJSONArray("result").length(), items(a).stream().filter(vm -> vm.getClass() == OfficialAccountItemViewModel.class).count());
    }

    /** A follow whose reply lands while 推荐 or 我关注的活动号 is still opening (no list bound yet) leaves the screen to open with its rows. */
    @Test
    public void followLandingWhileAccountListOpens() throws Exception {
        long account = ServerData.addOfficialAccount(server, "G8 号", "desc");
        Activity home = home();
        // The tap starts the screen, but it is built only after the follow reply has landed.
        Fixture.click(home.getWindow().getDecorView(), "推荐");
        follow(account, true);
        BaseListActivity<?> recommended = (BaseListActivity<?>) Fixture.open(shadowOf(home).getNextStartedActivity());
        TestServer.await(() -> !only(items(recommended), OfficialAccountItemViewModel.class).isEmpty());
        AppStart.screenshot(recommended, "recommended-accounts.png");

        Activity settings = Robolectric.buildActivity(com.velrizo.setting.activity.SettingsActivity.class).setup().visible().get();
        Fixture.click(settings.getWindow().getDecorView(), "我关注的活动号");
        // The same order on the followed list: tap, follow a second account, then build the
        // screen.
        follow(ServerData.addOfficialAccount(server, "G8 second", "desc"), true);
        BaseListActivity<?> followed = (BaseListActivity<?>) Fixture.open(shadowOf(settings).getNextStartedActivity());
        TestServer.await(() -> !only(items(followed), OfficialAccountItemViewModel.class).isEmpty());
        AppStart.screenshot(followed, "followed-accounts-opened-during-follow.png");
    }

    /** Scrolls the list as a finger would until its end text "没有更多公众号了" shows. */
    static void scrollToEnd(Activity a) {
        TestServer.await(() -> {
            ((RecyclerView) a.findViewById(R.id.rv_list_content)).scrollBy(0, 400);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return Fixture.find(a.getWindow().getDecorView(), a.getString(R.string.no_more_official_account)) != null;
        });
    }

    /** 设置 → 我关注的活动号, reached by touch. */
    public static BaseListActivity<?> followedList() {
        Activity settings = Robolectric.buildActivity(com.velrizo.setting.activity.SettingsActivity.class).setup().visible().get();
        return (BaseListActivity<?>) tapOpen(settings, "我关注的活动号");
    }

    /** The followed list holds exactly the followed accounts, page after page as the finger scrolls; unfollowing keeps it in step. */
    @Test
    public void followedListHoldsExactlyTheFollowedAccounts() throws Exception {
        long dropped = ServerData.addOfficialAccount(server, "G7 dropped", "desc");
        follow(dropped, true);
        for (int i = 1; i <= 10; i++) {
            // Eleven followed accounts in all, with dropped first.
            follow(ServerData.addOfficialAccount(server, "G7 号 " + i, "desc"), true);
        }
        BaseListActivity<?> a = followedList();
        // The first page holds 10 of the 11.
        TestServer.await(() -> only(items(a), OfficialAccountItemViewModel.class).size() == 10);
        AppStart.screenshot(a, "followed-accounts.png");
        // the next page comes when the list is scrolled to its end
        scrollToEnd(a);
        // Scrolling to the end loaded the second page, giving all 11.
        assertEquals(11, only(items(a), OfficialAccountItemViewModel.class).size());
        assertTrue(Fixture.showsText(a.getWindow().getDecorView(), "G7 号 10"));
        ((RecyclerView) a.findViewById(R.id.rv_list_content)).scrollBy(0, 400);
        AppStart.screenshot(a, "followed-accounts-end.png");
        follow(dropped, false);
        // After the unfollow, onResume reloads the list the way a return to the screen would.
        a.getViewModel().onResume();
        TestServer.await(() -> only(items(a), OfficialAccountItemViewModel.class).size() == 10);
        // The reload leaves 10 rows, and the unfollowed account is not among them.
        assertFalse(only(items(a), OfficialAccountItemViewModel.class).stream().anyMatch(vm -> vm.getAccount().getName().equals("G7 dropped")));
    }

    /** Paused and resumed while its first page loads, the followed list shows each account once. */
    @Test
    public void followedResumedWhileLoading() throws Exception {
        follow(ServerData.addOfficialAccount(server, "G7 one", "desc"), true);
        follow(ServerData.addOfficialAccount(server, "G7 two", "desc"), true);
        BaseListActivity<?> a;
        com.velrizo.base.SharedPreferencesManager.getHttpDataCachePreferences().clear(); // its first visit: no page kept
        // The first page waits at the server while the screen opens, as in
        // hotActsResumedWhileLoading.
        synchronized (server) { // its first page waits at the server until the screen is up
            a = followedList();
        }
        resumeWhileLoading(a);
        // Two followed accounts, each shown once, after the reload that came with the resume.
        assertEquals(2, only(items(a), OfficialAccountItemViewModel.class).size());
    }
}
