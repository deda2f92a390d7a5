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
import com.velrizo.setting.activity.SettingsActivity;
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

/** Jobs I1 and I4-I7: find, add and list friends, scan and show QR codes. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    @Test
    public void i1_i4_i5_friendFoundAddedAcceptedAndListed() {
        Fixture f = new Fixture();
        JSONObject a = f.register("Amy");
        JSONObject b = f.register("Ben");
        f.login(a);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsJobsTest.tap(settings.getWindow().getDecorView(), "添加联系人");
        AddFriendActivity add = (AddFriendActivity) Fixture.open(shadowOf(settings).getNextStartedActivity());
        EditText input = add.findViewById(R.id.et_search_friend_input);
        input.setText(b.optJSONObject("user").optString("username"));
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.await(() -> shadowOf(add).peekNextStartedActivity() != null);
        PersonalProfileActivity profile = (PersonalProfileActivity) Fixture.open(shadowOf(add).getNextStartedActivity());
        assertTrue(Fixture.showsText(profile.getWindow().getDecorView(), "Ben"));
        profile.findViewById(R.id.tv_bottom_button).performClick();
        TestServer.await(() -> !f.server.messagesFor(Fixture.id(b)).isEmpty());

        f.login(b);
        Reply accept = new Reply();
        ContactRequest.acceptFriend(Fixture.id(a), accept);
        accept.await();
        f.login(a);
        assertTrue(ContactManager.isFriend(Fixture.id(b)));
        FriendsListActivity list = Robolectric.buildActivity(FriendsListActivity.class).setup().get();
        TestServer.await(() -> Fixture.showsText(list.getWindow().getDecorView(), "Ben"));
    }

    @Test
    public void i6_i7_myQrCodeScannedOpensMyProfile() throws Exception {
        Fixture f = new Fixture();
        JSONObject a = f.register("Cat");
        JSONObject b = f.register("Don");
        f.login(a);
        MyQrCodeActivity mine = Robolectric.buildActivity(MyQrCodeActivity.class).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.iv_myqrcode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals("com.velrizo.key:" + Fixture.id(a), text);

        f.login(b);
        ((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_VIBRATE);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
        Point size = scan.ensureAppInitialized().getCameraResolution();
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        int side = Math.min(size.x, size.y) - 20;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int c = qr.getPixel(x * qr.getWidth() / side, y * qr.getHeight() / side);
                frame[(y + 10) * size.x + x + 10] = (byte) ((c & 0xFF) < 128 ? 0 : 0xFF);
            }
        }
        Camera camera = scan.ensureAppInitialized().getCamera();
        shadowOf(camera).invokePreviewCallback(frame);
        TestServer.await(() -> shadowOf(scan).peekNextStartedActivity() != null);
        PersonalProfileActivity profile = (PersonalProfileActivity) Fixture.open(shadowOf(scan).getNextStartedActivity());
        assertTrue(Fixture.showsText(profile.getWindow().getDecorView(), "Cat"));
    }

    @Test
    public void i6_otherTextGoesToScanResult() {
        ((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_VIBRATE);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        scan.handleScanText("hello");
        assertEquals("hello", shadowOf(scan).getNextStartedActivity().getStringExtra(CaptureActivity.SCAN_RESULT_EXTRA));
    }

    @Test
    public void i6_scanIconOnAddFriendOpensScanner() {
        Fixture f = new Fixture();
        f.login(f.register("Eli"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsJobsTest.tap(settings.getWindow().getDecorView(), "添加联系人");
        AddFriendActivity add = (AddFriendActivity) Fixture.open(shadowOf(settings).getNextStartedActivity());
        SettingsJobsTest.rightIconClick(add);
        assertEquals(CaptureActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void i2_wechatInviteSaysWechatIsNotInstalled() {
        Fixture f = new Fixture();
        f.login(f.register("Gil"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsJobsTest.tap(settings.getWindow().getDecorView(), "添加联系人");
        AddFriendActivity add = (AddFriendActivity) Fixture.open(shadowOf(settings).getNextStartedActivity());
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
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                c.addRow(new Object[]{"+86 139-1234-5678"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            c.addRow(new Object[]{"1", "Zoe"});
            return c;
        }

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
    public void i3_phoneContactsListedInTheFragment() {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        Fixture f = new Fixture();
        f.login(f.register("Fox"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsJobsTest.tap(settings.getWindow().getDecorView(), "添加联系人");
        AddFriendActivity add = (AddFriendActivity) Fixture.open(shadowOf(settings).getNextStartedActivity());
        SettingsJobsTest.tap(add.getWindow().getDecorView(), add.getString(R.string.add_friend_from_contact));
        TestServer.await(() -> Fixture.showsText(add.getWindow().getDecorView(), "Zoe"));
    }
}
