/*
 * Records share statistics for an event. Imported events are logged as activity logs on a
 * DBAsyncTask. That task first looks up the activity instance and logs nothing when none is found.
 * Other events are logged directly on the calling thread as calendar-event logs keyed by uid and
 * originalTime. Each branch maps StatisticOperationType to its own log-type enum.
 */
package com.velrizo.detail.vm.shareadapter;

import com.velrizo.activity.ActManager;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.log.LogManager;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.LogRequest;

public class ShareLogManager {
    public static void logShare(final CalendarEventModel event, final StatisticOperationType operation) {
        // Only imported events take the asynchronous path, because they need an activity-instance
        // lookup before logging.
        if (event.isImported()) {
            new DBAsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    ActInstance instance = ActManager.getEventActivityInstance(event);
                    // If no activity instance is found, the share is dropped without any log.
                    if (instance != null) {
                        LogRequest.ActLogType type;
                        // Moment maps to ShareMoment and CopyLink to Copy. Wechat and
                        // InviteContact both fall through to ShareWechat.
                        switch (operation) {
                            case Moment:
                                type = LogRequest.ActLogType.ShareMoment;
                                break;
                            case CopyLink:
                                type = LogRequest.ActLogType.Copy;
                                break;
                            default:
                                type = LogRequest.ActLogType.ShareWechat;
                                break;
                        }
                        LogManager.logAct(type, instance);
                    }

                    return null;
                }
            }.execute();
        } else {
            String uid = event.uid;
            long originalTime = event.originalTime;
            LogRequest.EventLogType type;
            // In this branch Moment maps to ShareMoment and InviteContact to ShareFriend. Wechat
            // and CopyLink both fall through to ShareWechat.
            switch (operation) {
                case Moment:
                    type = LogRequest.EventLogType.ShareMoment;
                    break;
                case InviteContact:
                    type = LogRequest.EventLogType.ShareFriend;
                    break;
                default:
                    type = LogRequest.EventLogType.ShareWechat;
                    break;
            }
            LogManager.logCalendarEvent(type, uid, originalTime);
        }
    }

    /**
     * The same four values are mapped differently in the two branches of logShare.
     */
    public enum StatisticOperationType {
        Wechat, Moment, CopyLink, InviteContact
    }
}
