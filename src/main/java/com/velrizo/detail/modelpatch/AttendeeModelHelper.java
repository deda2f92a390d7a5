/*
 * Static helpers for attendee lists. sortAttendees sorts in place by the attendees' natural order.
 * Two filters each copy matching entries into a new list. ensureAttendees guarantees a non-empty
 * list by substituting the signed-in account. Only sortAttendees modifies the list it receives.
 */
package com.velrizo.detail.modelpatch;

import com.velrizo.account.AccountManager;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttendeeModelHelper {

    public static void sortAttendees(List<CalendarAttendeeModel> attendees) {
        Collections.sort(attendees);
    }

    public static List<CalendarAttendeeModel> filterIncluded(List<CalendarAttendeeModel> models) {
        List<CalendarAttendeeModel> included = new ArrayList<>();
        for (CalendarAttendeeModel model : models) {
            // Keeps only attendees whose isActive() is true, in input order.
            if (model.isActive()) {
                included.add(model);
            }
        }
        return included;
    }

    public static List<CalendarAttendeeModel> filterExcluded(List<CalendarAttendeeModel> models) {
        List<CalendarAttendeeModel> excluded = new ArrayList<>();
        for (CalendarAttendeeModel model : models) {
            // Keeps every attendee who is not the organizer, so the organizer is the one dropped;
            // order is preserved.
            if (!model.isOrganizer()) {
                excluded.add(model);
            }
        }
        return excluded;
    }

    /**
     * Always returns a new list, never the one passed in. A null or empty input yields one
     * synthesized attendee; otherwise it is a shallow copy of all given attendees in the same
     * order.
     */
    public static List<CalendarAttendeeModel> ensureAttendees(List<CalendarAttendeeModel> attendees, CalendarEventModel eventModel) {
        List<CalendarAttendeeModel> newAttendees = new ArrayList<>();

        if (attendees == null) {
            attendees = new ArrayList<>();
        }

        if (attendees.size() < 1) {
            // With no attendees, the current account becomes the only attendee
            CalendarAttendeeModel whenCreateAttendee = new CalendarAttendeeModel();

            // The substitute's avatar and name come from the current account. Its status is
            // accepted and its role is organizer, and other fields keep CalendarAttendeeModel's
            // defaults.
            whenCreateAttendee.avatar = AccountManager.getAvatarUrl(ApplicationUtils.getAppContext());
            whenCreateAttendee.displayName = AccountManager.getName(ApplicationUtils.getAppContext());
            whenCreateAttendee.status = CalendarAttendeeModel.STATUS_ACCEPTED;
            whenCreateAttendee.role = CalendarAttendeeModel.RELATIONSHIP_ORGANIZER;

            newAttendees.add(whenCreateAttendee);
        } else {
            newAttendees.addAll(attendees);
        }

        return newAttendees;
    }
}
