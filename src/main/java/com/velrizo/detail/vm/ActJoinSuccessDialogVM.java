/*
 * Holds the data for the dialog shown after joining an activity: a follow-organizer prompt and a
 * list of share options. The Factory decides the prompt. With no account, or one already followed,
 * it shows the already-followed text and disables toggling with a null flag and id -1. Otherwise
 * the flag starts true and the id is the account's id. toggleFollow sends a follow or unfollow
 * request from the current flag, with no callback.
 */
package com.velrizo.detail.vm;

import com.velrizo.activity.ActManager;
import com.velrizo.detail.vm.share.ShareWaysHorizontalListViewModel;
import com.velrizo.detail.vm.shareadapter.EventShareFactory;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.OfficialAccount;

public class ActJoinSuccessDialogVM {

    /**
     * Null means there is nothing to toggle; true or false is the follow choice to send.
     */
    private Boolean followed;
    private String message;
    private long activityId;
    private ShareWaysHorizontalListViewModel shareViewModel;


    public ActJoinSuccessDialogVM(Boolean followed, String message, long activityId, ShareWaysHorizontalListViewModel shareViewModel) {
        this.followed = followed;
        this.message = message;
        this.activityId = activityId;
        this.shareViewModel = shareViewModel;
    }

    public Boolean getFollowed() {
        return followed;
    }

    public void setFollowed(Boolean followed) {
        this.followed = followed;
    }

    public String getMessage() {
        return message;
    }

    public ShareWaysHorizontalListViewModel getShareViewModel() {
        return shareViewModel;
    }

    public void toggleFollow() {

        // Returns without a request for the already-followed case the Factory creates, where the
        // flag is null and the id is -1.
        if (getFollowed() == null || activityId == -1) return;

        if (getFollowed()) {
            // Passes a null callback, so the request's result is not reported back to this dialog.
            ActManager.followAccount(activityId, null);
        } else {
            ActManager.unfollowAccount(activityId, null);
        }
    }

    public static class Factory {

        public static ActJoinSuccessDialogVM create(OfficialAccount account, CalendarEventModel model, CalendarInstance instance) {

            Boolean followed;
            long activityId;
            String message;

            if (account == null || account.isFollowed()) {
                message = "已关注活动主办方";
                followed = null;
                activityId = -1;
            } else {
                message = "关注活动主办方";
                followed = true;
                activityId = account.getAccountId();
            }

            // Share options are built from the event and instance with the last two arguments
            // null.
            ShareWaysHorizontalListViewModel shareViewModel = EventShareFactory.createShareWays(model, instance, null, null);
            return new ActJoinSuccessDialogVM(followed, message, activityId, shareViewModel);
        }

    }

}
