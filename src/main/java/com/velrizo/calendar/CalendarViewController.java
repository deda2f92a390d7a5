/*
 * Declares what a calendar view controller offers, extending DraggingSuitContainerProvider: date
 * getters for the current day, week and month grids and their neighbours, lookups of calendar
 * instances, setters for date, pending date, view mode and hidden-instance description, and
 * navigation callbacks. It declares no default methods, so all state and behaviour live in the
 * implementing classes.
 */
package com.velrizo.calendar;

import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.calendar.vm.InvisibleInstanceDesc;
import com.velrizo.main.widget.DraggingSuitContainerProvider;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

import java.util.List;

public interface CalendarViewController extends DraggingSuitContainerProvider {

    ZXDate getNextMonthGridStart();

    ZXDate getNextMonthGridEnd();

    ZXDate getWeekStart();

    ZXDate getNextWeekStart();

    ZXDate getPrevWeekStart();

    ZXDate getPreviousDay();

    ZXDate getNextDay();

    int getScrollPosition();

    void refreshViews();

    InvisibleInstanceDesc getInvisibleInstanceDesc();

    CalendarViewMode getViewMode();

    List<List<CalendarInstance>> getInstancesAt(int index);

    /**
     * The range is given as a start and end day, each with a minute, plus a db_id filter; how the
     * nested result lists are grouped is left to the implementation.
     */
    List<List<CalendarInstance>> queryInstances(int startDay, int startMinute, int endDay, int endMinute, int db_id);

    void setTopBarAlpha(float alpha);

    void openAddEvent(long timeMillis);

    void setViewMode(CalendarViewMode viewMode);

    void setInvisibleInstanceDesc(InvisibleInstanceDesc invisibleInstanceDesc);

    void openInstanceDetail(CalendarInstance calendarEvent);

    void setDate(ZXDate zxDate);

    /**
     * Navigation callbacks come in will/did pairs for day, week and month in each direction; the
     * interface itself enforces no order between them.
     */
    void willMoveToPreviousDay();

    void setPendingDate(ZXDate zxDate);

    void scrollToPosition(int position);

    List<CalendarInstance> getInstancesOn(ZXDate zxDate);

    void selectDate(ZXDate zxDate);

    void willMoveToFollowingDay();

    void didMoveToPreviousDay();

    void didMoveToFollowingDay();

    void willMoveToPreviousWeek();

    void willMoveToFollowingWeek();

    void didMoveToPreviousWeek();

    void didMoveToFollowingWeek();

    void willMoveToPreviousMonth();

    void willMoveToFollowingMonth();

    void didMoveToPreviousMonth();

    void didMoveToFollowingMonth();

    ZXDate getPendingDate();

    ZXDate getCurrentDate();

    ZXDate getFocusDate();

    int getFirstWeekday();

    ZXDate getMonthStart();

    ZXDate getGridStart();

    ZXDate getGridEnd();

    ZXDate getPrevMonthStart();

    ZXDate getPrevMonthGridStart();

    ZXDate getPrevMonthGridEnd();

    ZXDate getNextMonthStart();

}
