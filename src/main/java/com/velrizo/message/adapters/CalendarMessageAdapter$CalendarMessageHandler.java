package com.velrizo.message.adapters;

import com.velrizo.models.EventMessage;

/**
 * Callbacks for calendar message rows. The row view holder calls all of them except onDetail.
 */
public interface CalendarMessageAdapter$CalendarMessageHandler {
    void onAccept(EventMessage eventMessage);

    void onMaybe(EventMessage eventMessage);

    void onDecline(EventMessage eventMessage);

    void onDelete(EventMessage eventMessage);

    void onDetail(EventMessage eventMessage);
}
