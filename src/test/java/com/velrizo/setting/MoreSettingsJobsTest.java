/*
 * Drives the account, settings, SMS reminder, password, ring and group-member screens under
 * Robolectric against the test server. Each test registers and logs in a user through `Fixture`,
 * acts on the screens by tapping views or text, and then checks the result in `AccountManager`'s
 * stored values, on the server or on a screen opened afresh. The taps and waits come from
 * `SettingsJobsTest` (`tap`, `until`, `rightIconClick`). Group setup and member counting come from
 * `GroupJobsTest`. Several tests first flip a stored choice to its other value, so the assertion
 * proves that the tap changed something.
 */
package com.velrizo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.enums.EventAddWay;
import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.detail.Fixture;
import com.velrizo.editevent.EditEventActivity;
import com.velrizo.editevent.EditEventViewModel;
import com.velrizo.http.ApiClient;
import com.velrizo.message.MessageJobsTest;
import com.velrizo.models.ContactEntity;
import com.velrizo.server.TestServer;
import com.velrizo.setting.activity.AccountActivity;
import com.velrizo.setting.activity.PictureBrowseActivity;
import com.velrizo.setting.activity.SettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

/** The avatar, the way to add, SMS reminders, the password, the ring, and a member's removal from a group, through the screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsJobsTest {
    /**
     * Application context used for string resources and for reading and writing `AccountManager`'s
     * stored account values.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void avatarMenuShowsTheStoredAvatarFullScreen() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Kim"));
        // An 8×8 PNG written into the app's files directory, so the crop result below points at a
        // file that can be read and uploaded.
        java.io.File png = new java.io.File(context.getFilesDir(), "k3.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        AccountActivity upload = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Hands the page a successful uCrop result directly, with the file's URI under
        // `EXTRA_OUTPUT_URI`, so neither the picker nor the crop screen has to run.
        upload.onActivityResult(com.yalantis.ucrop.UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI, android.net.Uri.fromFile(png)));
        // Saving uploads the avatar, and the page finishes once that is done; the wait polls for
        // it.
        SettingsJobsTest.rightIconClick(upload);
        SettingsJobsTest.until(upload::isFinishing);
        // A new account page is built so that the avatar row reads the avatar URL stored by the
        // save.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        SettingsJobsTest.tap(account.getWindow().getDecorView(), "头像");
        // The avatar row opens a menu dialog, and its browse entry is clicked by the resource
        // string rather than by literal text.
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.browse_avatar));
        Intent shown = shadowOf(account).getNextStartedActivity();
        // The browse intent carries exactly the stored avatar URL under
        // `PictureBrowseActivity.EXTRA_URL`.
        assertEquals(AccountManager.getAvatarUrl(context), shown.getStringExtra(PictureBrowseActivity.EXTRA_URL));
        Activity browse = Fixture.open(shown);
        assertTrue(browse instanceof PictureBrowseActivity);
        // The image loads asynchronously, so the wait ends only when the viewer's `ImageView` has
        // a drawable.
        SettingsJobsTest.until(() -> ((ImageView) browse.findViewById(R.id.setting_pic_viewer)).getDrawable() != null);
    }

    /** A picture the crop screen cannot read comes back as its error; the account page stays. */
    @Test
    public void cropErrorLeavesTheAccountPage() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Ida"));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // `RESULT_ERROR` with an exception under `EXTRA_ERROR` is how uCrop reports a failed crop.
        // The page must take that without finishing.
        account.onActivityResult(com.yalantis.ucrop.UCrop.REQUEST_CROP, com.yalantis.ucrop.UCrop.RESULT_ERROR,
                new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_ERROR, new java.io.FileNotFoundException("k3.png")));
        assertFalse(account.isFinishing());
    }

    @Test
    public void addWayChosenInSettingsPicksTheEditor() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Lou"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Choosing the opposite of the current way guarantees the choice changes: with
        // `DETAIL_ADD` stored the test picks "智能版", otherwise "完整版".
        boolean full = AccountManager.getDefaultEventAddWay(context) == EventAddWay.DETAIL_ADD;
        String pick = full ? "智能版" : "完整版";
        SettingsJobsTest.tap(settings.getWindow().getDecorView(), context.getString(R.string.event_add_way));
        android.view.View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Fixture.click(d, pick);
        Fixture.click(d, context.getString(R.string.sure));
        // The stored way has flipped, so `DETAIL_ADD` now holds exactly when it did not hold
        // before.
        assertEquals(!full, AccountManager.getDefaultEventAddWay(context) == EventAddWay.DETAIL_ADD);
        assertTrue(Fixture.showsText(settings.getWindow().getDecorView(), pick));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The start time is passed in seconds, for example 1700000000123 ms becomes 1700000000.
        EditEventActivity.startAddEvent(host, System.currentTimeMillis() / 1000, null);
        EditEventActivity editor = (EditEventActivity) Fixture.open(shadowOf(host).getNextStartedActivity());
        // The editor's view model is read from its private `viewModel` field through reflection,
        // to see which mode the new way opened.
        EditEventViewModel vm = ReflectionHelpers.getField(editor, "viewModel");
        // The editor opens in edit mode exactly when the way now stored is the full (`DETAIL_ADD`)
        // one.
        assertEquals(!full, vm.isEditModeActive());
    }

    /** The group page's "−" cell opens the delete page; the member picked and 删除 confirmed, the server drops them. */
    @Test
    public void memberRemovedFromGroupIsGoneOnServer() throws Exception {
        Fixture f = new Fixture();
        JSONObject other = f.register("Max");
        JSONObject me = f.register("Ned");
        ContactsJobsTest.beFriends(f, other, me);
        f.login(me);
        // The group is created by the logged-in user, and the invited friend joins it, so the
        // server counts two members.
        MemberInfoActivity info = GroupJobsTest.createGroup("Rowers");
        long serverId = GroupJobsTest.localGroup("Rowers").getServerId();
        GroupJobsTest.invite(info, serverId, "Max");
        TestServer.await(() -> GroupJobsTest.members(serverId) == 2);

        // The local group must have a second member before the grid shows its "−" cell, which is
        // index 1 among the visible sign cells.
        MessageJobsTest.until(() -> GroupJobsTest.localGroup("Rowers").getMember(1) != null);
        Fixture.tap(GroupJobsTest.sign(info, 1));
        // The delete page is started for a result, so it is opened from the intent that
        // `getNextStartedActivityForResult` recorded.
        Activity delete = Fixture.open(shadowOf(info).getNextStartedActivityForResult().intent);
        MessageJobsTest.waitFor(delete, "Max");
        Fixture.click(delete.getWindow().getDecorView(), "Max");
        // The first tap hits the page's 删除 action. The second hits the same word in the
        // confirmation dialog it raises.
        SettingsJobsTest.tap(delete.getWindow().getDecorView(), "删除");
        SettingsJobsTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        SettingsJobsTest.until(delete::isFinishing);
        // Only the owner is left after the removal.
        assertEquals(1, GroupJobsTest.members(serverId));
        JSONObject left = GroupJobsTest.serverGroup(serverId).optJSONArray("members").optJSONObject(0);
        // The remaining member's id is read from "user_id", falling back to "id", and must not be
        // the removed friend's id.
        assertFalse(left.optLong("user_id", left.optLong("id")) == Fixture.id(other));
    }

    /** The SMS reminder screen opens the free reminders; its switch turned off is stored as the app sends it (1 off) and reads off on reopening. */
    @Test
    public void smsReminderSwitchStoredAsSent() {
        Fixture f = new Fixture();
        f.login(f.register("Sue"));
        Activity sms = openSmsReminders();
        // The first entry of the reminder screen opens the free-reminder panel with the switch.
        SettingsJobsTest.tap(sms.getWindow().getDecorView(), "开启短信提醒");
        android.widget.TextView left = sms.findViewById(R.id.tv_sms_remain_count);
        // Waits until the remaining-count view is shown and reads 1000, which means the setting
        // has loaded.
        SettingsJobsTest.until(() -> left.isShown() && "1000".contentEquals(left.getText()));
        android.support.v7.widget.SwitchCompat on = sms.findViewById(R.id.sc_sms_enable);
        assertTrue(on.isChecked());
        // Tapping the switch turns it from on to off and sends the change.
        Fixture.tap(on);
        // the server's answer, which the app keeps, carries the switch as stored: off
        SettingsJobsTest.until(() -> AccountManager.getBackendReminderSetting(context).getDisableSendTextMessage() == 1);
        // A fresh screen built from the stored setting must show the switch and show it off.
        android.support.v7.widget.SwitchCompat again = openSmsReminders().findViewById(R.id.sc_sms_enable);
        assertTrue(again.isShown());
        assertFalse(again.isChecked());
    }

    /** Opens the SMS reminder screen as the settings do, with the stored setting. */
    private Activity openSmsReminders() {
        // The view model gets the stored reminder setting through `applyResponse` before the
        // screen starts, so each opening reflects what the previous step stored.
        com.velrizo.setting.vm.SMSReminderSettingActivityVM vm = new com.velrizo.setting.vm.SMSReminderSettingActivityVM();
        vm.applyResponse(AccountManager.getBackendReminderSetting(context));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.velrizo.setting.activity.SMSReminderSettingActivity.start(host, vm);
        return Fixture.open(shadowOf(host).getNextStartedActivity());
    }

    /** The current and new passwords typed and 确定 tapped; the new password logs in. */
    @Test
    public void passwordChangedLogsIn() {
        Fixture f = new Fixture();
        JSONObject pam = f.register("Pam");
        f.login(pam);
        // The password is first changed from "pw", the registration password, to "secret1" through
        // the request layer, so the screen's current-password field has a known value.
        TestServer.Reply longer = new TestServer.Reply();
        com.velrizo.account.UserRequest.changePassword("pw", "secret1", longer);
        longer.await();
        Activity change = Robolectric.buildActivity(com.velrizo.setting.activity.ChangePasswordActivity.class).setup().get();
        ((android.widget.EditText) change.findViewById(R.id.setting_et_current_password)).setText("secret1");
        ((android.widget.EditText) change.findViewById(R.id.setting_et_new_password)).setText("secret2");
        ((android.widget.EditText) change.findViewById(R.id.setting_et_confirm_new_password)).setText("secret2");
        // 确定 sends the change; the screen finishing marks success.
        SettingsJobsTest.tap(change.getWindow().getDecorView(), "确定");
        SettingsJobsTest.until(change::isFinishing);
        TestServer.Reply login = new TestServer.Reply();
        // Logging in with the username and "secret2" must return the same user id that
        // registration gave, which proves the new password took effect.
        AccountManager.login(pam.optJSONObject("user").optString("username"), "secret2", login);
        assertEquals(Fixture.id(pam), login.await().optJSONObject("user").optLong("id"));
    }

    /** The ring tapped is kept and checked when the screen opens again. */
    @Test
    public void ringChosenIsKept() {
        Fixture f = new Fixture();
        f.login(f.register("Rui"));
        String forest = context.getString(R.string.forest_ring_title);
        Activity ring = Robolectric.buildActivity(com.velrizo.setting.activity.SettingRingActivity.class).setup().get();
        // Tapping the row stores the ring, and `getCheckedRingTitle` reads that stored title back.
        SettingsJobsTest.tap(ring.getWindow().getDecorView(), forest);
        assertEquals(forest, com.velrizo.setting.activity.SettingRingActivity.getCheckedRingTitle());
        Activity again = Robolectric.buildActivity(com.velrizo.setting.activity.SettingRingActivity.class).setup().get();
        android.view.ViewGroup rows = again.findViewById(R.id.recycler_view_setting_ring);
        // On a new screen the check mark sits on the second row (the forest ring) and not on the
        // first.
        assertFalse(rows.getChildAt(0).findViewById(R.id.ring_item_img_is_checked).isShown());
        assertTrue(rows.getChildAt(1).findViewById(R.id.ring_item_img_is_checked).isShown());
    }

    /** Back on the ring screen with WeChat bound, following turns the card; bind stays off on the paste face. */
    @Test
    public void bindButtonStaysOffAfterFollow() {
        Fixture f = new Fixture();
        f.login(f.register("Ren"));
        org.robolectric.android.controller.ActivityController<com.velrizo.setting.activity.SettingRingActivity> ring =
                Robolectric.buildActivity(com.velrizo.setting.activity.SettingRingActivity.class).setup();
        // This view opens the dialog whose follow and bind buttons are checked below.
        Fixture.tap(ring.get().findViewById(R.id.view_start_dialog));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Pausing, storing a WeChat nickname and resuming mimics leaving for WeChat and returning
        // with an account bound, which is what the resumed screen reacts to.
        ring.pause();
        AccountManager.setWechatUserNickname(context, "RenWx");
        ring.resume();
        android.view.View follow = dialog.findViewById(R.id.button_dialog_follow);
        // With WeChat bound, the follow button is enabled.
        assertTrue(follow.isEnabled());
        Fixture.tap(follow);
        // After the follow, the bind button stays disabled.
        assertFalse(dialog.findViewById(R.id.button_dialog_bind).isEnabled());
    }
}
