package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.view.abs.ICalendarView;

public class CalendarMonthView extends InfiniteViewPager implements ICalendarView {

    private CalendarViewController controller;
    private CalendarMonthViewAdapter adapter;

    public CalendarMonthView(Context context) {
        super(context);
    }

    public CalendarMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCalendarViewController(CalendarViewController controller) {
        this.controller = controller;
        // The adapter must already exist from setupAdapter, or this throws NullPointerException.
        this.adapter.setCalendarViewController(controller);
    }

    @Override
    public void onDetach() {
        this.releasePages();
    }

    @Override
    public void refresh() {
        // Refreshes by paging back and then forward instead of redrawing the pages directly.
        this.moveToPreviousPage();
        this.moveToNextPage();
    }

    @Override
    public InfinitePagerAdapter setupAdapter(Context context) {
        this.adapter = new CalendarMonthViewAdapter(context, this);
        return this.adapter;
    }

    /**
     * These callbacks require a controller to be set.
     */
    @Override
    public void onSwipeToPrevious() {
        this.controller.swipeToPrevious();
    }

    @Override
    public void onSwipeToNext() {
        this.controller.swipeToNext();
    }

    @Override
    public void onScrolledToPrevious() {
        this.controller.handleScrolledToPrevious();
    }

    @Override
    public void onScrolledToNext() {
        this.controller.handleScrolledToNext();
    }

    /**
     * The month view has no week step, so callers must use showPreviousPage and showNextPage
     * instead.
     */
    @Override
    public void showPreviousWeek() {
        throw new IllegalStateException();
    }

    @Override
    public void showNextWeek() {
        throw new IllegalStateException();
    }

    @Override
    public void showPreviousPage() {
        this.moveToPreviousPage();
        this.adapter.reloadPreviousPage();
    }

    @Override
    public void showNextPage() {
        this.moveToNextPage();
        this.adapter.reloadNextPage();
    }

    /**
     * Safe to call before a controller is set; nothing happens in that case.
     */
    @Override
    public void requestReload() {
        if (controller != null) {
            this.controller.reloadData();
        }
    }

    @Override
    public View getAndroidView() {
        return this;
    }
}
