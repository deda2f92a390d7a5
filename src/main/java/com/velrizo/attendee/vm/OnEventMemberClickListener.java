/*
 * Opens the profile page of an event attendee when a member view is clicked. It passes along the
 * attendee's uid, original time, display name and avatar, plus a flag for whether this attendee is
 * the current user.
 */
package com.velrizo.attendee.vm;

import android.app.Activity;
import android.view.View;

import com.velrizo.account.AccountManager;
import com.velrizo.base.fp.Provider;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.setting.activity.PersonalProfileActivity;

public class OnEventMemberClickListener implements View.OnClickListener {
    final CalendarAttendeeModel attendee;
    final boolean isCurrentUser;
    /**
     * The Activity is fetched from this provider on each click rather than stored, so the launch
     * uses whatever Activity the provider returns at that moment.
     */
    private Provider<Activity> activityProvider;

    public OnEventMemberClickListener(Provider<Activity> activityProvider, boolean isCurrentUser, CalendarAttendeeModel attendee) {
        this.activityProvider = activityProvider;
        this.isCurrentUser = isCurrentUser;
        this.attendee = attendee;
    }

    @Override
    public void onClick(View view) {
        openProfile(activityProvider.provide(), isCurrentUser, attendee);
    }

    protected static void openProfile(Activity activity, boolean isCurrentUser, CalendarAttendeeModel attendee) {
        if(attendee.attendeeId == -1) {
            //没有用户id，则用自己的
            PersonalProfileActivity.launchWithFields(activity, isCurrentUser, AccountManager.getUserId(activity)
                    , attendee.uid, attendee.originalTime, attendee.displayName, attendee.avatar);
        } else {
            // Any id other than -1, including 0, is passed to the profile page unchanged.
            PersonalProfileActivity.launchWithFields(activity, isCurrentUser, attendee.attendeeId
                    , attendee.uid, attendee.originalTime, attendee.displayName, attendee.avatar);
        }
    }
}
