/*
 * Works out the punch-in state of an early-rise event from its completed flag and from where the
 * current clock falls in the event's sign-in window. The state is stored, not computed on read: it
 * is recalculated when an event is set and on refresh, so a caller must refresh to see time move
 * on. A completed event is always PUNCHED_IN, whatever the time.
 */
package com.velrizo.detail.vm;

import com.velrizo.base.utils.UnitUtils;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.utils.ZXDate;

public class GetupEarlyActViewModel {

    private CalendarEventModel event;

    private PunchInState punchInState;

    public PunchInState getPunchInState() {
        return punchInState;
    }

    public GetupEarlyActViewModel(CalendarEventModel event) {
        setEvent(event);
    }

    /**
     * Completion is checked first, so a completed event stays PUNCHED_IN even after its window has
     * closed.
     */
    public void updatePunchInState() {
        if (event.isCompleted()) {
            punchInState = PunchInState.PUNCHED_IN;
        } else {
            punchInState = computePunchInState();
        }
    }

    private static ZXDate getWakeWindowStart(long startTime) {
        // Only hour, minute and second are set, so the window stays on the calendar day of the
        // event's start.
        ZXDate calendar = new ZXDate(startTime);
        calendar.setHour(5);
        calendar.setMinute(0);
        calendar.setSecond(0);
        return calendar;
    }

    private static ZXDate getWakeWindowEnd(long startTime) {
        ZXDate calendar = new ZXDate(startTime);
        calendar.setHour(10);
        calendar.setMinute(0);
        calendar.setSecond(0);
        return calendar;
    }

    private PunchInState computePunchInState() {
        // Values of zero or less count as unset, and each bound falls back on its own; all
        // comparisons are in seconds.
        long signInStartTime = event.getSigninStart();
        long signInEndTime = event.getSigninEnd();
        // without a server-side window, fall back to 5:00-10:00 on the event's day
        if (signInStartTime <= 0) {
            signInStartTime = getWakeWindowStart(event.startTime).getTimeInSeconds();
        }

        if (signInEndTime <= 0) {
            signInEndTime = getWakeWindowEnd(event.startTime).getTimeInSeconds();
        }
        long currentTime = UnitUtils.millisToSeconds(System.currentTimeMillis());
        // Both bounds are inclusive. With a 5:00 to 10:00 window, 4:30 gives TOO_EARLY, 7:00 and
        // exactly 10:00:00 give PUNCH_IN_ABLE, and 10:01 gives MISSED.
        if (currentTime >= signInStartTime && currentTime <= signInEndTime) {
            return PunchInState.PUNCH_IN_ABLE;
        } else if (currentTime < signInStartTime) {
            return PunchInState.TOO_EARLY;
        } else {
            return PunchInState.MISSED;
        }
    }

    public CalendarEventModel getEvent() {
        return event;
    }

    public void setEvent(CalendarEventModel event) {
        // Validation runs before assignment, so a rejected event leaves the previous event and
        // state in place.
        validateEvent(event);
        this.event = event;
        updatePunchInState();
    }

    private static void validateEvent(CalendarEventModel model) {
        if (!model.isImportedSpecialType()) {
            throw new IllegalArgumentException();
        }
    }

    public void refresh() {
        if (event != null) {
            // Setting the same event again repeats validation and recomputes the state against the
            // current clock.
            setEvent(event);
        }
    }


    public enum PunchInState{
        PUNCH_IN_ABLE,
        MISSED,
        TOO_EARLY,
        PUNCHED_IN,
    }

}
