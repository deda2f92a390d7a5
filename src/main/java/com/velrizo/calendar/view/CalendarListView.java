/*
 * Hosts day-list pages in an infinite pager and forwards page events to the calendar controller:
 * "will move" when a neighbour page is selected, "did move" once the rotation completes. Pages
 * come from a CalendarListViewAdapter that reads its dates from the same controller.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.view.abs.ICalendarView;

public class CalendarListView extends InfiniteViewPager implements ICalendarView {
  // model data
  private CalendarViewController calendarController;

  // views
  private CalendarListViewAdapter listAdapter;

  public CalendarListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CalendarListView(Context context) {
    super(context);
  }

  @Override
  public void setCalendarViewController(CalendarViewController calendarViewController) {
    // listAdapter is assigned only in createAdapter, so that must have run before the controller
    // is set.
    this.calendarController = calendarViewController;
    this.listAdapter.setCalendarViewController(calendarController);
  }

  @Override
  public void onDetach() {
    endRotation();
  }


  @Override
  public void refresh() {
    // Rebuilds the neighbouring pages, following first and then previous.
    refreshFollowingPage();
    refreshPreviousPage();
  }

  @Override
  public InfinitePagerAdapter createAdapter(Context context) {
    listAdapter = new CalendarListViewAdapter(context);
    return listAdapter;
  }

  @Override
  public void onCurrentPageSelected() {
    // The only callback that tolerates a missing controller; the other page callbacks dereference
    // it directly.
    if (calendarController != null) {
      calendarController.refreshViews();
    }
  }

  @Override
  public void onFollowingPageSelected() {
    calendarController.willMoveToFollowingDay();
  }

  @Override
  public void onPreviousPageSelected() {
    calendarController.willMoveToPreviousDay();
  }

  @Override
  public void onRotatedForward() {
    calendarController.didMoveToFollowingDay();
  }

  @Override
  public void onRotatedBackward() {
    calendarController.didMoveToPreviousDay();
  }

  @Override
  public void onRotatedForwardAnimated() {

  }

  @Override
  public void onRotatedBackwardAnimated() {

  }

  @Override
  public void onFollowingPageRefreshRequested() {
    refreshFollowingPage();
  }

  @Override
  public void onPreviousPageRefreshRequested() {
    refreshPreviousPage();
  }

  @Override
  public View getAndroidView() {
    return this;
  }

  @Override
  public boolean isShowing() {
    // Reports the pager's rotation state as whether this view is showing.
    return isRotating();
  }
}
