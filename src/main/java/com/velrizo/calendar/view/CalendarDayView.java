/*
 * Day view that pairs a week-header pager with a day-body pager and sends each rotation and
 * refresh call to both, so header and body stay on the same dates. Both children are looked up by
 * id in onFinishInflate, so they must be in the inflated layout, and inflation must finish before
 * setCalendarViewController. The next-day and previous-day helpers turn the header a page only
 * when the focus date sits on a week boundary; otherwise they end its rotation.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velrizo.R;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.view.abs.ICalendarView;

/**
 * 日视图控件，由 header 和 body 组成
 */
public class CalendarDayView extends LinearLayout implements ICalendarView {

    /**
     * 日历 header
     */
    private CalendarDayHeaderView headerView;
    /**
     * 日历 body
     */
    public CalendarDayBodyView bodyView;
    /**
     * 日历控制器
     */
    private CalendarViewController calendarViewController;

    public CalendarDayView(Context context) {
        super(context);
    }

    public CalendarDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The casts require these ids to hold a CalendarDayHeaderView and a CalendarDayBodyView;
        // both fields stay null until this runs.
        this.headerView = (CalendarDayHeaderView) findViewById(R.id.view_calendar_day_header);
        this.bodyView = (CalendarDayBodyView) findViewById(R.id.view_calendar_day_body);
    }

    @Override
    public void setCalendarViewController(CalendarViewController calendarViewController) {
        this.calendarViewController = calendarViewController;

        // One controller is shared by both pagers, so each reads the same focus date and week.
        this.headerView.setCalendarViewController(calendarViewController);
        this.bodyView.setCalendarViewController(calendarViewController);
    }

    @Override
    public void startRotation() {
        // The current pages are re-dated before either pager's neighbour pages are refreshed.
        headerView.resetCurrentPageDate();
        bodyView.resetCurrentPageDate();

        headerView.refreshPreviousPage();
        headerView.refreshFollowingPage();
        bodyView.refreshPreviousPage();
        bodyView.refreshFollowingPage();
    }

    @Override
    public void endRotation() {
        // Mirrors startRotation, but has both pagers give their pages their dates again (the
        // body's adapter leaves its pages as they are) instead of saving state.
        headerView.endRotation();
        bodyView.endRotation();

        headerView.refreshPreviousPage();
        headerView.refreshFollowingPage();
        bodyView.refreshPreviousPage();
        bodyView.refreshFollowingPage();
    }

    @Override
    public void onDetach() {
        // Resets the page dates only, without endRotation's side-page refreshes.
        headerView.endRotation();
        bodyView.endRotation();
    }

    @Override
    public void refresh() {

        // Refreshes only the side pages of both pagers; the current pages are not touched.
        headerView.refreshPreviousPage();
        headerView.refreshFollowingPage();
        bodyView.refreshPreviousPage();
        bodyView.refreshFollowingPage();
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    public void refreshBodyPages() {
        bodyView.refreshAll();
    }

    public void refreshBodyCurrentPage() {
        bodyView.refreshCurrentPage();
    }

    public void refreshHeaderAndBody() {
        // Re-dates the current page of each pager; side pages are left alone.
        headerView.resetCurrentPageDate();
        bodyView.resetCurrentPageDate();
    }

    public void refreshHeaderPage() {
        headerView.refreshCurrentPage();
    }

    /**
     * 中心日期的下一天的星期与 getFirstWeekday() 相同时翻到下一页，否则复位
     */
    public void updateHeaderForNextDay() {
        // Compares the weekday after the focus date with the first weekday. For example, with a
        // first weekday of 2, a focus date whose next day has weekday 2 is the last day of its
        // week, so the header scrolls to the following page.
        if (calendarViewController.getFocusDate().addDays(1).getWeekDay() == calendarViewController.getFirstWeekday()) {
            headerView.scrollToFollowingPage();
        } else {
            headerView.endRotation();
        }
    }

    /**
     * 中心日期的星期与 getFirstWeekday() 相同时翻到上一页，否则复位
     */
    public void updateHeaderForPreviousDay() {
        // Unlike updateHeaderForNextDay, this checks the focus date itself, so the header scrolls
        // back when the focus date is the first day of its week.
        if (calendarViewController.getFocusDate().getWeekDay() == calendarViewController.getFirstWeekday()) {
            headerView.scrollToPreviousPage();
        } else {
            headerView.endRotation();
        }
    }

    public void refreshBodyForPreviousDay() {
        // Both day-step helpers refresh only the body's current page; the header is handled by the
        // update methods above.
        bodyView.refreshCurrentPage();
    }

    public void refreshBodyForFollowingDay() {
        this.bodyView.refreshCurrentPage();
    }

    @Override
    public boolean isShowing() {
        // True while either pager reports a rotation in progress.
        return this.headerView.isRotating() || this.bodyView.isRotating();
    }
}
