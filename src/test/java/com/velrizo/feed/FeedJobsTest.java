package com.velrizo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.velrizo.R;

import com.velrizo.detail.Fixture;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.feed.activity.FilePreviewActivity;
import com.velrizo.feed.vm.FeedFragmentViewModel;
import com.velrizo.feed.vm.IFeedItemViewModel;
import com.velrizo.models.ConversationModel;
import com.velrizo.models.FeedModel;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import com.velrizo.base.thirdparty.alibaba.ShadowNumericAddresses;

/** The discussion tab of the detail screen, two accounts on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericAddresses.class)
public class FeedJobsTest {

    private static FeedFragmentViewModel feed(DetailActivity a) {
        FeedFragmentViewModel vm = a.getViewModel().getFeedViewModel();
        TestServer.await(vm::hasLoadedItems);
        return vm;
    }

    /** The item showing the feed whose text contains {@code text}, or null. */
    private static IFeedItemViewModel item(FeedFragmentViewModel vm, String text) {
        for (Object o : vm.getAdapter().getItems()) {
            if (o instanceof IFeedItemViewModel && ((IFeedItemViewModel) o).getModel() != null
                    && String.valueOf(((IFeedItemViewModel) o).getModel().getText()).contains(text)) {
                return (IFeedItemViewModel) o;
            }
        }
        return null;
    }

    /** The feeds of the event's discussion as the logged-in account reads them from the server. */
    private static JSONArray serverFeeds(Fixture f) throws Exception {
        return serverFeeds(f.event.uid, f.event.originalTime);
    }

    /** The posts of a discussion as the logged-in account reads them from the server. */
    private static JSONArray serverFeeds(String uid, long originalTime) throws Exception {
        Reply conv = new Reply();
        FeedManager.fetchConversation(uid, originalTime, conv);
        Reply page = new Reply();
        FeedManager.fetchFollowingFeeds(new ConversationModel(conv.await()), null, page);
        return page.await().getJSONArray("feeds");
    }

    private static Fixture discussion(String title) throws Exception {
        // Uploads go to the object-storage bucket named by the app's "source" setting.
        System.setProperty("velrizo." + com.velrizo.Configuration.KEY_SOURCE, "velrizo");
        Fixture f = Fixture.invitation(title);
        f.accept();
        // a phone that has not measured its keyboard yet: a height kept from another test's windows sizes the panels
        com.velrizo.base.SharedPreferencesManager.getDefaultPreferences().remove("keyboard_height");
        return f;
    }

    /** Puts a post of the given type and data into the event's discussion as the logged-in account. */
    private static void post(Fixture f, JSONObject data) throws Exception {
        Reply conv = new Reply();
        FeedManager.fetchConversation(f.event.uid, f.event.originalTime, conv);
        Reply post = new Reply();
        FeedManager.publishFeed(new ConversationModel(conv.await()),
                new FeedModel(new JSONObject().put("type", data.getInt("type")).put("data", data.toString())), null, null, post);
        post.await();
    }

    private static String upload(String name, String content) throws Exception {
        Reply upload = new Reply();
        com.velrizo.http.ApiClient.post("/upload?name=" + name, com.velrizo.http.ApiClient.params("content", content), upload);
        return upload.await().getString("url");
    }

    /** Scrolls the list from its first row until one shows the text. */
    private static boolean scrollsTo(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (Fixture.showsText(list, text)) {
                return true;
            }
        }
        return false;
    }

    /** Types the text into the discussion's field and taps 发送. */
    private static void say(DetailActivity a, String text) {
        EditText input = a.findViewById(R.id.et_feed_input);
        Fixture.tap(input);
        input.setText(text);
        Fixture.click(a.getWindow().getDecorView(), "发送");
    }

    /** The other account's text, file, voice and picture posts show with the sender's name and time. */
    @Test
    public void readTheDiscussion() throws Exception {
        Fixture f = discussion("Design review");
        f.login(f.owner);
        java.text.SimpleDateFormat minute = new java.text.SimpleDateFormat("HH:mm");
        String postedAt = minute.format(new java.util.Date());
        post(f, new JSONObject().put("type", 0).put("text", "Agenda is in the file"));
        post(f, new JSONObject().put("type", 2).put("name", "terms.txt").put("url", upload("terms.txt", "hello")));
        post(f, new JSONObject().put("type", 3).put("url", upload("note.mp3", "id3")).put("duration", 4));
        post(f, new JSONObject().put("type", 1).put("url", upload("photo.png", "png")).put("width", 300).put("height", 200));
        f.login(f.guest);
        DetailActivity a = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT);
        TestServer.await(() -> item(feed(a), "Agenda") != null);
        RecyclerView list = a.findViewById(R.id.rv_feed_content);
        for (String shown : new String[]{"Agenda is in the file", "terms.txt", "4\"", "Owner"}) {
            assertTrue(shown, scrollsTo(list, shown));
        }
        // the posts' time, whichever minute they were sent in
        assertTrue(scrollsTo(list, postedAt) || scrollsTo(list, minute.format(new java.util.Date())));
    }

    /** A text typed and sent while the server can't be reached fails; 重发 sends it once it can. */
    @Test
    public void failedPostIsResent() throws Exception {
        Fixture f = discussion("Sprint");
        DetailActivity a = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT);
        FeedFragmentViewModel vm = feed(a);
        TestServer.pointAtClosedPort();
        say(a, "offline note");
        awaitSendState(vm, "offline note", SendState.FAILED);
        TestServer.start();
        Fixture.click(a.getWindow().getDecorView(), "重发");
        awaitSendState(vm, "offline note", SendState.SUCCESS);
        assertEquals(1, serverFeeds(f).length());
    }

    /** A second text in a row (drawn merged under the first) that fails shows 重发, which sends it. */
    @Test
    public void failedFollowUpPostIsResent() throws Exception {
        Fixture f = discussion("Retro");
        DetailActivity a = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT);
        FeedFragmentViewModel vm = feed(a);
        say(a, "first note");
        awaitSendState(vm, "first note", SendState.SUCCESS);
        TestServer.pointAtClosedPort();
        say(a, "second note");
        awaitSendState(vm, "second note", SendState.FAILED);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        TestServer.start();
        Fixture.click(a.getWindow().getDecorView(), "重发");
        awaitSendState(vm, "second note", SendState.SUCCESS);
        assertEquals(2, serverFeeds(f).length());
    }

    /** Waits until the item showing text has the given sending state. */
    private static void awaitSendState(FeedFragmentViewModel vm, String text, SendState state) throws Exception {
        TestServer.await(() -> item(vm, text) != null && item(vm, text).getSendState() == state);
    }

    /** The last item's feed once it has been sent. */
    private static FeedModel lastSent(FeedFragmentViewModel vm) {
        for (int i = vm.getAdapter().getItems().size() - 1; i >= 0; i--) {
            Object o = vm.getAdapter().getItems().get(i);
            if (o instanceof IFeedItemViewModel && ((IFeedItemViewModel) o).getSendState() == SendState.SUCCESS) {
                return ((IFeedItemViewModel) o).getModel();
            }
        }
        return null;
    }

    /**
     * Holds a finger on the view's centre for {@code clockMillis} of the app's clock, then for
     * {@code realMillis} of real time with the app's clock standing (the voice recorder reads the
     * microphone and measures the recording in real time).
     */
    private static void hold(View v, long clockMillis, long realMillis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertTrue(v + " is not shown with a size", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        float[] c = Fixture.centre(v);
        float x = c[0];
        float y = c[1];
        long down = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(clockMillis));
        for (long end = System.currentTimeMillis() + realMillis; System.currentTimeMillis() < end; ) {
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
        }
        // frames run with the clock again once the finger lifts (see voicePostIsRecordedSentAndPlayed)
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        long up = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
    }

    /** "+" → 发送语音, holding the button records through the MP3 encoder; the post is uploaded, and tapping it plays it. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void voicePostIsRecordedSentAndPlayed() throws Exception {
        Fixture f = discussion("Choir");
        DetailActivity a = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT);
        FeedFragmentViewModel vm = feed(a);
        Fixture.click(a.getWindow().getDecorView(), "+");
        Fixture.click(a.getWindow().getDecorView(), "发送语音");
        // "+" again slides the voice panel away: 照片 is drawn, not covered by the panel's grey
        Fixture.click(a.getWindow().getDecorView(), "+");
        assertTrue("照片 is covered", java.util.Arrays.stream(Fixture.drawnOver(Fixture.find(a.getWindow().getDecorView(), "照片"))).anyMatch(p -> p != 0xFFF5F5F5));
        Fixture.click(a.getWindow().getDecorView(), "发送语音");
        // the microphone hears silence, delivered as fast as it is spoken
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                java.util.concurrent.locks.LockSupport.parkNanos(sizeInShorts * 31250L);
                return sizeInShorts;
            }
        });
        // Recording starts 160 + 150 ms into the press. While the finger is down, frames wait for the
        // clock (the button's wave animation restarts itself, which otherwise runs the test clock on).
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        hold(a.findViewById(R.id.cc_btn_input_voice), 310, 1500);
        TestServer.await(() -> lastSent(vm) != null && lastSent(vm).getType() == 3);
        String url = lastSent(vm).getVoice().url;
        assertEquals(url, new JSONObject(serverFeeds(f).getJSONObject(0).getString("data")).getString("url"));
        // the device's player finds a two-second recording in the file
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        Fixture.tap(a.findViewById(R.id.fl_bg_item_feed_voice));
        assertTrue(com.velrizo.base.AudioPlayer.getInstance().isPlaying());
    }

    /** A voice post with the microphone refused (the recorder cannot start): 发送语音 posts nothing, and the recorder's encoder ends. */
    @Test
    @Config(shadows = {ShadowNumericAddresses.class, RefusedMicrophone.class})
    public void refusedMicrophonePostsNothing() throws Exception {
        Fixture f = discussion("Quiet");
        DetailActivity a = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT);
        FeedFragmentViewModel vm = feed(a);
        Fixture.click(a.getWindow().getDecorView(), "+");
        Fixture.click(a.getWindow().getDecorView(), "发送语音");
        TestServer.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "DataEncodeThread".equals(t.getName())));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        for (Object o : vm.getAdapter().getItems()) {
            assertFalse("a voice post was sent", o instanceof IFeedItemViewModel && ((IFeedItemViewModel) o).getModel() != null
                    && ((IFeedItemViewModel) o).getModel().getType() == 3);
        }
    }

    /** A microphone the app may not use: starting to record throws, as AudioRecord does when it could not be set up. */
    @org.robolectric.annotation.Implements(android.media.AudioRecord.class)
    public static class RefusedMicrophone {
        @org.robolectric.annotation.Implementation
        protected void startRecording() {
            throw new IllegalStateException("startRecording() called on an uninitialized AudioRecord.");
        }
    }

    /** A photo post (native graphics, as the start runs): "+" → 照片 posts the picked picture; tapping it opens it full screen, where a long press offers 保存图片. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void photoIsPostedAndOpensFullScreen() throws Exception {
        Fixture f = discussion("Gallery");
        DetailActivity a = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT);
        FeedFragmentViewModel vm = feed(a);
        java.io.File png = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(200, 150, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Fixture.click(a.getWindow().getDecorView(), "+");
        Fixture.click(a.getWindow().getDecorView(), "照片");
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        TestServer.await(() -> lastSent(vm) != null && lastSent(vm).getImageData().url.startsWith("http"));
        assertEquals(1, serverFeeds(f).length());
        // the sent row is bound afresh; a frame lays it out before the finger lands
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // the picture itself shows in the discussion (loaded from the server), not the placeholder
        TestServer.await(() -> drawsRed(a));
        Fixture.tap(a.findViewById(R.id.iv_content));
        android.app.Dialog large = ShadowDialog.getLatestDialog();
        assertTrue(large.isShowing() && large.findViewById(R.id.tv_btn_view_origin) != null);
        hold(large.getWindow().getDecorView(), 600, 0);
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存图片");
        // the other member opens the discussion: the picture is fetched from the address the post holds
        png.delete();
        f.login(f.owner);
        DetailActivity b = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT);
        TestServer.await(() -> item(feed(b), "") != null);
        TestServer.await(() -> drawsRed(b));
        assertFalse(Fixture.showsText(b.getWindow().getDecorView(), "重发"));
        com.velrizo.AppStart.screenshot(b, "other-member.png");
    }

    /** Whether the discussion's picture is drawn (red at its centre) after a frame. */
    private static boolean drawsRed(DetailActivity a) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        View shown = a.findViewById(R.id.iv_content);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        shown.draw(new android.graphics.Canvas(drawn));
        return drawn.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == android.graphics.Color.RED;
    }

    /**
     * An act with tips open, joined by two accounts; the first posts {@code text} to its discussion,
     * the second opens the act and its 讨论 tab, where the post shows.
     */
    private static String actUid;

    private static DetailActivity actDiscussion(Fixture f, JSONObject[] people, String text) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        long account = com.velrizo.moment.ServerData.addOfficialAccount(f.server, "夜跑号", "desc");
        long id = com.velrizo.moment.ServerData.addAct(f.server, account, "夜跑", now + 86400, now + 90000, 0, com.velrizo.calendar.model.EventType.Party.getValue());
        com.velrizo.moment.ServerData.setActField(f.server, id, "open_reward", 1);
        JSONObject act = null;
        for (JSONObject user : people) {
            f.login(user);
            Reply join = new Reply();
            com.velrizo.activity.ActManager.joinActivity(id, join);
            act = join.await().getJSONObject("instance");
        }
        actUid = act.getString("uid");
        f.login(people[0]);
        Reply conv = new Reply(), post = new Reply();
        FeedManager.fetchConversation(act.getString("uid"), act.getLong("original_time"), conv);
        FeedManager.publishFeed(new ConversationModel(conv.await()),
                new FeedModel(new JSONObject().put("type", 0).put("data", new JSONObject().put("type", 0).put("text", text).toString())), null, null, post);
        post.await();
        f.login(people[1]);
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DetailActivity.start(host, new com.velrizo.models.ActInstance(act));
        DetailActivity a = (DetailActivity) Fixture.open(shadowOf(host).getNextStartedActivity());
        Fixture.click(a.getWindow().getDecorView(), "讨论");
        // the pager slides to the tab as frames are drawn (the test draws none by itself); until it rests on
        // the tab, a touch is taken by the pager (a tap on a post is lost and the swipe tutorial stays the latest dialog)
        View d = a.getWindow().getDecorView();
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(d.getWidth(), d.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        View pager = a.findViewById(R.id.vp_container__in_activity_detail);
        // and, as a user waits for the page to settle before tapping, the page's requests have answered
        com.velrizo.message.MessageJobsTest.settle();
        com.velrizo.message.MessageJobsTest.until(() -> {
            d.draw(frame);
            return pager.getScrollX() == pager.getWidth() && Fixture.showsText(d, text);
        });
        return a;
    }

    /** The likes of the act discussion's first post on the server, -1 while it can't be read. */
    private static int serverLikes() {
        try {
            return serverFeeds(actUid, 0).getJSONObject(0).optInt("likes");
        } catch (Exception e) {
            return -1;
        }
    }

    /** In an act's discussion, ♥ under another's post likes it on the server, a second tap unlikes it. */
    @Test
    public void likeAndUnlike() throws Exception {
        Fixture f = new Fixture();
        JSONObject[] people = {f.register("Runner"), f.register("Fan")};
        DetailActivity a = actDiscussion(f, people, "like me");
        Fixture.tap(a.findViewById(R.id.ll_love_container));
        TestServer.await(() -> serverLikes() == 1);
        TestServer.await(() -> Fixture.showsText(a.findViewById(R.id.ll_love_container), "1"));
        Fixture.tap(a.findViewById(R.id.ll_love_container));
        TestServer.await(() -> serverLikes() == 0);
    }

    /** 打赏 under another's post opens the tip dialog; an amount asks the server for a WeChat order and goes to WeChat Pay (not installed here). */
    @Test
    public void tipGoesToWechatPay() throws Exception {
        Fixture f = new Fixture();
        JSONObject[] people = {f.register("Runner"), f.register("Fan")};
        DetailActivity a = actDiscussion(f, people, "thanks all");
        Fixture.click(a.getWindow().getDecorView(), "打赏");
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(Fixture.showsText(tip.getWindow().getDecorView(), "打赏 Runner"));
        Fixture.click(tip.getWindow().getDecorView(), "5");
        TestServer.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && Fixture.showsText(d.getWindow().getDecorView(), a.getString(R.string.weixin_not_install))));
    }

    /** 分享 under a post opens the share panel. */
    @Test
    public void shareOpensThePanel() throws Exception {
        Fixture f = new Fixture();
        JSONObject[] people = {f.register("Runner"), f.register("Fan")};
        DetailActivity a = actDiscussion(f, people, "chapter one");
        Fixture.click(a.getWindow().getDecorView(), "分享");
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Fixture.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信"));
    }

    /** A long press on a text post offers 复制, which copies it. */
    @Test
    public void copyATextPost() throws Exception {
        Fixture f = discussion("Recipes");
        DetailActivity a = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT);
        FeedFragmentViewModel vm = feed(a);
        say(a, "two eggs");
        awaitSendState(vm, "two eggs", SendState.SUCCESS);
        hold(Fixture.find(a.getWindow().getDecorView(), "two eggs"), 600, 0);
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("two eggs", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Tapping a file post opens its preview, which downloads it and offers another app. */
    @Test
    public void fileAttachmentIsDownloadedAndOpened() throws Exception {
        Fixture f = discussion("Contracts");
        f.login(f.owner);
        post(f, new JSONObject().put("type", 2).put("name", "terms.txt").put("url", upload("terms.txt", "hello")));
        f.login(f.guest);
        DetailActivity a = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT);
        TestServer.await(() -> item(feed(a), "") != null);
        assertTrue(scrollsTo(a.findViewById(R.id.rv_feed_content), "terms.txt"));
        Fixture.click(a.getWindow().getDecorView(), "terms.txt");
        FilePreviewActivity preview = (FilePreviewActivity) Fixture.open(shadowOf(a).getNextStartedActivity());
        TestServer.await(() -> Fixture.find(preview.getWindow().getDecorView(), "用其他应用打开") != null);
        Fixture.click(preview.getWindow().getDecorView(), "用其他应用打开");
        Intent view = shadowOf(preview).getNextStartedActivity();
        assertTrue(Intent.ACTION_VIEW.equals(view.getAction()) || Intent.ACTION_CHOOSER.equals(view.getAction()));
    }
}
