package com.velrizo.message.adapters;

import com.velrizo.models.MessageEntity;

/**
 * Row actions for friend messages. The row view holder calls only onAccept and onDecline.
 */
public interface FriendMessageAdapter$FriendMessageHandler {
    void onAccept(MessageEntity messageEntity);

    void onDecline(MessageEntity messageEntity);

    void onRemove(MessageEntity messageEntity);
}
