/*
 * Holds a current date and derives the month grid, the neighboring months and the week from it,
 * using the first weekday from WeekdayHelper. setDate recomputes every cached date, and the moveTo
 * methods shift the current date and call setDate. The moveFocus methods change only the focus
 * date and the week start, leaving the current date and the month fields as they are. The getters
 * for neighboring grids and month ends compute on each call, so they see a changed first weekday
 * at once, while cached fields change only after setDate, refreshDate or resetDate.
 */
package com.velrizo.calendar;

import com.velrizo.calendar.model.WeekdayHelper;
import com.velrizo.utils.ZXDate;

public class CalendarLogic {
    private static final String TAG = "CalendarLogic";

    /**
     * Starts equal to currentDate and diverges only through the moveFocus methods. The next
     * setDate resets it.
     */
    private ZXDate focusDate;
    private ZXDate currentDate;
    private ZXDate gridStartDate;
    private ZXDate gridEndDate;
    private ZXDate monthStartDate;
    private ZXDate dayBeforeMonthStart;
    private ZXDate dayAfterMonthStart;
    private ZXDate weekStartDate;

    public CalendarLogic() {
        setDate(new ZXDate());
    }

    public void setDate(ZXDate date) {
        currentDate = date;
        focusDate = date;

        monthStartDate = currentDate.firstDayOfMonth();

        // The grid opens on the first weekday of the week that holds the 1st of the month, which
        // may fall in the previous month.
        gridStartDate = monthStartDate.firstDayOfWeek(getFirstWeekday());

        // The grid closes at the end of the week that holds the month's last day, so it covers
        // whole weeks.
        gridEndDate = date.lastDayOfMonth().lastDayOfWeek(getFirstWeekday());

        // Both neighbors are offsets of the month start, not of the current date, so they depend
        // only on the month.
        dayAfterMonthStart = monthStartDate.addMonths(1);
        dayBeforeMonthStart = monthStartDate.addMonths(-1);

        weekStartDate = date.firstDayOfWeek(getFirstWeekday());
    }

    public void moveToPreviousMonth() {
        setDate(currentDate.addMonths(-1));
    }

    public void moveToNextMonth() {
        setDate(currentDate.addMonths(1));
    }

    public void moveToPreviousWeek() {
        setDate(currentDate.addDays(-7));
    }

    public void moveToNextWeek() {
        setDate(currentDate.addDays(7));
    }

    public void moveToNextDay() {
        setDate(currentDate.addDays(1));
    }

    public void moveToPreviousDay() {
        setDate(currentDate.addDays(-1));
    }

    /**
     * Read on each call rather than stored, so a settings change reaches every method that calls
     * this.
     */
    public int getFirstWeekday() {
        return WeekdayHelper.getInstance().getFirstWeekday().getCode();
    }

    public ZXDate getCurrentDate() {
        return currentDate;
    }

    public ZXDate getPreviousDay() {
        return currentDate.addDays(-1);
    }

    public ZXDate getNextDay() {
        return currentDate.addDays(1);
    }

    public ZXDate getMonthStart() {
        return monthStartDate;
    }

    public ZXDate getGridStart() {
        return gridStartDate;
    }

    public ZXDate getGridEnd() {
        return gridEndDate;
    }

    public ZXDate getPrevMonthGridStart() {
        return dayBeforeMonthStart.firstDayOfWeek(getFirstWeekday());
    }

    public ZXDate getPrevMonthGridEnd() {
        return dayBeforeMonthStart.lastDayOfMonth().lastDayOfWeek(getFirstWeekday());
    }

    public ZXDate getPrevMonthStart() {
        return dayBeforeMonthStart;
    }

    public ZXDate getLastDayOfPrevMonth() {
        return monthStartDate.addDays(-1);
    }

    public ZXDate getNextMonthEnd() {
        // Moves one month past dayAfterMonthStart and steps back a day. For a month starting 1
        // March this gives 30 April, while getMonthEnd gives 31 March.
        return dayAfterMonthStart.addMonths(1).addDays(-1);
    }

    public ZXDate getMonthEnd() {
        return dayAfterMonthStart.addDays(-1);
    }

    public ZXDate getNextMonthGridStart() {
        return dayAfterMonthStart.firstDayOfWeek(getFirstWeekday());
    }

    public ZXDate getNextMonthGridEnd() {
        return dayAfterMonthStart.lastDayOfMonth().lastDayOfWeek(getFirstWeekday());
    }

    public ZXDate getNextMonthStart() {
        return dayAfterMonthStart;
    }

    public ZXDate getWeekStart() {
        return weekStartDate;
    }

    public ZXDate getWeekStartPlusWeek() {
        return weekStartDate.addDays(7);
    }

    public ZXDate getWeekStartMinusWeek() {
        return weekStartDate.addDays(-7);
    }

    public ZXDate moveFocusToPreviousDay() {
        // Counts from currentDate, not from the last focus, so repeated calls return the same day.
        // The current date and the month fields are untouched.
        focusDate = getCurrentDate().addDays(-1);
        weekStartDate = focusDate.firstDayOfWeek(getFirstWeekday());
        return focusDate;
    }

    public ZXDate moveFocusToNextDay() {
        focusDate = getCurrentDate().addDays(1);
        weekStartDate = focusDate.firstDayOfWeek(getFirstWeekday());
        return focusDate;
    }

    public ZXDate moveFocusToPreviousWeek() {
        focusDate = getCurrentDate().addDays(-7);
        weekStartDate = focusDate.firstDayOfWeek(getFirstWeekday());
        return focusDate;
    }

    public ZXDate moveFocusToNextWeek() {
        focusDate = getCurrentDate().addDays(7);
        weekStartDate = focusDate.firstDayOfWeek(getFirstWeekday());
        return focusDate;
    }

    public ZXDate getFocusDate() {
        // focusDate is set by setDate in the constructor, so this fallback only matters if it was
        // cleared elsewhere.
        if (focusDate == null) {
            focusDate = getCurrentDate();
        }
        return focusDate;
    }

    public void refreshDate() {
        setDate(currentDate);
    }

    /**
     * Rebuilds every field from the current date, falling back to today when it is null.
     */
    public void resetDate() {
        setDate(currentDate == null ? new ZXDate() : currentDate);
    }

}
