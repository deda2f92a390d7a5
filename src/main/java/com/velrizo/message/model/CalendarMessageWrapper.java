/*
 * Pairs an EventMessage with the result of the conflict check run by
 * CalendarMessageConflictionQueryHelper. The status starts as NOT_SET, and the helper sets it to
 * TRUE or FALSE once the query for the message's event returns.
 */
package com.velrizo.message.model;

import com.velrizo.models.EventMessage;

public class CalendarMessageWrapper {

    private EventMessage eventMessage;

    private ConflictionStatus status;

    public CalendarMessageWrapper(EventMessage eventMessage) {
        this.eventMessage = eventMessage;
        this.status = ConflictionStatus.NOT_SET;
    }

    public EventMessage getEventMessage() {
        return eventMessage;
    }

    public void setEventMessage(EventMessage eventMessage) {
        this.eventMessage = eventMessage;
    }

    public ConflictionStatus getStatus() {
        return status;
    }

    public void setStatus(ConflictionStatus conflictionStatus) {
        this.status = conflictionStatus;
    }

    @Override
    public String toString() {
        return "CalendarMessageWrapper{" +
                "mEventMessage=" + eventMessage +
                ", mConflictionStatus=" + status +
                '}';
    }

    /**
     * NOT_SET is also the value the helper waits on before it runs its completion callback.
     */
    public enum ConflictionStatus {
        TRUE, FALSE, NOT_SET
    }
}
