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

    /**
     * The adapter hook runs before the base rotation. adapter must already be assigned by
     * createPagerAdapter.
     */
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
     * The position is passed straight to the adapter, and 0 is the current page.
     */
    public CalendarWeekPageView getPageView(int position) {
        return (CalendarWeekPageView) adapter.getPageAt(position);
    }

    public CalendarWeekPageView getCurrentView() {
        return getPageView(0);
    }

    @Override
    public void setCalendarViewController(CalendarViewController viewController) {
        this.viewController = viewController;
        // This requires the adapter to exist already.
        adapter.setCalendarViewController(viewController);
    }

    @Override
    public void onPrepare() {
        // Only onPrepare tolerates a missing controller; the callbacks below dereference it
        // directly.
        if (viewController != null) {
            viewController.refreshViews();
        }
    }

    @Override
    public void onRefreshPage() {
        viewController.playEntryAnimation();
    }

    @Override
    public void onSwitchPage() {
        viewController.navigatePrevious();
    }

    @Override
    public void onNextPage() {
        viewController.expandAllDay();
    }

    @Override
    public void onPreviousPage() {
        viewController.clearSelection();
    }

    /**
     * Edges and loops refresh all pages and then one side page.
     */
    @Override
    public void onLeftEdge() {
        refreshAll();
        refreshRight();
    }

    @Override
    public void onRightEdge() {
        refreshAll();
        refreshCenter();
    }

    @Override
    public void onLeftLoop() {
        refreshAll();
        refreshRight();
    }

    @Override
    public void onRightLoop() {
        refreshAll();
        refreshCenter();
    }
}
