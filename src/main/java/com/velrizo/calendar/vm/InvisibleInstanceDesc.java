/*
 * Records which chip model, on which date, is not shown, so callers can match an instance and a
 * date against it. EMPTY has neither, so it matches nothing.
 */
package com.velrizo.calendar.vm;

import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

/**
 * 隐藏的日程信息
 */
public class InvisibleInstanceDesc {
    /**
     * Shared sentinel with a null date and chip model; both match methods return false for it.
     */
    public static final InvisibleInstanceDesc EMPTY = new InvisibleInstanceDesc(null, null);
    //此InvisibleDesc所对应的Date
    private ZXDate date;
    //此InvisibleDesc所对应的Model
    private EventChipViewModel chipModel;

    public InvisibleInstanceDesc(ZXDate date, EventChipViewModel chipModel) {
        this.date = date;
        this.chipModel = chipModel;
    }

    public static InvisibleInstanceDesc of(ZXDate date, EventChipViewModel eventChipModel) {
        return new InvisibleInstanceDesc(date, eventChipModel);
    }

    /**
     * Identifies an instance by eventId together with beginTime, so two occurrences of the same
     * event at different starts do not match; the argument must not be null.
     */
    public boolean matchesInstance(CalendarInstance instance) {
        return chipModel != null && chipModel.getInstance().eventId == instance.eventId && chipModel.getInstance().beginTime == instance.beginTime;
    }

    /**
     * Compares Julian days only, so any times on the same day match; the argument date must not be
     * null.
     */
    public boolean matchesDate(ZXDate date) {
        return this.date != null && this.date.getJulianDay() == date.getJulianDay();
    }

    public EventChipViewModel getChipModel() {
        return chipModel;
    }

    public void setDate(ZXDate date) {
        this.date = date;
    }
}
