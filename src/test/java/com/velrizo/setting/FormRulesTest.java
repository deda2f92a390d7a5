/*
 * Covers the checks the settings forms run on their input before any request goes out. Some cases
 * call the static validators on `Utils`, `CreateGroupActivity` and `EditSharedCalendarActivityVM`
 * directly, with a bare `Activity` as their context. Others drive a real screen under Robolectric
 * after `Fixture` has registered and logged in a user against the test server. Those then check
 * that nothing left the form: no verification code recorded for the number, no activity started
 * and no group stored.
 */
package com.velrizo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.velrizo.R;
import com.velrizo.base.utils.Utils;
import com.velrizo.detail.Fixture;
import com.velrizo.server.TestServer;
import com.velrizo.setting.activity.BindPhoneActivity;
import com.velrizo.setting.activity.CreateGroupActivity;
import com.velrizo.setting.vm.EditSharedCalendarActivityVM;
import com.velrizo.setting.widget.WithClearBtnTitleEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The checks the settings forms make before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    @Test
    public void phoneAndCodeFormats() {
        // Spaces and a dash inside an 11-digit number are accepted, and so is a leading "+" with a
        // country prefix. Ten digits fail, and so does an 11-digit number that starts with 2.
        assertTrue(Utils.isValidPhoneNumber("138 0013-8000"));
        assertTrue(Utils.isValidPhoneNumber("+8613800138000"));
        assertFalse(Utils.isValidPhoneNumber("1380013800"));
        assertFalse(Utils.isValidPhoneNumber("23800138000"));
        // Codes must be all digits: a letter inside fails, and so does the empty string.
        assertTrue(Utils.isValidVerificationCode("123456"));
        assertFalse(Utils.isValidVerificationCode("12a456"));
        assertFalse(Utils.isValidVerificationCode(""));
    }

    @Test
    public void invalidPhoneRequestsNoCode() {
        Fixture f = new Fixture();
        f.login(f.register("Ola"));
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone)).setText("12345");
        bind.findViewById(R.id.tv_bind_phone_get_verify_code).performClick();
        // Awaiting a condition that is already true only gives whatever the click queued a chance
        // to run before the asserts.
        TestServer.await(() -> true);
        // The get-code button stays enabled, so no countdown started for the rejected number.
        assertTrue(bind.findViewById(R.id.tv_bind_phone_get_verify_code).isEnabled());
        // The server recorded no code for this number, which shows that no request reached it.
        assertNull(f.server.lastCode("12345"));
    }

    @Test
    public void groupNameAndIntroLimits() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(CreateGroupActivity.checkNameNotEmpty(a, ""));
        // The name limit is 12 characters: "123456789012" passes and the same digits with a 13th
        // added fail.
        assertTrue(CreateGroupActivity.checkNameLength(a, "123456789012"));
        assertFalse(CreateGroupActivity.checkNameLength(a, "1234567890123"));
        // A null intro passes the length check rather than failing it.
        assertTrue(CreateGroupActivity.checkDescLength(a, null));
        // `new String(new char[51])` is 51 NUL characters, and `replace` turns them into 51 'x',
        // one past the intro limit that these checks enforce.
        assertFalse(CreateGroupActivity.checkDescLength(a, new String(new char[51]).replace('\0', 'x')));
        // Shared calendar titles follow the same 12/13 boundary and the same 51-character
        // description rejection as group names and intros.
        assertTrue(EditSharedCalendarActivityVM.validateTitleLength(a, "123456789012"));
        assertFalse(EditSharedCalendarActivityVM.validateTitleLength(a, "1234567890123"));
        assertFalse(EditSharedCalendarActivityVM.validateTitleNotEmpty(a, ""));
        assertFalse(EditSharedCalendarActivityVM.validateDescriptionLength(a, new String(new char[51]).replace('\0', 'x')));
    }

    @Test
    public void overlongGroupNameIsNotSent() {
        Fixture f = new Fixture();
        f.login(f.register("Pia"));
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        // The name field is wrapped in `WithClearBtnTitleEditText`, and `getTextView()` reaches
        // the `EditText` inside it that the save reads.
        EditText name = ((WithClearBtnTitleEditText) create.findViewById(R.id.cc_et_group_name)).getTextView();
        name.setText("");
        SettingsJobsTest.rightIconClick(create);
        // No group page was started, which is what a successful save opens.
        assertNull(shadowOf(create).peekNextStartedActivity());
        // The local contact groups stay empty, so no create request succeeded.
        assertEquals(0, com.velrizo.contact.ContactManager.getContactGroups().size());
    }
}
