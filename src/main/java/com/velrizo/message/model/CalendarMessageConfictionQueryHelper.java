/*
 * Marks each calendar message with whether it clashes with the schedule, by querying calendar
 * instances across the message's start-to-end span. queryConflictions stores the list and the
 * callback, then requestConflictions starts one asynchronous query per wrapper. Each QueryCallback
 * is stamped with the current generation token. When a query completes, its callback scans the
 * cursor, sets its wrapper to TRUE or FALSE, and calls checkAllResolved, which posts the callback
 * once no wrapper is left NOT_SET. A later request replaces the generation, so late results from
 * an earlier request are dropped.
 */
package com.velrizo.message.model;

import android.support.annotation.NonNull;

import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.TokenUtils;
import com.velrizo.calendar.CalendarQueryHelper;
import com.velrizo.calendar.InstancesCursor;
import com.velrizo.debug.DebugLog;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.EventMessage;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 用来查询给定的 消息 是否有 日程冲突.
 * 此类没有缓存, 所以重复多次会有多次查询.
 */
public class CalendarMessageConfictionQueryHelper {
    private List<CalendarMessageWrapper> wrappers;
    private Runnable callback;

    /**
     * 查询给定消息列表是否有日程冲突
     *
     * @param wrappers 要查询的消息
     * @param callback 查询结果返回的回调
     */
    public void queryConflictions(@NonNull List<CalendarMessageWrapper> wrappers, @NonNull Runnable callback) {
        // With an empty list there is nothing to query, so the callback is posted straight away
        // and no state is stored.
        if (wrappers.isEmpty() && callback != null) {
            ThreadUtils.runInBackground(callback);
        } else {
            this.wrappers = wrappers;
            this.callback = callback;
            requestConflictions(this.wrappers);
        }
    }

    private void requestConflictions(List<CalendarMessageWrapper> calendarMessages) {
        DebugLog.logSync("requestConfliction() called with: calendarMessages.size() = [" + calendarMessages.size() + "]");
        CalendarQueryHelper helper = CalendarQueryHelper.getInstance(ApplicationUtils.getAppContext());
        // The token is renewed before any query is issued, so callbacks from an earlier request
        // fail the generation check in onQueryCompleted.
        generation = TokenUtils.nextToken();
        for (CalendarMessageWrapper wrapper : calendarMessages) {
            EventMessage eventMessage = wrapper.getEventMessage();
            helper.queryInstances(eventMessage.getEventStart(), // 起始时间
                    eventMessage.getEventEnd(),  // 结束时间
                    new QueryCallback(wrapper, getSelfRef()));
        }
    }

    private WeakReference<CalendarMessageConfictionQueryHelper> selfRef;

    /**
     * The weak reference is created once and shared by every callback, so pending queries hold
     * this helper only weakly.
     */
    private WeakReference<CalendarMessageConfictionQueryHelper> getSelfRef() {
        if(selfRef == null){
            selfRef = new WeakReference<CalendarMessageConfictionQueryHelper>(this);
        }
        return selfRef;
    }

    static class QueryCallback implements CalendarQueryHelper.CalendarQueryCallback {

        private final CalendarMessageWrapper wrapper;
        private final WeakReference<CalendarMessageConfictionQueryHelper> helperRef;
        private final int generation;

        public QueryCallback(CalendarMessageWrapper wrapper, WeakReference<CalendarMessageConfictionQueryHelper> helperRef) {
            this.wrapper = wrapper;
            this.helperRef = helperRef;
            // This reads the generation that requestConflictions has just set, so the constructor
            // must only run from inside that method.
            generation = helperRef.get().generation;
        }

        @Override
        public void onQueryCompleted(InstancesCursor cursor) {
            CalendarMessageConfictionQueryHelper helper = helperRef.get();
            // Stale or orphaned results still close the cursor but leave the wrapper's status
            // untouched.
            if (helper == null || generation != helper.generation) {
                // 必须释放 cursor
                cursor.close();
                return;
            }

            // 与这段时间内的日程比较, 只要有一个结果
            boolean hasConfliction = false;
            // The loop stops at the first instance that counts. For example, an instance with
            // status 2 followed by an instance of another event with status 1 gives TRUE.
            while (cursor.moveToNext()) {
                CalendarInstance calendarInstance = new CalendarInstance(cursor);
                int eventStatus = calendarInstance.status;

                // 这几种状态的日程不算冲突
                if (eventStatus == 2
                        || eventStatus == 5
                        || eventStatus == 4) {
                    continue;
                }

                // 被纳入忽略中的忽略
                if (calendarInstance.ignored) {
                    continue;
                }

                if (calendarInstance.eventId == wrapper.getEventMessage().getEventId()) { //eventId一样, 不算日程冲突.
                    continue;
                }

                hasConfliction = true;
                break;
            }

            // 必须释放 cursor
            cursor.close();

            wrapper.setStatus(hasConfliction ? CalendarMessageWrapper.ConflictionStatus.TRUE : CalendarMessageWrapper.ConflictionStatus.FALSE);
            helper.checkAllResolved();
        }

    }

    /**
     * Token of the latest request. QueryCallback copies it when built and compares it when its
     * results arrive.
     */
    int generation;


    private final Object lock = new Object();

    /**
     * Returns early while any wrapper is still NOT_SET. Only the scan runs under the lock; the
     * callback is posted after the lock is released.
     */
    final void checkAllResolved() {
        synchronized (lock) {
            for (CalendarMessageWrapper wrapper : wrappers) {
                if (wrapper.getStatus() == CalendarMessageWrapper.ConflictionStatus.NOT_SET) {
                    // 还有没有查询出来的, 先不回调
                    return;
                }
            }
        }

        ThreadUtils.runInBackground(callback);
    }
}
