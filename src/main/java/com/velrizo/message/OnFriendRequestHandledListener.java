/*
 * Callback pair: one reports success or failure, the other signals completion.
 */
package com.velrizo.message;

public interface OnFriendRequestHandledListener {
    void onRequestResult(boolean success);
    void onRequestHandled();
}
