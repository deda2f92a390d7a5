/*
 * Opens the personal profile page for a contact-group member on click. It packs the member's user
 * id, name and avatar into a PersonalProfileViewModel and hands that to
 * PersonalProfileActivity.launch.
 */
package com.velrizo.attendee.vm;

import android.app.Activity;
import android.view.View;

import com.velrizo.base.fp.Provider;
import com.velrizo.models.ContactGroupMemberModel;
import com.velrizo.setting.activity.PersonalProfileActivity;
import com.velrizo.setting.vm.PersonalProfileViewModel;

public class OnGroupMemberClickListener implements View.OnClickListener {
    final ContactGroupMemberModel member;
    private Provider<Activity> activityProvider;

    public OnGroupMemberClickListener(Provider<Activity> activityProvider, ContactGroupMemberModel member) {
        this.activityProvider = activityProvider;
        this.member = member;
    }

    @Override
    public void onClick(View view) {
        // The Activity comes from the provider at click time, so the listener keeps no Activity
        // reference between clicks.
        openProfile(activityProvider.provide(), member);
    }

    protected static void openProfile(Activity activity, ContactGroupMemberModel member) {
        PersonalProfileActivity.launch(activity, new PersonalProfileViewModel(member.getUserId(), member.getName(), member.getAvatar()));
    }
}
