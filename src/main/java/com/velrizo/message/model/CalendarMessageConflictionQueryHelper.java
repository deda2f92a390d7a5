/*
 * Marks each calendar message as conflicting or not by querying the calendar instances in its
 * event's time range, then runs a completion callback on the main thread. queryConflictions stores
 * the list and callback and starts one asynchronous instance query per message. Each QueryCallback
 * records TRUE or FALSE on its wrapper, then asks the helper whether any wrapper is still NOT_SET.
 * A token taken for each batch lets results from an earlier batch be discarded, and the callbacks
 * reach the helper only through a weak reference.
 */
package com.velrizo.message.model;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.model.ObjectCallback;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.TokenUtils;
import com.velrizo.calendar.CalendarQueryHelper;
import com.velrizo.calendar.InstancesCursor;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.EventMessage;

import java.lang.ref.WeakReference;
import java.util.List;

public class CalendarMessageConflictionQueryHelper {

    private final Object lock = new Object();

    private List<CalendarMessageWrapper> messages;

    private int queryToken;
    private Runnable completionCallback;

    @MainThread
    public void queryConflictions(@NonNull List<CalendarMessageWrapper> messages, @NonNull
            final Runnable completionCallback) {
        // An empty list completes straight away, without replacing the stored list or callback.
        if (messages.isEmpty() && completionCallback != null) {
            ThreadUtils.runOnMainThread(completionCallback);
        } else {
            this.messages = messages;
            this.completionCallback = completionCallback;

            requestConflictions(this.messages);
        }
    }

    private void requestConflictions(List<CalendarMessageWrapper> calendarMessages) {
        AppDebugLog.logEvent("requestConfliction() called with: " + "calendarMessages.size() = [" + calendarMessages.size() + "]");
        CalendarQueryHelper queryHelper = CalendarQueryHelper.getInstance();

        // A fresh token marks this batch. The callbacks created below copy it, so results from any
        // earlier batch no longer match and are dropped.
        queryToken = TokenUtils.nextToken();

        for (CalendarMessageWrapper cmm : calendarMessages) {
            EventMessage eventMessage = cmm.getEventMessage();

            queryHelper.queryInstances(eventMessage.getEventStart(), eventMessage.getEventEnd(),
                    new QueryCallback(cmm, getWeakSelf()));
        }
    }

    /**
     * Created once and shared by every QueryCallback, so pending queries do not keep the helper
     * reachable.
     */
    private WeakReference<CalendarMessageConflictionQueryHelper> weakSelf;

    private WeakReference<CalendarMessageConflictionQueryHelper> getWeakSelf() {
        if (weakSelf == null) {
            weakSelf = new WeakReference<>(this);
        }

        return weakSelf;
    }

    private void notifyIfAllResolved() {
        // Returns early while any wrapper is still NOT_SET, so completion runs only after every
        // message has a recorded result.
        synchronized (lock) {
            for (CalendarMessageWrapper message : messages) {
                if (message.getStatus() == CalendarMessageWrapper.ConflictionStatus.NOT_SET) {
                    return;
                }
            }
        }

        ThreadUtils.runOnMainThread(completionCallback);
    }

    private static class QueryCallback implements ObjectCallback<InstancesCursor> {

        private final CalendarMessageWrapper wrapper;
        private final WeakReference<CalendarMessageConflictionQueryHelper> helperRef;
        private final int queryToken;

        public QueryCallback(CalendarMessageWrapper wrapper, WeakReference<CalendarMessageConflictionQueryHelper> helperRef) {
            this.wrapper = wrapper;
            this.helperRef = helperRef;

            // The helper is still strongly held here, because the constructor runs inside
            // requestConflictions; the token read is the one just assigned for this batch.
            queryToken = helperRef.get().queryToken;
        }

        @Override
        public void onSuccess2(InstancesCursor object) {
            CalendarMessageConflictionQueryHelper helper = helperRef.get();

            if (helper != null && queryToken == helper.queryToken) {
                boolean hasConflictions = false;
                // Stops at the first conflicting instance; an empty cursor leaves the result
                // FALSE.
                while (object.moveToNext()) {
                    CalendarInstance instance = new CalendarInstance(object);

                    // 参与状态为2、5、4的、不可见的、全天的以及消息自身对应的事件不算冲突
                    if (instance.selfAttendeeStatus != 2 && instance.selfAttendeeStatus != 5 &&
                            instance.selfAttendeeStatus != 4 && instance.isVisible() &&
                            !instance.allDay && instance.eventId != wrapper.getEventMessage().getEventId()) {
                        hasConflictions = true;
                        break;
                    }
                }

                // The cursor is closed on both branches, including results that are stale or whose
                // helper is gone.
                object.close();

                wrapper.setStatus(hasConflictions ? CalendarMessageWrapper.ConflictionStatus.TRUE :
                        CalendarMessageWrapper.ConflictionStatus.FALSE);

                helper.notifyIfAllResolved();
            } else {
                object.close();
            }
        }

        /**
         * A failed query records nothing, so its wrapper stays NOT_SET.
         */
        @Override
        public void onFailure(HttpRequestError error) {

        }
    }
}
