/*
 * Carries the date a week-view date bar renders and an optional position, both set and read by
 * callers through plain accessors.
 */
package com.velrizo.calendar.vm;

import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.calendar.view.CalendarWeekDateBarView;
import com.velrizo.utils.ZXDate;

/**
 * 周视图日期栏ViewModel
 */
public class CalendarWeekDateBarViewModel extends IViewModelDefault<CalendarWeekDateBarView> {
    /**
     * 当前渲染的日期信息
     */
    private ZXDate date;
    /**
     * Boxed Integer, so it stays null until setPosition is called and callers unboxing it must
     * check for that.
     */
    private Integer position;

    public ZXDate getDate() {
        return date;
    }

    public void setDate(ZXDate date) {
        this.date = date;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
