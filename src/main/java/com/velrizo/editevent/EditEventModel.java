/*
 * Plain holder for one edit session: the instance, two event models, the operation span, and start
 * and end dates. Every field starts null and changes only through its setter. Nothing here checks
 * that start precedes end or keeps the fields consistent with each other.
 */
package com.velrizo.editevent;

import com.velrizo.calendar.CalendarManager;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

/**
 * 修改日程的Model
 */
public class EditEventModel {


    /**
     * 日程对应的CalendarInstance
     */
    private CalendarInstance instance;

    /**
     * 将要被编辑的CalendarEvent
     */
    private CalendarEventModel calendarEvent;

    /**
     * 原始的CalendarEvent
     */
    private CalendarEventModel editedEvent;

    /**
     * 操作范围
     */
    private CalendarManager.OperationSpan operationSpan;

    /**
     * 开始时间
     */
    private ZXDate startTime;


    /**
     * 结束时间
     */
    private ZXDate endTime;

    public CalendarInstance getInstance() {
        return instance;
    }

    public void setInstance(CalendarInstance instance) {
        this.instance = instance;
    }

    public CalendarEventModel getCalendarEvent() {
        return calendarEvent;
    }

    public void setCalendarEvent(CalendarEventModel calendarEvent) {
        this.calendarEvent = calendarEvent;
    }

    /**
     * Returns whatever reference was last passed to setEditedEvent; nothing links it to
     * calendarEvent or copies either one.
     */
    public CalendarEventModel getEditedEvent() {
        return editedEvent;
    }

    public void setEditedEvent(CalendarEventModel editedEvent) {
        this.editedEvent = editedEvent;
    }

    public CalendarManager.OperationSpan getOperationSpan() {
        return operationSpan;
    }

    /**
     * Stored as the enum, while EditEventActivity's intents carry the span as the int from
     * getValue.
     */
    public void setOperationSpan(CalendarManager.OperationSpan operationSpan) {
        this.operationSpan = operationSpan;
    }

    public ZXDate getStartTime() {
        return startTime;
    }

    public void setStartTime(ZXDate startTime) {
        this.startTime = startTime;
    }

    public ZXDate getEndTime() {
        return endTime;
    }

    public void setEndTime(ZXDate endTime) {
        this.endTime = endTime;
    }
}
