/*
 * Declares local alarm operations for calendar events: schedule one, cancel one by event id, begin
 * and alarm time, or cancel all.
 */
package com.velrizo.calendar;

import com.velrizo.base.annotation.NoProguard;

@NoProguard
public interface LocalCalendarAlarmInterface {

    //title:主体
    //begin:开始时长ms
    //alarm_time:闹钟何时响
    void schedule(long event_id,String title,int is_allday,long begin,long end,long alarm_time,int minutes);

    //取消某个事件在某时刻定下的闹钟
    void cancel(long eventId,String title,long begin,long alarmTime);

    //取消所有定下的闹钟
    void cancelAll();
}
