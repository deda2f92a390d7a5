package com.velrizo.calendar.view;

import android.content.Context;

import com.velrizo.calendar.CalendarViewController;

/**
 * calendarViewController must be set before the page callbacks run, because they read dates from
 * it without a null check.
 */
public abstract class CalendarWeekViewAdapter extends InfinitePagerAdapter {
    protected CalendarViewController calendarViewController;
    
    public CalendarWeekViewAdapter(Context context) {
        super(context);
    }

    public void setCalendarViewController(CalendarViewController calendarViewController) {
        this.calendarViewController = calendarViewController;
    }

    @Override
    public void onRotateForward() {
    }

    @Override
    public void onRotateBackward() {
    }

    /**
     * This refreshes the center page, sets the right page to the next week start, and then sets the
     * left page to the previous week start.
     */
    @Override
    public void refreshPages() {
        refreshCenterPage();
        resetRightPageDate();
        resetLeftPageDate();
    }

    /**
     * This sets the center page to the week start, the right page to the next week start, and the
     * left page to the previous week start.
     */
    @Override
    public void resetPageDates() {
        resetCenterPageDate();
        resetRightPageDate();
        resetLeftPageDate();
    }

    @Override
    public void refreshCenterPage() {
        CalendarWeekPageView pageView = (CalendarWeekPageView) getCenterPage();
        // Pages that do not exist yet are skipped.
        if (pageView != null) {
            pageView.refresh(false);
        }
    }

    @Override
    public void resetCenterPageDate() {
        CalendarWeekPageView pageView = (CalendarWeekPageView) getCenterPage();
        if (pageView != null) {
            pageView.setDate(calendarViewController.getWeekStart());
        }
    }

    @Override
    public void resetLeftPageDate() {
        CalendarWeekPageView pageView = (CalendarWeekPageView) getLeftPage();
        if (pageView != null) {
            pageView.setDate(calendarViewController.getPrevWeekStart());
        }
    }

    @Override
    public void resetRightPageDate() {
        CalendarWeekPageView pageView = (CalendarWeekPageView) getRightPage();
        if (pageView != null) {
            pageView.setDate(calendarViewController.getNextWeekStart());
        }
    }
}
