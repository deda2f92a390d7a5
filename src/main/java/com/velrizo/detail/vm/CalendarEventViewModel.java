/*
 * Classifies a calendar event into one of four view modes and answers whether it can be edited,
 * caching both answers. setEvent stores the event, derives the mode from its local, subscription,
 * channel and attendee flags, and clears the edit cache. canEdit then computes editability lazily
 * from that mode. For a local non-channel event with realtime enabled, that computation calls the
 * calendar manager's deleteLocalEvent and keeps the result for as long as the same event instance
 * stays set. The constructor needs a non-null event, and an attendee status the mapping does not
 * cover throws from it.
 */
package com.velrizo.detail.vm;

import com.velrizo.Configuration;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.CalendarEventModel;

public class CalendarEventViewModel {

    private static final String TAG = "xs[EventVM]";
    private CalendarEventModel event;
    private ViewMode viewMode;
    /**
     * Memoized canEdit answer. Null means not yet computed, and every setEvent resets it.
     */
    private Boolean cachedResult;
    /**
     * Result of deleteLocalEvent. Null means it has not been called for the current event
     * instance.
     */
    private Boolean cachedLocalResult;

    public CalendarEventViewModel(CalendarEventModel event) {
        setEvent(event);
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * The checks run in a fixed order: local first, then subscription source, then unsubscribed
     * channel, then organizer and attendee status. An event that is both local and a subscription
     * source is therefore LOCAL. In the last branch, a status other than 1, 3 or 4 on an event not
     * organized by me throws IllegalArgumentException, and that exception escapes both the
     * constructor and setEvent.
     */
    private void updateViewMode() {
        if (event.isLocal) {
            viewMode = ViewMode.LOCAL;
        } else if (event.isSubscriptionSource()) {
            if (event.isSubscriptionAccessible()) {
                viewMode = ViewMode.ACCEPTED;
            } else if (event.isSelfAttending()) {
                if (event.selfAttendeeStatus == 1) {
                    viewMode = ViewMode.ACCEPTED;
                } else {
                    viewMode = ViewMode.NOT_ACCEPTED;
                }
            } else {
                viewMode = ViewMode.READABLE;
            }
        } else if (event.isUnsubscribedChannel()) {
            viewMode = ViewMode.LOCAL;
        } else {
            ViewMode mode = event.isOrganizedByMe() || event.selfAttendeeStatus == 1
						? ViewMode.ACCEPTED
						: (event.selfAttendeeStatus == 3
							|| event.selfAttendeeStatus == 4)
						? ViewMode.NOT_ACCEPTED : null;

            if (mode == null) {
                throw new IllegalArgumentException(TAG + ", Unknown Event type in Event Detail!");
            }
            viewMode = mode;
        }
    }

    public CalendarEventModel getEvent() {
        return event;
    }

    /**
     * event must not be null because updateViewMode reads it at once. cachedResult is cleared
     * here; cachedLocalResult is cleared only when a different event is set.
     */
    public void setEvent(CalendarEventModel event) {
        // The identity comparison keeps cachedLocalResult when the same instance is set again, so
        // reload does not repeat deleteLocalEvent.
        if (this.event != event) {
            cachedLocalResult = null;
        }
        this.event = event;
        updateViewMode();

        cachedResult = null;
    }

    /**
     * Re-derives the view mode and clears the edit cache from the current event, for use after its
     * fields have changed in place.
     */
    public void reload() {
        if (event != null) {
            setEvent(event);
        }
    }

    public boolean canEdit() {
        if (cachedResult == null) {
            cachedResult = computeEditable();
        }

        return cachedResult;
    }

    /**
     * ACCEPTED is editable unless it is a channel event whose channel check fails. LOCAL is
     * editable only through the deleteLocalEvent path. NOT_ACCEPTED and READABLE stay false.
     */
    private boolean computeEditable() {
        boolean ret = false;

        switch (getViewMode()) {
            case ACCEPTED:
                ret = event.isChannelEvent() ? isChannelEnabled() : true;
                break;
            case LOCAL:
                // 一些特殊的case，可以允许对本地事项进行删除操作
                if (!event.isChannelEvent() && event.isLocal) {
                    if (Configuration.getInstance().isRealtimeEnabled()) {
                        // deleteLocalEvent runs at most once per event, and its result is
                        // reused on later computations.
                        if (cachedLocalResult == null) {
                            cachedLocalResult = CalendarManager.getInstance().deleteLocalEvent(event);
                        }

                        ret = cachedLocalResult;
                    }
                }
                break;
        }

        return ret;
    }

    private boolean isChannelEnabled() {
        // A calendarKey missing from the channel map counts as enabled. A channel that is found
        // must be both synced and owned.
        CalendarChannelModel channel = CalendarHolder.getGoogleChannels().get(event.calendarKey);
        return channel == null ? true : channel.isSynced() && channel.isOwner();
    }

    public enum ViewMode {
        NOT_ACCEPTED, ACCEPTED, READABLE, LOCAL
    }
}
