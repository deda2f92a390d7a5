package com.velrizo.calendar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.calendar.CalendarViewController;

/**
 * Supplies the three pager pages, each bound to a date taken from the controller.
 */
public class CalendarListViewAdapter extends InfinitePagerAdapter {

  private CalendarViewController calendarController;

  public CalendarListViewAdapter(Context context) {
    super(context);
  }

  public void setCalendarViewController(CalendarViewController calendarController) {
    this.calendarController = calendarController;
  }

  /**
   * Each call inflates a fresh page and loads its events, so the controller must already be set;
   * position 0 shows the previous day, 2 the next day, any other the current date.
   */
  @Override
  public View createPageView(ViewGroup container, int position) {
    CalendarListPageView pageView = new CalendarListPageView(this.context, calendarController);

    if (position == 0) {
      // the first
      pageView.setDate(calendarController.getPreviousDay());
    } else if (position == 2) {
      // the last
      pageView.setDate(calendarController.getNextDay());
    } else {
      // the center
      pageView.setDate(calendarController.getCurrentDate());
    }

    return pageView;
  }

  @Override
  public void refreshPages() {
    refreshCenterPage();
    resetRightPageDate();
    resetLeftPageDate();
  }

  @Override
  public void resetPageDates() {
    resetCenterPageDate();
    resetRightPageDate();
    resetLeftPageDate();
  }

  /**
   * Both center-page hooks rebind the center page; the page getters can return null before pages exist.
   */
  @Override
  public void refreshCenterPage() {
    CalendarListPageView pageView = (CalendarListPageView) getCenterPage();
    if (pageView != null) {
      pageView.setDate(calendarController.getCurrentDate());
    }
  }

  @Override
  public void resetCenterPageDate() {
    CalendarListPageView pageView = (CalendarListPageView) getCenterPage();
    if (pageView != null) {
      pageView.setDate(calendarController.getCurrentDate());
    }
  }

  @Override
  public void resetLeftPageDate() {
    CalendarListPageView pageView = (CalendarListPageView) getLeftPage();
    if (pageView != null) {
      pageView.setDate(calendarController.getPreviousDay());
    }
  }

  @Override
  public void resetRightPageDate() {
    CalendarListPageView pageView = (CalendarListPageView) getRightPage();
    if (pageView != null) {
      pageView.setDate(calendarController.getNextDay());
    }
  }

  @Override
  public void onRotateForward() {

  }

  @Override
  public void onRotateBackward() {

  }
}
