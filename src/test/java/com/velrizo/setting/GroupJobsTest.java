package com.velrizo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.velrizo.R;
import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.contact.ContactManager;
import com.velrizo.detail.Fixture;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.setting.activity.CreateGroupActivity;
import com.velrizo.setting.vm.MyContactGroupActivityVM;
import com.velrizo.setting.widget.WithClearBtnTitleEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collection;
import java.util.Collections;

/** Jobs I8-I11: groups created, listed, renamed and joined, stored on the server. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    static JSONObject serverGroup(long serverId) {
        Reply r = new Reply();
        ContactManager.getContactGroupRequest(serverId, r);
        return r.await();
    }

    static MemberInfoActivity createGroup(String name) {
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((WithClearBtnTitleEditText) create.findViewById(R.id.cc_et_group_name)).getTextView().setText(name);
        ((EditText) create.findViewById(R.id.et_group_desc)).setText("weekly");
        SettingsJobsTest.rightIconClick(create);
        TestServer.await(() -> shadowOf(create).peekNextStartedActivity() != null);
        return (MemberInfoActivity) Fixture.open(shadowOf(create).getNextStartedActivity());
    }

    static ContactGroupModel localGroup(String name) {
        for (ContactGroupModel g : ContactManager.getContactGroups()) {
            if (name.equals(g.getName())) {
                return g;
            }
        }
        return null;
    }

    @Test
    public void i9_i8_groupCreatedIsStoredAndListed() {
        Fixture f = new Fixture();
        f.login(f.register("Gil"));
        createGroup("Hikers");
        ContactGroupModel g = localGroup("Hikers");
        assertEquals("Hikers", serverGroup(g.getServerId()).optString("name"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseListActivity.startActivity2(host, MyContactGroupActivityVM.create());
        Activity list = Fixture.open(shadowOf(host).getNextStartedActivity());
        TestServer.await(() -> Fixture.showsText(list.getWindow().getDecorView(), "Hikers"));
    }

    @Test
    public void i10_i11_groupRenamedAndMemberAdded() {
        Fixture f = new Fixture();
        JSONObject other = f.register("Hal");
        f.login(f.register("Ida"));
        MemberInfoActivity info = createGroup("Choir");
        long serverId = localGroup("Choir").getServerId();

        TestServer.await(() -> info.titleEditText != null);
        info.titleEditText.getTextView().setText("Choir 2");
        ReflectionHelpers.callInstanceMethod(info.ensureAppInitialized(), "saveGroupInfo");
        TestServer.await(() -> "Choir 2".equals(serverGroup(serverId).optString("name")));

        ContactEntity hal = new ContactEntity();
        hal.setServerId(Fixture.id(other));
        ReflectionHelpers.callInstanceMethod(info.ensureAppInitialized(), "addMembers",
                ClassParameter.from(Collection.class, Collections.singletonList(hal)));
        TestServer.await(() -> serverGroup(serverId).optJSONArray("members").length() == 2);
        JSONArray members = serverGroup(serverId).optJSONArray("members");
        boolean found = false;
        for (int i = 0; i < members.length(); i++) {
            found |= members.optJSONObject(i).optLong("user_id", members.optJSONObject(i).optLong("id")) == Fixture.id(other);
        }
        assertTrue(found);
    }

    @Test
    public void i12_inviteCardShowsTheGroupQrCode() {
        Fixture f = new Fixture();
        f.login(f.register("Jay"));
        MemberInfoActivity info = createGroup("Runners");
        Object vm = info.ensureAppInitialized();
        SettingsJobsTest.until(() -> ReflectionHelpers.getField(vm, "qrCodeUrl") != null);
        assertTrue(ReflectionHelpers.<String>getField(vm, "qrCodeUrl").contains("/qrcode?text="));
        ReflectionHelpers.callInstanceMethod(vm, "onAddMemberClicked");
        SettingsJobsTest.until(() -> SettingsJobsTest.dialogShows("Runners"));
    }
}
