/*
 * Sending state of a feed item. resolveState turns BASE_ON_DATA_RECEIVED into NONE or FAILED
 * depending on whether the feed reports it was sent, and returns any other state, or any state
 * given a null feed, as it is.
 */
package com.velrizo.feed;

import com.velrizo.models.FeedModel;

public enum SendingState {
    NONE, SENDING, FAILED, BASE_ON_DATA_RECEIVED;

    public SendingState resolveState(FeedModel feed) {
        SendingState s_state = this;
        if (feed != null) {
            switch (s_state) {
                case BASE_ON_DATA_RECEIVED:
                    s_state = feed.isSent() ? NONE : FAILED;
                    break;
                default:
                    break;
            }
        }
        return s_state;
    }
}
