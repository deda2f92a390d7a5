/*
 * UI tests on a fixed 360x640dp xhdpi screen with native graphics, driving the friend features by
 * touch. Small helpers find the visible view with an id, tap a view and open the page it starts,
 * reach the add-friend page from the Messages tab, and make two accounts friends through
 * ContactRequest. Tests switch the logged-in account between steps and wait on the server or on
 * ContactManager. They cover search, add, accept, deletion from either side, the friend list's
 * letter side bar, QR codes shown and scanned, scan results, the WeChat invite and phone contacts.
 * A nested ContentProvider serves a fixed address book for the contacts test.
 */
package com.velrizo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.AppStart;
import com.velrizo.account.AccountManager;
import com.velrizo.main.MainActivity;
import com.velrizo.message.MessageJobsTest;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.velrizo.R;
import com.velrizo.contact.ContactManager;
import com.velrizo.contact.ContactRequest;
import com.velrizo.detail.Fixture;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.setting.activity.AddFriendActivity;
import com.velrizo.setting.activity.FriendsListActivity;
import com.velrizo.setting.activity.MyQrCodeActivity;
import com.velrizo.setting.activity.PersonalProfileActivity;
import com.velrizo.setting.zxing.activity.CaptureActivity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** By touch from the Messages tab: find, add, accept and delete friends, scan and show QR codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsJobsTest {

    /** The shown view with this id (pages hold hidden top bars too). */
    static View shown(View v, int id) {
        // Both conditions are needed because pages hold hidden top bars reusing the same ids. The
        // first shown match in a depth-first, parent-before-children walk is returned.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        // The instanceof check sits in the loop condition, so a leaf view skips the loop and falls
        // through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = shown(((ViewGroup) v).getChildAt(i), id);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Taps the view and opens the page it starts. */
    static Activity tapOpen(Activity from, View v) {
        Fixture.tap(v);
        // peek only observes the recorded start; getNextStartedActivity then consumes it and
        // Fixture.open builds that page.
        MessageJobsTest.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Fixture.open(shadowOf(from).getNextStartedActivity());
    }

    /** The Messages tab's "+" opens the add-friend page. */
    static AddFriendActivity addFriendPage() {
        MainActivity main = MessageJobsTest.messagesTab();
        // The Messages tab's visible right top-bar icon is its "+".
        return (AddFriendActivity) tapOpen(main, shown(main.getWindow().getDecorView(), R.id.v_icon_right_in_top_bar));
    }

    static void beFriends(Fixture f, JSONObject a, JSONObject b) {
        f.login(a);
        // The count is taken first, so the wait below sees a new message rather than one already
        // there.
        int asked = f.server.messagesFor(Fixture.id(b)).size();
        // This reply is not awaited; the wait on Ben's server messages stands in for it.
        ContactRequest.applyFriend(Fixture.id(b), new Reply());
        TestServer.await(() -> f.server.messagesFor(Fixture.id(b)).size() > asked);
        f.login(b);
        Reply accept = new Reply();
        ContactRequest.acceptFriend(Fixture.id(a), accept);
        // Blocks until the accept request's reply arrives, so both sides are friends when
        // beFriends returns.
        accept.await();
    }

    @Test
    public void friendFoundByPhoneIsAskedAndAccepts() throws Exception {
        Fixture f = new Fixture();
        JSONObject a = f.register("Amy");
        JSONObject b = f.register("Ben");
        f.login(a);
        AddFriendActivity add = addFriendPage();
        AppStart.screenshot(add, "add-friend.png");
        EditText input = add.findViewById(R.id.et_search_friend_input);
        input.setText(b.optJSONObject("user").optString("username"));
        // Submitting through the search editor action starts the lookup by username that opens the
        // profile.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MessageJobsTest.until(() -> shadowOf(add).peekNextStartedActivity() != null);
        PersonalProfileActivity profile = (PersonalProfileActivity) Fixture.open(shadowOf(add).getNextStartedActivity());
        AppStart.screenshot(profile, "profile.png");
        Fixture.click(profile.getWindow().getDecorView(), profile.getString(R.string.add_friend));
        TestServer.await(() -> !f.server.messagesFor(Fixture.id(b)).isEmpty());

        // Ben accepts from the Messages tab; Amy's list then holds him
        f.login(b);
        // Opens the entry naming Amy from Ben's Messages tab, which holds the request with its
        // accept button.
        Activity requests = MessageJobsTest.open(MessageJobsTest.messagesTab(), "Amy");
        MessageJobsTest.waitFor(requests, "接受");
        Fixture.click(requests.getWindow().getDecorView(), "接受");
        // ContactManager is checked rather than the server, so this waits for Ben's local contacts
        // to update.
        TestServer.await(() -> ContactManager.isFriend(Fixture.id(a)));
        f.login(a);
        FriendsListActivity list = Robolectric.buildActivity(FriendsListActivity.class).setup().get();
        MessageJobsTest.waitFor(list, "Ben");
        AppStart.screenshot(list, "friends.png");
    }

    @Test
    public void friendDeletedFromTheProfileLeavesTheList() throws Exception {
        Fixture f = new Fixture();
        JSONObject a = f.register("Ada");
        JSONObject b = f.register("Bob");
        beFriends(f, a, b);
        f.login(a);
        // The controller is kept so pause and resume can be driven on this page later.
        org.robolectric.android.controller.ActivityController<FriendsListActivity> page = Robolectric.buildActivity(FriendsListActivity.class).setup();
        FriendsListActivity list = page.get();
        MessageJobsTest.waitFor(list, "Bob");
        Fixture.click(list.getWindow().getDecorView(), "Bob");
        PersonalProfileActivity profile = (PersonalProfileActivity) Fixture.open(shadowOf(list).getNextStartedActivity());
        MessageJobsTest.waitFor(profile, "Bob");
        // The profile's visible right top-bar icon opens a dialog whose "删除" item deletes the
        // friend.
        Fixture.tap(shown(profile.getWindow().getDecorView(), R.id.v_icon_right_in_top_bar));
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        TestServer.await(() -> !ContactManager.isFriend(Fixture.id(b)));
        // back from the profile, the list page resumes
        page.pause().resume();
        MessageJobsTest.until(() -> !Fixture.showsText(list.getWindow().getDecorView(), "Bob"));
        // A further sync must not bring the deleted friend back.
        Fixture.sync();
        assertFalse(ContactManager.isFriend(Fixture.id(b)));
    }

    /** Ada ends the friendship on her own phone; Bob's open friend list drops her with his next sync. */
    @Test
    public void friendDeletedByTheOtherSideLeavesTheirList() throws Exception {
        Fixture f = new Fixture();
        JSONObject a = f.register("Ada");
        JSONObject b = f.register("Bob");
        beFriends(f, a, b);
        f.login(b);
        FriendsListActivity list = Robolectric.buildActivity(FriendsListActivity.class).setup().get();
        MessageJobsTest.waitFor(list, "Ada");
        // Swapping to Ada's token sends the delete as Ada from this same process. Bob's token is
        // restored before his sync.
        AccountManager.setAuthToken(list, a.optString("token"));
        Reply adasPhone = new Reply();
        ContactRequest.deleteFriend(Fixture.id(b), adasPhone);
        adasPhone.await();
        AccountManager.setAuthToken(list, b.optString("token"));
        Fixture.sync();
        MessageJobsTest.until(() -> !Fixture.showsText(list.getWindow().getDecorView(), "Ada"));
        assertFalse(ContactManager.isFriend(Fixture.id(a)));
    }

    /** A friend added while the list is open brings a letter to the side bar, which grows to take it and answers a touch on it. */
    @Test
    public void newFriendsLetterIsTouchableInTheSideBar() throws Exception {
        Fixture f = new Fixture();
        JSONObject a = f.register("Ada");
        JSONObject b = f.register("Bob");
        JSONObject me = f.register("Eve");
        // Only Ada is a friend at first, so the side bar starts with fewer letters and must grow
        // when Bob is added.
        beFriends(f, a, me);
        f.login(me);
        org.robolectric.android.controller.ActivityController<FriendsListActivity> page = Robolectric.buildActivity(FriendsListActivity.class).setup();
        FriendsListActivity list = page.get();
        MessageJobsTest.waitFor(list, "Ada");
        beFriends(f, b, me);
        f.login(me);
        // back from the add-friend page, the list page resumes
        page.pause().resume();
        MessageJobsTest.waitFor(list, "Bob");
        View bar = list.findViewById(R.id.sb_friend_list_sidebar);
        // With the xhdpi qualifier the density is 2.0.
        float dp = list.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // the second letter's row: 22dp of search icon, then 16dp a letter
        float x = at[0] + bar.getWidth() / 2f, y = at[1] + (22 + 16 + 8) * dp;
        long now = android.os.SystemClock.uptimeMillis();
        // Coordinates come from getLocationInWindow, so the event is dispatched from the root
        // view. Only a down event is sent, and the letter hint must already show.
        bar.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        android.widget.TextView hint = list.findViewById(R.id.tv_friend_list_letter);
        assertTrue(hint.isShown());
        assertEquals("B", hint.getText().toString());
    }

    @Test
    public void myQrCodeScannedOpensMyProfile() throws Exception {
        Fixture f = new Fixture();
        JSONObject a = f.register("Cat");
        JSONObject b = f.register("Don");
        f.login(a);
        ((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_VIBRATE);
        AddFriendActivity add = addFriendPage();
        CaptureActivity capture = (CaptureActivity) tapOpen(add, shown(add.getWindow().getDecorView(), R.id.v_icon_right_in_top_bar));
        AppStart.screenshot(capture, "scanner.png");
        // the scanner's hint, its title, shows whole
        assertEquals(0, ((android.widget.TextView) shown(capture.getWindow().getDecorView(), R.id.tv_title_center_in_top_bar)).getLayout().getEllipsisCount(0));
        // The cancel-scan button opens the user's own QR code page instead of only closing the
        // scanner.
        MyQrCodeActivity mine = (MyQrCodeActivity) tapOpen(capture, capture.findViewById(R.id.btn_cancel_scan));
        AppStart.screenshot(mine, "my-qrcode.png");
        Bitmap qr = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.iv_myqrcode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing decodes the bitmap actually shown on the page, so the check covers what a scanner
        // would read.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals("com.velrizo.key:" + Fixture.id(a), text);

        f.login(b);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Called by hand so the camera opens and the preview resolution is known before the frame
        // is built.
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
        Point size = scan.getCameraManager().getCameraResolution();
        // A YUV 4:2:0 frame: a full luminance plane of x*y bytes plus half as many chroma bytes.
        // For 640x480 that is 460800 bytes.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        // A 10-pixel margin is kept on each side. For 640x480 the code is drawn 460 pixels square,
        // starting at 10,10.
        int side = Math.min(size.x, size.y) - 20;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Nearest-neighbour scaling from the bitmap onto side by side pixels. The low byte
                // is thresholded at 128, and only the luminance plane is written, black or white.
                int c = qr.getPixel(x * qr.getWidth() / side, y * qr.getHeight() / side);
                frame[(y + 10) * size.x + x + 10] = (byte) ((c & 0xFF) < 128 ? 0 : 0xFF);
            }
        }
        Camera camera = scan.getCameraManager().getCamera();
        // Delivers the frame as if the camera preview had produced it, which starts decoding.
        shadowOf(camera).invokePreviewCallback(frame);
        TestServer.await(() -> shadowOf(scan).peekNextStartedActivity() != null);
        PersonalProfileActivity profile = (PersonalProfileActivity) Fixture.open(shadowOf(scan).getNextStartedActivity());
        assertTrue(Fixture.showsText(profile.getWindow().getDecorView(), "Cat"));
    }

    @Test
    public void otherTextShowsOnTheScanResultPage() throws Exception {
        ((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_VIBRATE);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Plain text that is not a user code should open the generic result page instead of a
        // profile.
        scan.handleScanText("hello");
        Activity result = Fixture.open(shadowOf(scan).getNextStartedActivity());
        MessageJobsTest.waitFor(result, "hello");
        AppStart.screenshot(result, "scan-result.png");
        Fixture.click(result.getWindow().getDecorView(), result.getString(R.string.back));
        assertTrue(result.isFinishing());
    }

    @Test
    public void wechatInviteSaysWechatIsNotInstalled() {
        Fixture f = new Fixture();
        f.login(f.register("Gil"));
        AddFriendActivity add = addFriendPage();
        SettingsJobsTest.tap(add.getWindow().getDecorView(), add.getString(R.string.invite_friend_from_wechat));
        assertTrue(SettingsJobsTest.dialogShows(add.getString(R.string.weixin_not_install)));
    }

    /** The phone's address book: one person with one mobile number. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Matching by string prefix also covers per-contact URIs built on the phone content
            // URI.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                c.addRow(new Object[]{"+86 139-1234-5678"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            c.addRow(new Object[]{"1", "Zoe"});
            return c;
        }

        /**
         * Types, inserts, deletes and updates are not served: these return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void phoneContactsListedInTheFragment() throws Exception {
        // Registered under the contacts authority, so contacts queries reach this provider and not
        // a real address book.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        Fixture f = new Fixture();
        f.login(f.register("Fox"));
        AddFriendActivity add = addFriendPage();
        SettingsJobsTest.tap(add.getWindow().getDecorView(), add.getString(R.string.add_friend_from_contact));
        MessageJobsTest.waitFor(add, "Zoe");
        AppStart.screenshot(add, "phone-contacts.png");
    }
}
