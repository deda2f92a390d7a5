/*
 * Shows one attendee of a calendar event as a list row, mapping the attendee's status code to a
 * colour resource and a text label. Organizers always get the plain colour and an organizer label,
 * whatever their status. Inactive attendees get the invalid colour for both text colours. A null
 * attendee counts as a non-organizer, has its status treated as -1, and counts as valid.
 */
package com.velrizo.attendee.vm;

import android.view.View;

import com.velrizo.R;
import com.velrizo.attendee.vm.abs.MemberItemViewModel;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.models.CalendarAttendeeModel;

public class EventMemberItemViewModel extends MemberItemViewModel {
    private CalendarAttendeeModel attendeeModel;

    public EventMemberItemViewModel(CalendarAttendeeModel member, boolean isSelectable, View.OnClickListener selectListener) {
        // Status 3 is passed on as the highlight flag. Every row starts unselected.
        super(member.avatar, member.displayName, member.contactInfo, isSelectable, member.status == 3,
                MemberSelectStatus.UnSelect, selectListener);
        attendeeModel = member;
        if (attendeeModel == null) {
            CrashUtils.logExceptionWithMessage("Model为空", new NullPointerException());
        }
    }

    public EventMemberItemViewModel(CalendarAttendeeModel member, boolean isSelectable) {
        this(member, isSelectable, null);
    }

    public EventMemberItemViewModel(CalendarAttendeeModel member, View.OnClickListener selectListener) {
        this(member, false, selectListener);
    }

    public EventMemberItemViewModel(CalendarAttendeeModel member) {
        this(member, false, null);
    }

    /**
     * @return 成员状态对应的颜色ID
     */
    @Override
    public int getItemType() {
        // Example: a non-organizer with status 4 gives attendee_status_invited. Status 2 or 5
        // gives attendee_status_invalid, and any other status, including the -1 used for a null
        // model, keeps the plain colour.
        int colorId = R.color.attendee_status_plain;
        if (!isOrganizer()) {
            int status;
            if (getAttendeeModel() == null)
                status = -1;
            else
                status = getAttendeeModel().status;
            switch (status) {
                case 2:
                    colorId = R.color.attendee_status_invalid;
                    break;
                case 3:
                case 4:
                    colorId = R.color.attendee_status_invited;
                    break;
                case 5:
                    colorId = R.color.attendee_status_invalid;
                    break;
            }
        }
        return colorId;
    }

    @Override
    public String getItemKey() {
        // Status 1 is accepted, 2 refused, 3 and 4 pending, 5 deleted. Any other status, including
        // -1 for a null model, falls to the unknown label.
        String status = "";
        if (isOrganizer())
            status = "发起人";
        else {
            int s;
            if (getAttendeeModel() == null)
                s = -1;
            else
                s = getAttendeeModel().status;
            switch (s) {
                case 1:
                    status = "已接受";
                    break;
                case 2:
                    status = "已拒绝";
                    break;
                case 3:
                case 4:
                    status = "等待接受";
                    break;
                case 5:
                    status = "已删除";
                    break;
                default:
                    status = "未知";
                    break;
            }
        }
        return status;
    }

    @Override
    public int[] getTextColors() {
        // Active attendees get the valid text colour with the plain secondary colour. Inactive
        // ones get the invalid colour for both.
        return isValidAttendee() ?
                new int[]{R.color.text_valid, R.color.attendee_status_plain} :
                new int[]{R.color.attendee_status_invalid, R.color.attendee_status_invalid};
    }

    private boolean isOrganizer() {
        return getAttendeeModel() == null ? false : getAttendeeModel().isOrganizer();
    }

    private boolean isValidAttendee() {
        return getAttendeeModel() == null ? true : getAttendeeModel().isActive();
    }

    public CalendarAttendeeModel getAttendeeModel() {
        return attendeeModel;
    }
}
