package com.velrizo.calendar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.calendar.CalendarViewController;

/**
 * Builds the header pages. Position 0 starts at the previous week start, 2 at the next week start,
 * and any other position at the week start.
 */
public class CalendarDayHeaderViewAdapter extends InfinitePagerAdapter {

    private final String TAGCHVA = "CalendarDayHeaderViewAdapter";
    private CalendarViewController calendarViewController;

    public CalendarDayHeaderViewAdapter(Context context) {
        super(context);
    }

    public void setCalendarViewController(CalendarViewController controller) {
        this.calendarViewController = controller;
    }

    @Override
    public View createPageView(ViewGroup container, int position) {
        CalendarDayHeaderPageView view = new CalendarDayHeaderPageView(context);
        // The controller must be set on this adapter before any page is created, since its dates
        // are read right away.
        view.setCalendarViewController(this.calendarViewController);

        if (position == 0) {
            view.setStartDate(this.calendarViewController.getPrevWeekStart());
        } else if (position == 2) {
            view.setStartDate(this.calendarViewController.getNextWeekStart());
        } else {
            view.setStartDate(this.calendarViewController.getWeekStart());
        }

        // Fills the texts so the first draw has them.
        view.updateDayTexts();
        return view;
    }


    @Override
    public void refreshPages() {
        // Each hook works on the page it names: refreshCenterPage refreshes the
        // center page, resetRightPageDate the right page and resetLeftPageDate the left page.
        refreshCenterPage();
        resetRightPageDate();
        resetLeftPageDate();
    }

    @Override
    public void resetPageDates() {
        // Same three refreshes as refreshPages, with the center page reached through
        // resetCenterPageDate.
        resetCenterPageDate();
        resetRightPageDate();
        resetLeftPageDate();
    }

    @Override
    public void onRotateForward() {

    }

    @Override
    public void onRotateBackward() {

    }

    @Override
    public void refreshCenterPage() {
        // Re-anchors the center page, exactly as resetCenterPageDate does.
        resetCenterPageDate();
    }

    @Override
    public void resetCenterPageDate() {
        CalendarDayHeaderPageView centerPageView = (CalendarDayHeaderPageView) getCenterPage();
        // Null when the pager has no page in that slot.
        if (centerPageView != null) {
            centerPageView.setStartDate(this.calendarViewController.getWeekStart());
            centerPageView.updateDayTexts();
        }
    }

    @Override
    public void resetLeftPageDate() {
        CalendarDayHeaderPageView leftPageView = (CalendarDayHeaderPageView) getLeftPage();
        if (leftPageView != null) {
            leftPageView.setStartDate(this.calendarViewController.getPrevWeekStart());
            leftPageView.updateDayTexts();
        }
    }

    @Override
    public void resetRightPageDate() {
        CalendarDayHeaderPageView rightPageView = (CalendarDayHeaderPageView) getRightPage();
        if (rightPageView != null) {
            rightPageView.setStartDate(this.calendarViewController.getNextWeekStart());
            rightPageView.updateDayTexts();
        }
    }

}
