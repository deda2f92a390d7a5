/*
 * Week-header pager that hands its page events to the calendar controller. Selecting a side page
 * announces a move to the next or previous week, finished rotations report that move, and settling
 * on the current page asks the controller for a view refresh. Its adapter is created in
 * createAdapter and receives the controller in setCalendarViewController, so createAdapter must
 * have run before the controller is set.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velrizo.calendar.CalendarViewController;

/**
 * 日历日期栏控件
 */
public class CalendarDayHeaderView extends InfiniteViewPager {

    /**
     * 日历控制器
     */
    private CalendarViewController calendarViewController;
    /**
     * 日历适配器
     */
    private CalendarDayHeaderViewAdapter adapter;

    public CalendarDayHeaderView(Context context) {
        super(context);
    }

    public CalendarDayHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCalendarViewController(CalendarViewController controller) {
        this.calendarViewController = controller;
        // The adapter must already exist here; it passes the controller on to each header page it
        // creates.
        this.adapter.setCalendarViewController(controller);
    }


    @Override
    public InfinitePagerAdapter createAdapter(Context context) {
        this.adapter = new CalendarDayHeaderViewAdapter(context);
        return adapter;
    }

    @Override
    public void onCurrentPageSelected() {
        // Only this callback tolerates a missing controller; the week callbacks below dereference
        // it without a check.
        if(calendarViewController != null) {
            calendarViewController.refreshViews();
        }
    }



    @Override
    public void onFollowingPageSelected() {
        // The "will" calls come when a side page is selected, the "did" calls below when the
        // rotation has happened.
        calendarViewController.willMoveToFollowingWeek();
    }


    @Override
    public void onPreviousPageSelected() {
        calendarViewController.willMoveToPreviousWeek();
    }

    @Override
    public void onRotatedForward() {
        calendarViewController.didMoveToFollowingWeek();
    }

    @Override
    public void onRotatedBackward() {
        calendarViewController.didMoveToPreviousWeek();

    }

    @Override
    public void onRotatedForwardAnimated() {
        // Animated and scrolled ends in either direction take the same two steps: re-date the
        // three pages, then rebuild the page on that side.
        endRotation();
        refreshFollowingPage();

    }

    @Override
    public void onRotatedBackwardAnimated() {
        endRotation();
        refreshPreviousPage();

    }

    @Override
    public void onFollowingPageRefreshRequested() {
        endRotation();
        refreshFollowingPage();

    }

    @Override
    public void onPreviousPageRefreshRequested() {
        endRotation();
        refreshPreviousPage();
    }


    public CalendarDayHeaderPageView getPageView(int position) {
        // The cast holds because this pager's adapter creates only CalendarDayHeaderPageView
        // pages.
        return (CalendarDayHeaderPageView) adapter.getPageAt(position);
    }

    public CalendarDayHeaderPageView getCurrentView() {
        return getPageView(0);
    }
}
