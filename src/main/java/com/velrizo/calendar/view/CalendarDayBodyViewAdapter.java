/*
 * Keeps the day-body pager's three pages dated from the CalendarViewController, which must be set
 * before any date reset or rotation. The reset methods shift the previous, current or next day by
 * the controller's scroll position. The rotate methods give the incoming page the controller's
 * focus date before the pager scrolls to it.
 */
package com.velrizo.calendar.view;

import android.content.Context;

import com.velrizo.calendar.CalendarViewController;

import hugo.weaving.DebugLog;

public abstract class CalendarDayBodyViewAdapter extends InfinitePagerAdapter {
    public CalendarDayBodyViewAdapter(Context context) {
        super(context);
    }
    /**
     * Set through setCalendarViewController; every date method below reads it.
     */
    protected CalendarViewController viewController;

    public void setCalendarViewController(CalendarViewController viewController) {
        this.viewController = viewController;
    }

    /**
     * Full refresh and full date reset do nothing here; pages are updated one at a time through
     * the methods below.
     */
    @Override
    public void refreshPages() {
    }

    @Override
    public void resetPageDates() {
    }

    @Override
    public void refreshCenterPage() {
        CalendarDayBodyPageView pageView = (CalendarDayBodyPageView) getCenterPage();
        if(pageView!=null){
            pageView.reload(false);
        }
    }

    @Override
    public void resetCenterPageDate() {
        CalendarDayBodyPageView pageView = (CalendarDayBodyPageView) getCenterPage();
        if(pageView!=null) {
            // Example: a current date D with scroll position 2 gives the centre page D+2; the left
            // and right pages get the previous and next day plus 2 in the same way.
            pageView.setDate(viewController.getCurrentDate().addDays(viewController.getScrollPosition()));
        }
    }

    @Override
    public void resetLeftPageDate() {
        CalendarDayBodyPageView pageView = (CalendarDayBodyPageView) getLeftPage();
        if(pageView != null){
            pageView.setDate(viewController.getPreviousDay().addDays(viewController.getScrollPosition()));
        }
    }

    @Override
    public void resetRightPageDate() {
        CalendarDayBodyPageView centerPage = (CalendarDayBodyPageView)getRightPage();
        if(centerPage != null){
            centerPage.setDate(viewController.getNextDay().addDays(viewController.getScrollPosition()));
        }
    }

    /**
     * Hugo's DebugLog logs the call and its duration in debug builds. Unlike the reset methods,
     * this requires the right page to exist.
     */
    @DebugLog
    @Override
    public void onRotateForward() {
        CalendarDayBodyPageView pageView = (CalendarDayBodyPageView)getRightPage();
        pageView.setDate(viewController.getFocusDate());
    }

    @Override
    public void onRotateBackward() {
        CalendarDayBodyPageView pageView = (CalendarDayBodyPageView)getLeftPage();
        pageView.setDate(viewController.getFocusDate());
    }


}
