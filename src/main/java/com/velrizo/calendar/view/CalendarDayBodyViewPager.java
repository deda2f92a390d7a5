/*
 * Turns page events into CalendarViewController calls. Selecting a neighbour page announces the
 * coming move and a finished rotation confirms it; an animated rotation resets the scroll position
 * to 0 and refreshes both neighbours. Before scrolling to a neighbour, the adapter first gives
 * that page the focus date. The adapter field is filled by a subclass's createAdapter and must
 * exist before setCalendarViewController, which hands the controller on to it.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velrizo.calendar.CalendarViewController;

public abstract class CalendarDayBodyViewPager extends InfiniteViewPager {
    public CalendarDayBodyViewPager(Context context) {
        super(context);
    }

    public CalendarDayBodyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Assigned by the subclass's createAdapter; getPageView and the scroll methods read it.
     */
    protected CalendarDayBodyViewAdapter adapter;
    private CalendarViewController viewController;

    @Override
    public void onCurrentPageSelected() {
        // Only this callback tolerates a missing controller; the others need it set.
        if (viewController != null)
            viewController.refreshViews();
    }

    @Override
    public void onFollowingPageSelected() {
        viewController.willMoveToFollowingDay();
    }

    @Override
    public void onPreviousPageSelected() {
        viewController.willMoveToPreviousDay();
    }

    @Override
    public void onRotatedForward() {
        viewController.didMoveToFollowingDay();
    }

    @Override
    public void onRotatedBackward() {
        viewController.didMoveToPreviousDay();
    }

    @Override
    public void onRotatedForwardAnimated() {
        // The scroll position goes back to 0 first, then the following and previous pages are
        // refreshed.
        resetScrollPosition();
        refreshFollowingPage();
        refreshPreviousPage();
    }

    @Override
    public void onRotatedBackwardAnimated() {
        resetScrollPosition();
        refreshFollowingPage();
        refreshPreviousPage();
    }

    private void resetScrollPosition() {
        viewController.scrollToPosition(0);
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
    public void scrollToFollowingPage() {
        // The target page gets its date before the base class scrolls to it.
        adapter.onRotateForward();
        super.scrollToFollowingPage();
    }

    @Override
    public void scrollToPreviousPage() {
        adapter.onRotateBackward();
        super.scrollToPreviousPage();
    }



    /**
     * Offset 0 is the current page; other offsets are resolved by the adapter's getPageAt.
     */
    public CalendarDayBodyPageView getPageView(int offset){
        return (CalendarDayBodyPageView)adapter.getPageAt(offset);
    }

    public CalendarDayBodyPageView getCurrentView(){
        return getPageView(0);
    }

    @Override
    public void setCalendarViewController(CalendarViewController viewController) {
        this.viewController = viewController;
        adapter.setCalendarViewController(viewController);
    }



}
