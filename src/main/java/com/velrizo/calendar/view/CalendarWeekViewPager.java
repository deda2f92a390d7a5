/*
 * Adapts the infinite pager to weeks, where subclasses supply the adapter and page offset 0 is the
 * current week. The controller passed in is shared with that adapter. Selection callbacks tell the
 * controller a move to a neighbouring week is about to happen, and rotation callbacks tell it the
 * move has finished. Animated rotations and refresh requests refresh the current page together
 * with the page in the direction of travel.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velrizo.calendar.CalendarViewController;

public abstract class CalendarWeekViewPager extends InfiniteViewPager {
    private CalendarViewController viewController;
    protected CalendarWeekViewAdapter adapter;

    public CalendarWeekViewPager(Context context) {
        super(context);
    }

    public CalendarWeekViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollToFollowingPage() {
        // The adapter is told about the rotation before the base class scrolls.
        adapter.onRotateForward();
        super.scrollToFollowingPage();
    }

    @Override
    public void scrollToPreviousPage() {
        adapter.onRotateBackward();
        super.scrollToPreviousPage();
    }

    public CalendarWeekPageView getPageView(int position) {
        // The position is an offset handed to the adapter's getPageAt, and the result is cast to a
        // week page.
        return (CalendarWeekPageView) adapter.getPageAt(position);
    }

    public CalendarWeekPageView getCurrentView() {
        return getPageView(0);
    }

    @Override
    public void setCalendarViewController(CalendarViewController viewController) {
        this.viewController = viewController;
        // The adapter must already exist, so createAdapter has to have run before this call.
        adapter.setCalendarViewController(viewController);
    }

    @Override
    public void onCurrentPageSelected() {
        // This is the only callback here that allows a null controller; the others call it
        // directly.
        if (viewController != null) {
            viewController.refreshViews();
        }
    }

    @Override
    public void onFollowingPageSelected() {
        viewController.willMoveToFollowingWeek();
    }

    @Override
    public void onPreviousPageSelected() {
        viewController.willMoveToPreviousWeek();
    }

    @Override
    public void onRotatedForward() {
        viewController.didMoveToFollowingWeek();
    }

    @Override
    public void onRotatedBackward() {
        viewController.didMoveToPreviousWeek();
    }

    @Override
    public void onRotatedForwardAnimated() {
        refreshCurrentPage();
        refreshFollowingPage();
    }

    @Override
    public void onRotatedBackwardAnimated() {
        refreshCurrentPage();
        refreshPreviousPage();
    }

    @Override
    public void onFollowingPageRefreshRequested() {
        refreshCurrentPage();
        refreshFollowingPage();
    }

    @Override
    public void onPreviousPageRefreshRequested() {
        refreshCurrentPage();
        refreshPreviousPage();
    }
}
