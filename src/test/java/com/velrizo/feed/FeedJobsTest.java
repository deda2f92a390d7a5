package com.velrizo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.velrizo.detail.Fixture;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.feed.activity.FilePreviewActivity;
import com.velrizo.feed.activity.SummaryActivity;
import com.velrizo.feed.vm.FeedFragmentViewModel;
import com.velrizo.feed.vm.IFeedItemViewModel;
import com.velrizo.feed.vm.SummaryActivityViewModel;
import com.velrizo.feed.vm.TextFeedItemViewModel;
import com.velrizo.models.ConversationModel;
import com.velrizo.models.FeedModel;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import com.velrizo.base.thirdparty.alibaba.ShadowNumericAddresses;

/** Jobs E1-E9 and D10 in the discussion tab of the detail screen, two accounts on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericAddresses.class)
public class FeedJobsTest {

    private static FeedFragmentViewModel feed(DetailActivity a) {
        FeedFragmentViewModel vm = a.ensureAppInitialized().getFeedViewModel();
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
        Reply conv = new Reply();
        FeedManager.fetchConversation(f.event.uid, f.event.originalTime, conv);
        Reply page = new Reply();
        FeedManager.fetchFollowingFeeds(new ConversationModel(conv.await()), null, page);
        return page.await().getJSONArray("feeds");
    }

    private static Fixture discussion(String title) throws Exception {
        // Uploads go to the object-storage bucket named by the app's "source" setting.
        System.setProperty("velrizo." + com.velrizo.Configuration.KEY_SOURCE, "velrizo");
        Fixture f = Fixture.invitation(title);
        f.accept();
        return f;
    }

    @Test
    public void e1_e2_postShowsInTheOtherAccountsDiscussion() throws Exception {
        Fixture f = discussion("Design review");
        FeedFragmentViewModel guestFeed = feed(f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT));
        guestFeed.sendText("See you at ten");
        TestServer.await(() -> item(guestFeed, "See you at ten") != null
                && item(guestFeed, "See you at ten").getSendState() == SendState.SUCCESS);

        f.login(f.owner);
        DetailActivity owner = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT);
        FeedFragmentViewModel ownerFeed = feed(owner);
        TestServer.await(() -> item(ownerFeed, "See you at ten") != null);
    }

    @Test
    public void e2_failedPostIsResent() throws Exception {
        Fixture f = discussion("Sprint");
        FeedFragmentViewModel vm = feed(f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT));
        TestServer.pointAtClosedPort();
        vm.sendText("offline note");
        TestServer.await(() -> item(vm, "offline note") != null && item(vm, "offline note").getSendState() == SendState.FAILED);
        TestServer.start();
        IFeedItemViewModel failed = item(vm, "offline note");
        vm.onMoreClicked(failed.getModel(), failed);
        TestServer.await(() -> item(vm, "offline note").getSendState() == SendState.SUCCESS);
        assertEquals(1, serverFeeds(f).length());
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

    @Test
    public void e3_voicePostIsUploadedAndPublished() throws Exception {
        Fixture f = discussion("Choir");
        FeedFragmentViewModel vm = feed(f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT));
        java.io.File mp3 = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "note.mp3");
        java.nio.file.Files.write(mp3.toPath(), new byte[]{(byte) 0xFF, (byte) 0xFB, 0x10, 0});
        vm.sendVoice(mp3.getAbsolutePath(), 3);
        TestServer.await(() -> lastSent(vm) != null && lastSent(vm).getType() == 3);
        assertTrue(serverFeeds(f).getJSONObject(0).optString("data").contains("/"));
    }

    @Test
    public void e4_photoPostIsUploadedAndPublished() throws Exception {
        Fixture f = discussion("Gallery");
        FeedFragmentViewModel vm = feed(f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT));
        java.io.File png = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        vm.onActivityResult(FeedFragmentViewModel.RequestCode.GALLERY_REQUEST, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(png)));
        TestServer.await(() -> lastSent(vm) != null && lastSent(vm).getImageData() != null);
        assertEquals(1, serverFeeds(f).length());
    }

    @Test
    public void e5_likeAndUnlike() throws Exception {
        Fixture f = discussion("Hackathon");
        FeedFragmentViewModel vm = feed(f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT));
        vm.sendText("like me");
        TestServer.await(() -> item(vm, "like me") != null && item(vm, "like me").getSendState() == SendState.SUCCESS);
        TextFeedItemViewModel it = (TextFeedItemViewModel) item(vm, "like me");
        vm.onLoveToggled(it.getModel(), it.getBottomBarViewModel());
        TestServer.await(() -> it.getModel().isLiked());
        assertEquals(1, serverFeeds(f).getJSONObject(0).optInt("likes"));
        vm.onLoveToggled(it.getModel(), it.getBottomBarViewModel());
        TestServer.await(() -> !it.getModel().isLiked());
    }

    /** A tip goes to WeChat Pay, whose stand-in never pays by itself: no reward is recorded. */
    @Test
    public void e6_tipIsNeverPaidByItself() throws Exception {
        Fixture f = discussion("Charity run");
        FeedFragmentViewModel vm = feed(f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT));
        vm.sendText("thanks all");
        TestServer.await(() -> item(vm, "thanks all") != null && item(vm, "thanks all").getSendState() == SendState.SUCCESS);
        vm.onCommentClicked(item(vm, "thanks all").getModel());
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(0, serverFeeds(f).getJSONObject(0).optInt("rewards"));
    }

    @Test
    public void e7_repostOpensTheShareChoices() throws Exception {
        Fixture f = discussion("Book club");
        FeedFragmentViewModel vm = feed(f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT));
        vm.sendText("chapter one");
        TestServer.await(() -> item(vm, "chapter one") != null);
        vm.onRepostClicked(item(vm, "chapter one").getModel());
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void e8_copyATextPost() throws Exception {
        Fixture f = discussion("Recipes");
        FeedFragmentViewModel vm = feed(f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT));
        vm.sendText("two eggs");
        TestServer.await(() -> item(vm, "two eggs") != null);
        ((TextFeedItemViewModel) item(vm, "two eggs")).showCopyMenu("two eggs");
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("two eggs", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void e9_fileAttachmentIsDownloadedAndOpened() throws Exception {
        Fixture f = discussion("Contracts");
        DetailActivity a = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT);
        Reply upload = new Reply();
        com.velrizo.http.ApiClient.post("/upload?name=terms.txt", com.velrizo.http.ApiClient.params("content", "hello"), upload);
        String url = upload.await().getString("url");
        FilePreviewActivity.open(a, "terms.txt", url);
        FilePreviewActivity preview = (FilePreviewActivity) Fixture.open(shadowOf(a).getNextStartedActivity());
        TestServer.await(() -> Fixture.find(preview.getWindow().getDecorView(), "用其他应用打开") != null);
        Fixture.click(preview.getWindow().getDecorView(), "用其他应用打开");
        Intent view = shadowOf(preview).getNextStartedActivity();
        assertTrue(Intent.ACTION_VIEW.equals(view.getAction()) || Intent.ACTION_CHOOSER.equals(view.getAction()));
    }

    /** D10: minutes written in the summary screen are published as a summary feed of the event. */
    @Test
    public void d10_meetingMinutesArePublished() throws Exception {
        Fixture f = discussion("Quarterly");
        f.login(f.owner);
        DetailActivity a = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT);
        FeedFragmentViewModel vm = feed(a);
        vm.openSummary();
        SummaryActivity s = (SummaryActivity) Fixture.open(shadowOf(a).getNextStartedActivity());
        SummaryActivityViewModel svm = org.robolectric.util.ReflectionHelpers.getField(s, "viewModel");
        svm.getTitleItem().setContent("Q3 minutes");
        svm.getFirstDetail().updateContent("ship it");
        vm.onSaved(svm);
        TestServer.await(() -> {
            try {
                JSONArray feeds = serverFeeds(f);
                return feeds.length() == 1 && feeds.getJSONObject(0).optString("data").contains("Q3 minutes");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
