/*
 * Builds and rebinds the three dropdown pages from the dropdown view's selected date: the left
 * page gets the day before, the centre the day itself and the right the day after. Page getters
 * may return null before pages exist, so each binding goes through bindDate, which skips missing
 * pages.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.calendar.CalendarViewController;
import com.velrizo.utils.ZXDate;

public class CalendarMonthDropdownViewAdapter extends InfinitePagerAdapter {

  private CalendarMonthDropdownView dropdownView;
  private CalendarViewController calendarController;

  public CalendarMonthDropdownViewAdapter(Context context, CalendarMonthDropdownView dropdownView) {
    super(context);
    this.dropdownView = dropdownView;
  }

  public void setCalendarViewController(CalendarViewController calendarController) {
    this.calendarController = calendarController;
  }

  @Override
  public View createPageView(ViewGroup container, int position) {
    CalendarMonthDropdownPageView pageView = new CalendarMonthDropdownPageView(this.context, calendarController);

    // Pages built while no date is selected stay unbound and show no events.
    ZXDate selectedDate = dropdownView.getSelectedDate();
    if (position == 2 && selectedDate != null) {
      // the last
      pageView.setDate(selectedDate.addDays(1));
    }

    if (position == 0 && selectedDate != null) {
      // the first
      pageView.setDate(selectedDate.addDays(-1));
    }

    if (position == 1 && selectedDate != null) {
      // the center
      pageView.setDate(selectedDate);
    }

    return pageView;
  }

  @Override
  public void refreshPages() {
  }

  @Override
  public void resetPageDates() {
  }

  @Override
  public void refreshCenterPage() {
    // Both center-page hooks rebind the center page to the selected date.
    resetCenterPageDate();
  }

  @Override
  public void resetCenterPageDate() {
    bindDate((CalendarMonthDropdownPageView) getCenterPage(), dropdownView.getSelectedDate());
  }

  @Override
  public void resetLeftPageDate() {
    // Unlike the centre binding, these call addDays on the selected date, so a date must be
    // selected first.
    bindDate((CalendarMonthDropdownPageView) getLeftPage(), dropdownView.getSelectedDate().addDays(-1));
  }

  @Override
  public void resetRightPageDate() {
    bindDate((CalendarMonthDropdownPageView) getRightPage(), dropdownView.getSelectedDate().addDays(1));
  }

  @Override
  public void onRotateForward() {
    // The incoming right page is rebound to the current selected date; onRotateBackward does the
    // same for the left page.
    bindDate((CalendarMonthDropdownPageView) getRightPage(), dropdownView.getSelectedDate());
  }

  @Override
  public void onRotateBackward() {
    bindDate((CalendarMonthDropdownPageView) getLeftPage(), dropdownView.getSelectedDate());
  }

  private static void bindDate(CalendarMonthDropdownPageView pageView, ZXDate date) {
    if (pageView != null) {
      pageView.setDate(date);
    }
  }
}
