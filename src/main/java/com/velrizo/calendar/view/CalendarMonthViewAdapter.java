/*
 * Builds the month pages for the pager and keeps their dates in step with the controller: page
 * index 0 gets the previous month, index 2 the next month, and any other index the current month.
 * refreshPages only redraws the three pages. resetPageDates gives each page new grid and month
 * start dates and rebuilds it through applyPageDates. Every refresh and reset method does nothing
 * until a controller is set and the page exists. reloadPreviousPage and reloadNextPage have no
 * such check and need the side page to exist.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.calendar.CalendarViewController;
import com.velrizo.utils.ZXDate;

public class CalendarMonthViewAdapter extends InfinitePagerAdapter {

    private CalendarMonthView monthView;
    private CalendarViewController controller;

    public CalendarMonthViewAdapter(Context context, CalendarMonthView monthView) {
        super(context);
        this.monthView = monthView;
    }

    public void setCalendarViewController(CalendarViewController controller) {
        this.controller = controller;
    }

    @Override
    public View createPageView(ViewGroup parent, int pageIndex) {
        CalendarMonthPageView pageView = new CalendarMonthPageView(this.context, this.monthView);
        pageView.setCalendarViewController(this.controller);
        // Index 2 gets the dates resetRightPageDate gives the right page, and index 0 the dates
        // resetLeftPageDate gives the left page; the two mappings must stay in step. The
        // controller must be set first.
        if (pageIndex == 2) {
            pageView.setStartDateOfTheFirstWeek(this.controller.getNextMonthGridStart());
            pageView.setFirstDateOfTheMonth(this.controller.getNextMonthStart());
        } else if (pageIndex == 0) {
            pageView.setStartDateOfTheFirstWeek(this.controller.getPrevMonthGridStart());
            pageView.setFirstDateOfTheMonth(this.controller.getPrevMonthStart());
        } else {
            pageView.setStartDateOfTheFirstWeek(this.controller.getGridStart());
            pageView.setFirstDateOfTheMonth(this.controller.getMonthStart());
        }

        return pageView;
    }

    @Override
    public void refreshPages() {
        // Redraw only; the pages keep their current dates.
        refreshCenterPage();
        updatePreviousPage();
        updateNextPage();
    }

    private void updateNextPage() {
        CalendarMonthPageView pageView = (CalendarMonthPageView) this.getRightPage();
        if (this.controller != null && pageView != null) {
            pageView.update();
        }
    }

    private void updatePreviousPage() {
        CalendarMonthPageView pageView = (CalendarMonthPageView) this.getLeftPage();
        if (this.controller != null && pageView != null) {
            pageView.update();
        }

    }

    @Override
    public void refreshCenterPage() {
        CalendarMonthPageView pageView = (CalendarMonthPageView) this.getCenterPage();
        if (this.controller != null && pageView != null) {
            pageView.update();
        }
    }

    @Override
    public void resetPageDates() {
        // The center page is re-dated first, then the right page, then the left.
        resetCenterPageDate();
        resetRightPageDate();
        resetLeftPageDate();
    }

    @Override
    public void resetCenterPageDate() {
        CalendarMonthPageView pageView = (CalendarMonthPageView) this.getCenterPage();
        if (this.controller != null && pageView != null) {
            applyPageDates(pageView, this.controller.getGridStart(), this.controller.getMonthStart());
        }

    }

    @Override
    public void resetLeftPageDate() {
        CalendarMonthPageView pageView = (CalendarMonthPageView) this.getLeftPage();
        if (this.controller != null && pageView != null) {
            applyPageDates(pageView, this.controller.getPrevMonthGridStart(), this.controller.getPrevMonthStart());
        }

    }

    @Override
    public void resetRightPageDate() {
        CalendarMonthPageView pageView = (CalendarMonthPageView) this.getRightPage();
        if (this.controller != null && pageView != null) {
            applyPageDates(pageView, this.controller.getNextMonthGridStart(), this.controller.getNextMonthStart());
        }

    }

    @Override
    public void onRotateForward() {
    }

    @Override
    public void onRotateBackward() {
    }

    public void reloadPreviousPage() {
        CalendarMonthPageView pageView = (CalendarMonthPageView) this.getLeftPage();
        // Called by the month view after an animated backward rotation; a missing left page throws
        // NullPointerException here.
        pageView.closeIfOpened();
    }

    public void reloadNextPage() {
        CalendarMonthPageView pageView = (CalendarMonthPageView) this.getRightPage();
        // Called by the month view after an animated forward rotation; the right page must exist.
        pageView.closeIfOpened();
    }

    /**
     * Both dates are set before refresh so the rebuild uses the new dates.
     */
    public static void applyPageDates(CalendarMonthPageView pageView, ZXDate startDate, ZXDate anchorDate) {
        pageView.setStartDateOfTheFirstWeek(startDate);
        pageView.setFirstDateOfTheMonth(anchorDate);
        // The rebuild reads the page's stored dates, so it must come after both setters.
        pageView.refresh();
    }
}
