package com.velrizo.message.adapters;

import com.velrizo.models.EventMessage;

/**
 * Receives the message of the tapped feed row.
 */
public interface FeedMessageAdapter$FeedMessageHandler {
    void onItemClick(EventMessage eventMessage);
}
