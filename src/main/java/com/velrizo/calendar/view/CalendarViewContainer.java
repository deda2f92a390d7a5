/*
 * Hosts the list, month, day and week calendar views from the layout and switches between them by
 * visibility. The visible child is the only record of the current mode: getCalendarViewMode checks
 * month, day and week in that order and otherwise reports list. Most other methods route a call to
 * the view for that mode through a switch. setViewMode shows exactly one child, hides the rest,
 * ends that view's rotation and logs the mode. The child fields are set only in onFinishInflate,
 * so setCalendarViewController and the mode methods need inflation to have finished.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.view.abs.ICalendarView;
import com.velrizo.log.LogManager;
import com.velrizo.models.LogRequest;

public class CalendarViewContainer extends FrameLayout {
    /**
     * The four child views in list, month, day, week order, used when a method must visit all of
     * them.
     */
    private ICalendarView[] views;
    private CalendarMonthView monthView;
    private CalendarListView listView;
    private CalendarDayView dayView;
    private CalendarWeekView weekView;

    private final String logTag = "CalendarView";

    public CalendarViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CalendarViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarViewContainer(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A missing id gives null here, and a later call on that field throws.
        listView = (CalendarListView) findViewById(R.id.view_calendar_list);
        monthView = (CalendarMonthView) findViewById(R.id.view_calendar_month);
        dayView = (CalendarDayView) findViewById(R.id.view_calendar_day);
        weekView = (CalendarWeekView) findViewById(R.id.view_calendar_week);
        views = new ICalendarView[]{listView, monthView, dayView, weekView};

        afterInflate();
    }

    /**
     * All four views get the same controller, whether shown or hidden.
     */
    public void setCalendarViewController(CalendarViewController controller) {
        listView.setCalendarViewController(controller);
        monthView.setCalendarViewController(controller);
        dayView.setCalendarViewController(controller);
        weekView.setCalendarViewController(controller);
    }

    @Deprecated
    private void afterInflate() {
    }

    public CalendarViewMode getCalendarViewMode() {
        // If more than one child were visible, the earlier check would win; if none is, list mode
        // is reported.
        if (monthView.getAndroidView().getVisibility() == View.VISIBLE) {
            return CalendarViewMode.MonthView;
        } else if (dayView.getAndroidView().getVisibility() == View.VISIBLE) {
            return CalendarViewMode.DayView;
        } else if (weekView.getAndroidView().getVisibility() == View.VISIBLE) {
            return CalendarViewMode.WeekView;
        } else {
            return CalendarViewMode.ListView;
        }
    }

    @Deprecated
    public void detachInactiveViews() {
        // Every view except the one for the current mode gets onDetach.
        ICalendarView activeView = getViewForMode(getCalendarViewMode());
        for (ICalendarView v : views) {
            if (v != activeView) {
                v.onDetach();
            }
        }
    }

    public void setViewMode(CalendarViewMode mode) {
        // getViewForMode maps any unlisted mode to the month view, so exactly one view ends up
        // visible.
        ICalendarView activeView = getViewForMode(mode);
        for (ICalendarView v : views) {
            // GONE, not INVISIBLE, so hidden views take no layout space.
            ViewUtils.setVisibilityIfChanged(v.getAndroidView(), v == activeView ? View.VISIBLE : View.GONE);
        }
        activeView.endRotation();

        // Logged on every call, even when the mode has not changed.
        LogManager.logCalendarEvent(getEventLogType(mode));
    }

    public ICalendarView getViewForMode(CalendarViewMode mode) {
        ICalendarView view;
        switch (mode) {
            case WeekView:
                view = weekView;
                break;
            case DayView:
                view = dayView;
                break;
            case ListView:
                view = listView;
                break;
            // The default label falls through to MonthView, so any mode not listed gets the month
            // view.
            default:
            case MonthView:
                view = monthView;
                break;
        }

        return view;
    }

    public LogRequest.EventLogType getEventLogType(CalendarViewMode mode) {
        LogRequest.EventLogType type;
        switch (mode) {
            case ListView:
                // List mode is logged as Schedule.
                type = LogRequest.EventLogType.Schedule;
                break;
            case DayView:
                type = LogRequest.EventLogType.Day;
                break;
            case WeekView:
                type = LogRequest.EventLogType.Week;
                break;
            // Any unlisted mode logs as Month, matching getViewForMode.
            default:
            case MonthView:
                type = LogRequest.EventLogType.Month;
                break;
        }

        return type;
    }

    public void startCurrentRotation() {
        // Acts on whichever view is visible at the moment.
        getViewForMode(getCalendarViewMode()).startRotation();
    }

    public void endCurrentRotation() {
        getViewForMode(getCalendarViewMode()).endRotation();
    }

    public void resetState() {
    }

    public void clearState() {
    }

    /**
     * The previous-month and following-month paths make the same refresh call, which takes no
     * direction.
     */
    public void refreshMonthViewForPreviousMonth() {
        monthView.refresh();
    }

    public void refreshMonthViewForFollowingMonth() {
        monthView.refresh();
    }

    /**
     * Only the day and week views have a body-pages step. List and month modes do nothing here, and
     * the same split holds for the current-page step, refresh and reload below.
     */
    public void refreshBodyPages() {
        switch (getCalendarViewMode()) {
            case DayView:
                dayView.refreshBodyPages();
                break;
            case ListView:
                break;
            case MonthView:
                break;
            case WeekView:
                // In week mode the body-pages step maps to onStart.
                weekView.onStart();
                break;
        }
    }

    public void refreshBodyCurrentPage() {
        switch (getCalendarViewMode()) {
            case DayView:
                dayView.refreshBodyCurrentPage();
                break;
            case ListView:
                break;
            case MonthView:
                break;
            case WeekView:
                // In week mode the current-page step maps to onStop.
                weekView.onStop();
                break;
        }
    }

    public void refreshActiveView() {
        switch (getCalendarViewMode()) {
            case DayView:
                dayView.refresh();
                break;
            case ListView:
                break;
            case MonthView:
                break;
            case WeekView:
                weekView.refresh();
                break;
        }
    }

    public void reloadActiveView() {
        switch (getCalendarViewMode()) {
            case DayView:
                // Day mode reloads header and body; week mode calls reload.
                dayView.refreshHeaderAndBody();
                break;
            case ListView:
                break;
            case MonthView:
                break;
            case WeekView:
                weekView.reload();
                break;
        }
    }

    public void updateNextDayHeader() {
        // Other modes ignore header updates.
        if (getCalendarViewMode() == CalendarViewMode.DayView) {
            dayView.updateHeaderForNextDay();
        }
    }

    public void updatePreviousDayHeader() {
        if (getCalendarViewMode() == CalendarViewMode.DayView) {
            dayView.updateHeaderForPreviousDay();
        }
    }

    /**
     * Only the day and list views refresh here.
     */
    public void refreshForPreviousDay() {
        if (getCalendarViewMode() == CalendarViewMode.DayView) {
            dayView.refreshBodyForPreviousDay();
        }
        if (getCalendarViewMode() == CalendarViewMode.ListView) {
            listView.refresh();
        }
    }

    /**
     * Same as refreshForPreviousDay, but for the following day; the mode is read again before each
     * check.
     */
    public void refreshForFollowingDay() {
        if (getCalendarViewMode() == CalendarViewMode.DayView) {
            dayView.refreshBodyForFollowingDay();
        }
        if (getCalendarViewMode() == CalendarViewMode.ListView) {
            listView.refresh();
        }
    }

    /**
     * Asks the visible view whether it is showing; an unlisted mode falls back to the month view.
     */
    public boolean isCurrentShowing() {
        boolean show;
        switch (getCalendarViewMode()) {
            case DayView:
                show = dayView.isShowing();
                break;
            case ListView:
                show = listView.isShowing();
                break;
            case WeekView:
                show = weekView.isShowing();
                break;
            case MonthView:
            default:
                show = monthView.isShowing();
                break;
        }

        return show;
    }

    public void expandCurrentMonth() {
        // Only month mode acts; week mode matches no case and does nothing.
        switch (getCalendarViewMode()) {
            case MonthView:
                monthView.refreshCurrentPage();
                break;
            case DayView:
            case ListView:
                break;
        }
    }
}
