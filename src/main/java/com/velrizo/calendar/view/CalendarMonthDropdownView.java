/*
 * Moves a day-level selection left and right inside the month grid: each page change shifts
 * selectedDate by one day and selectedCol by one column, then highlights that cell on
 * selectedRowView. Column limits computed in selectDate stop swiping past the month's first or
 * last day, and updateScrollEnabled reapplies them after each rotation. Opening and closing push
 * the selected date, or null, to the controller.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velrizo.base.utils.CrashUtils;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.utils.ZXDate;

public class CalendarMonthDropdownView extends InfiniteViewPager {

  private static final String TAG = "CalendarMonthDropdownView";
  // model data;
  private CalendarViewController calendarController;
  private boolean opened = false;

  // views
  private CalendarMonthDropdownViewAdapter pagerAdapter;

  // data
  private CalendarMonthRowView selectedRowView = null;
  private ZXDate selectedDate = null;
  /**
   * Column of the selected day in the current row, -1 before any selection; minSelectableCol and
   * maxSelectableCol narrow it within 0..6.
   */
  private int selectedCol = -1;
  private int minSelectableCol = 0;
  private int maxSelectableCol = 6;

  public CalendarMonthDropdownView(Context context) {
    super(context);
  }

  public CalendarMonthDropdownView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public boolean isOpened() {
    return this.opened;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  //// public methods
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public CalendarMonthRowView getSelectedRowView() {
    return selectedRowView;
  }

  public ZXDate getSelectedDate() {
    return selectedDate;
  }

  public int getSelectedCol() {
    return selectedCol;
  }

  @Override
  public void setCalendarViewController(CalendarViewController calendarViewController) {
    this.calendarController = calendarViewController;
    pagerAdapter.setCalendarViewController(calendarController);
  }

  /**
   * Closing passes -1 to the row so no cell is highlighted, while selectedCol is kept so reopening
   * restores the same cell.
   */
  public void setOpened(boolean opened) {
    this.opened = opened;
    notifyOpenStateChanged();

    if (selectedRowView != null) {
      if (!opened) {
        selectedRowView.setSelectedCol(-1);
      } else {
        selectedRowView.setSelectedCol(selectedCol);
      }
    }
  }

  /**
   * Only an opened dropdown reports its date; closing tells the controller nothing is selected.
   */
  private void notifyOpenStateChanged() {
    if (calendarController != null) {
      if (opened) {
        calendarController.selectDate(selectedDate);
      } else {
        calendarController.selectDate(null);
      }
    }
  }

  public void setSelectedRowView(CalendarMonthRowView selectedRowView) {
    this.selectedRowView = selectedRowView;
  }

  /**
   * selectedRowView must be set beforehand, since it is used at once. The range starts as the full
   * week 0..6 and narrows at month edges: if the 1st sits in column 3, yesterday is in another
   * month, so minSelectableCol becomes 3 and swiping back is blocked; the month's last day sets
   * maxSelectableCol the same way.
   */
  public void selectDate(ZXDate date, int col) {
    selectedDate = date;
    selectedCol = col;
    selectedRowView.setSelectedCol(selectedCol);

    ZXDate yesterday = date.addDays(-1);
    ZXDate tommrowDate = date.addDays(1);

    // 计算可选col范围
    minSelectableCol = 0;
    maxSelectableCol = 6;
    if (!date.isSameMonth(yesterday)) {
      minSelectableCol = col;
    }

    if (!date.isSameMonth(tommrowDate)) {
      maxSelectableCol = col;
    }

    notifyOpenStateChanged();
  }

  /**
   * Uses <= and >= so a column at or beyond a limit blocks that direction, e.g. column 0 with
   * minimum 0 blocks the previous page.
   */
  private void updateScrollEnabled() {
    if (getSelectedCol() <= minSelectableCol) {
      setScrollToPreviousViewDisabled(true);
    } else {
      setScrollToPreviousViewDisabled(false);
    }

    if (getSelectedCol() >= maxSelectableCol) {
      setScrollToFollowingViewDisabled(true);
    } else {
      setScrollToFollowingViewDisabled(false);
    }
  }

  @Override
  public InfinitePagerAdapter createAdapter(Context context) {
    pagerAdapter = new CalendarMonthDropdownViewAdapter(context, this);
    return pagerAdapter;
  }

  @Override
  public void onFollowingPageSelected() {
    if (selectedDate != null) {
      // Advances date and column together so the highlight stays on the matching cell.
      selectDate(selectedDate.addDays(1), selectedCol + 1);
    } else {
      // Without a selected date the move is only logged as an error and nothing changes.
      CrashUtils.logExceptionWithMessage("月视图下拉视图", new NullPointerException("Customed: selectedDate == null in infiniteViewPagerWillMoveToFollowingPage()"));
    }
  }

  @Override
  public void onPreviousPageSelected() {
    if (selectedDate != null) {
      selectDate(selectedDate.addDays(-1), selectedCol - 1);
    } else {
      CrashUtils.logExceptionWithMessage("月视图下拉视图", new NullPointerException("Customed: selectedDate == null in infiniteViewPagerWillMoveToPreviousPage()"));
    }
  }

  @Override
  public void onRotatedForward() {
    // Rebuild the incoming page, recompute the swipe limits for the new column, then request a
    // refresh of the next neighbour.
    refreshFollowingPage();
    updateScrollEnabled();
    requestFollowingPageRefresh();
  }

  @Override
  public void onRotatedBackward() {
    refreshPreviousPage();
    updateScrollEnabled();
    requestPreviousPageRefresh();
  }

  @Override
  public void onRotatedForwardAnimated() {
    refreshPreviousPage();
    refreshFollowingPage();
    updateScrollEnabled();
  }

  @Override
  public void onRotatedBackwardAnimated() {
    refreshPreviousPage();
    refreshFollowingPage();
    updateScrollEnabled();
  }

  @Override
  public void scrollToFollowingPage() {
    // The adapter rebinds the right page to the selected date before the base scroll starts.
    pagerAdapter.onRotateForward();
    super.scrollToFollowingPage();
  }

  @Override
  public void scrollToPreviousPage() {
    pagerAdapter.onRotateBackward();
    super.scrollToPreviousPage();
  }

  @Override
  public void endRotation() {
    // Limits are recomputed after the base class finishes the rotation.
    super.endRotation();
    updateScrollEnabled();
  }

  @Override
  public void onFollowingPageRefreshRequested() {
  }

  @Override
  public void onPreviousPageRefreshRequested() {
  }

  @Override
  public void onCurrentPageSelected() {
    if (calendarController != null) {
      calendarController.refreshViews();
    }
  }
}
