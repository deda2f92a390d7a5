package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velrizo.calendar.CalendarViewController;

/**
 * Forwards pager events to the calendar controller. Only onRefreshRequested tolerates a missing
 * controller; the other forwards need it set.
 */
public abstract class CalendarDayBodyViewPager extends InfiniteViewPager {
    public CalendarDayBodyViewPager(Context context) {
        super(context);
    }

    public CalendarDayBodyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Assigned only by a subclass's obtainAdapter, so that must have run before
     * setCalendarViewController, rotation or page lookups.
     */
    protected CalendarDayBodyViewAdapter adapter;
    private CalendarViewController viewController;

    @Override
    public void onRefreshRequested() {
        if (viewController != null)
            viewController.refreshViews();
    }

    @Override
    public void onReloadRequested() {
        viewController.reload();
    }

    @Override
    public void onDataChanged() {
        viewController.notifyDataChanged();
    }

    @Override
    public void onNavigateNext() {
        viewController.navigateNext();
    }

    @Override
    public void onScrollToToday() {
        viewController.scrollToToday();
    }

    @Override
    public void onMovedForward() {
        // Scroll position is reset to 0 before the neighbouring pages are refreshed.
        resetScrollPosition();
        refreshNextPage();
        refreshPreviousPage();
    }

    @Override
    public void onMovedBackward() {
        resetScrollPosition();
        refreshNextPage();
        refreshPreviousPage();
    }

    private void resetScrollPosition() {
        viewController.scrollToPosition(0);
    }

    @Override
    public void onNextPageInvalidated() {
        refreshNextPage();
    }

    @Override
    public void onPreviousPageInvalidated() {
        refreshPreviousPage();
    }

    @Override
    public void rotateForward() {
        adapter.onRotateForward();
        super.rotateForward();
    }

    @Override
    public void rotateBackward() {
        adapter.onRotateBackward();
        super.rotateBackward();
    }



    /**
     * Offset is relative to the current page, so 0 is the current page. The cast assumes every
     * page is a CalendarDayBodyPageView.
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
