/*
 * Hosts three calendar presentations (list, month and day) as children found by ID once layout
 * inflation finishes, and switches among them by visibility. The visible child is the only mode
 * state: getCalendarViewMode reads it, and the reload, clear, scroll, back and paging calls go to
 * whichever child it names. Each show method hides the other two children before calling onShow on
 * the chosen one and logging the switch. setCalendarViewController must be called after inflation,
 * because the child fields are null until onFinishInflate has run.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.log.LogManager;
import com.velrizo.models.LogRequest.EventLogType;

public class CalendarView extends FrameLayout {
    private final String tag = "CalendarView";

    private CalendarListView listView;
    private CalendarMonthView monthView;
    private CalendarDayView dayView;

    @SuppressWarnings("unused")
    private CalendarWeekView weekView;

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The casts require the layout to contain these IDs with exactly these view types; a
        // missing ID leaves the field null, and every later delegation to that child fails.
        this.listView = (CalendarListView) findViewById(R.id.calendar_list);
        this.monthView = (CalendarMonthView) findViewById(R.id.calendar_month);
        this.dayView = (CalendarDayView) findViewById(R.id.calendar_day);

        this.setupViews();
    }

    /**
     * Shares one controller among all three children; the fields are only assigned in
     * onFinishInflate, so calling this earlier dereferences null.
     */
    public void setCalendarViewController(CalendarViewController calendarVC) {
        this.listView.setCalendarViewController(calendarVC);
        this.monthView.setCalendarViewController(calendarVC);
        this.dayView.setCalendarViewController(calendarVC);
    }

    @Deprecated
    private void setupViews() {
    }

    public CalendarViewMode getCalendarViewMode() {
        // Month visibility is checked first, then day; anything else, including no child visible,
        // is reported as ListView, so a mode is always returned.
        return this.monthView.getVisibility() == View.VISIBLE ? CalendarViewMode.MonthView : this.dayView.getVisibility() == View.VISIBLE ? CalendarViewMode.DayView : CalendarViewMode.ListView;
    }

    @Deprecated
    public void refreshCurrentMode() {
        // Sends onHide to the two children that are not the current mode and leaves the current
        // child untouched.
        CalendarViewMode currentMode = getCalendarViewMode();
        if (currentMode != CalendarViewMode.ListView) {
            this.listView.onHide();
        }

        if (currentMode != CalendarViewMode.MonthView) {
            this.monthView.onHide();
        }

        if (currentMode != CalendarViewMode.DayView) {
            this.dayView.onHide();
        }
    }

    public void showListView() {
        this.listView.setVisibility(View.VISIBLE);
        this.monthView.setVisibility(View.GONE);
        this.dayView.setVisibility(View.GONE);

        // onShow runs after the visibility changes, and the switch is then logged under the
        // matching event type.
        this.listView.onShow();
        LogManager.logCalendarEvent(EventLogType.Schedule);
    }

    public void showMonthView() {
        this.listView.setVisibility(View.GONE);
        this.monthView.setVisibility(View.VISIBLE);
        this.dayView.setVisibility(View.GONE);

        this.monthView.onShow();
        LogManager.logCalendarEvent(EventLogType.Month);
    }

    public void showDayView() {
        this.listView.setVisibility(View.GONE);
        this.monthView.setVisibility(View.GONE);
        this.dayView.setVisibility(View.VISIBLE);

        this.dayView.onShow();
        LogManager.logCalendarEvent(EventLogType.Day);
    }

    public void onHide() {
    }

    public void reloadCurrentView() {
        CalendarViewMode currentMode = getCalendarViewMode();

        // Only the child for the current mode reloads; the checks are exclusive because
        // getCalendarViewMode yields exactly one value.
        if (currentMode == CalendarViewMode.ListView) {
            this.listView.reload();
        }

        if (currentMode == CalendarViewMode.MonthView) {
            this.monthView.reload();
        }

        if (currentMode == CalendarViewMode.DayView) {
            this.dayView.reload();
        }
    }

    public void clearCurrentView() {
        // Uses the same routing as reloadCurrentView, clearing only the visible child's content.
        CalendarViewMode currentMode = getCalendarViewMode();

        if (currentMode == CalendarViewMode.ListView) {
            this.listView.clear();
        }

        if (currentMode == CalendarViewMode.MonthView) {
            this.monthView.clear();
        }

        if (currentMode == CalendarViewMode.DayView) {
            this.dayView.clear();
        }
    }

    public void onShow() {
    }

    public void onDestroyView() {
    }

    public void scrollMonthForward() {
        this.monthView.scrollForward();
    }

    public void scrollMonthBackward() {
        this.monthView.scrollBackward();
    }

    public void dayForward() {
        // Unlike dayPrevious and dayNext, the day calls here are forwarded whatever mode is
        // visible.
        this.dayView.moveForward();
    }

    public void dayBackward() {
        this.dayView.moveBackward();
    }

    public void dayToday() {
        this.dayView.goToToday();
    }

    public void dayRefresh() {
        this.dayView.refresh();
    }

    public void dayPrevious() {
        // Ignored unless the day view is the visible mode.
        if (getCalendarViewMode() == CalendarViewMode.DayView)
            this.dayView.previous();
    }

    public void dayNext() {
        if (getCalendarViewMode() == CalendarViewMode.DayView)
            this.dayView.next();
    }

    public void scrollToToday() {
        // Month mode has no today or date scrolling, so in month mode these calls do nothing.
        if (getCalendarViewMode() == CalendarViewMode.DayView)
            this.dayView.scrollToToday();
        if (getCalendarViewMode() == CalendarViewMode.ListView)
            this.listView.scrollToToday();
    }

    public void scrollToDate() {
        if (getCalendarViewMode() == CalendarViewMode.DayView)
            this.dayView.scrollToDate();
        if (getCalendarViewMode() == CalendarViewMode.ListView)
            this.listView.scrollToDate();
    }

    public boolean canGoBack() {
        boolean canGoBack;
        // Asks the visible child; the default branch covers MonthView, and WeekView answers false.
        switch (getCalendarViewMode()) {
            case DayView:
                canGoBack = this.dayView.canGoBack();
                break;
            case ListView:
                canGoBack = this.listView.canGoBack();
                break;
            case WeekView:
                canGoBack = false;
                break;
            default:
                canGoBack = this.monthView.canGoBack();
                break;
        }
        return canGoBack;
    }

    public void onMonthPage() {
        // Month paging is forwarded only while the month view is visible; the other modes ignore
        // it.
        CalendarViewMode mode = getCalendarViewMode();
        switch (mode) {
            case MonthView:
                this.monthView.onMonthPage();
                break;
        }
    }
}
