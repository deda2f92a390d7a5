/*
 * Contract for showing a MessageEntity as a notification, returning an int.
 */
package com.velrizo.base.notification;

import android.content.Context;

import com.velrizo.models.MessageEntity;

public interface NotificationHandler {
    int showMessage(Context context, MessageEntity entity);
}
