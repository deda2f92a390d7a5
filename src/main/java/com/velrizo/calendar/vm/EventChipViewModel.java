/*
 * Bundles what an event chip needs: its controller, bounds, date, calendar instance, an optional
 * click listener and a two-slot time range. The controller, bounds, date and instance are fixed at
 * construction; the listener can be supplied then or set later, and performClick forwards to it.
 */
package com.velrizo.calendar.vm;

import android.graphics.Rect;
import android.view.View;

import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.view.EventChipView;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

/**
 * 日历EventChip所承载的Model信息
 */
public class EventChipViewModel extends IViewModelNoRefDefault<EventChipView> {
    private final CalendarViewController controller;

    /**
     * The Rect is kept by reference, so later changes by the caller to that Rect show up here.
     */
    private final Rect bounds;

    private final ZXDate date;

    /**
     * Both slots start null; getTimeRange returns this same array, so callers fill and read the
     * range in place.
     */
    private final Long[] timeRange = new Long[2];

    private final CalendarInstance instance;

    private View.OnClickListener clickListener;

    public EventChipViewModel(CalendarViewController controller, Rect bounds, ZXDate date, CalendarInstance instance) {
        this.controller = controller;
        this.bounds = bounds;
        this.date = date;
        this.instance = instance;
    }

    /**
     * Same as the four-argument constructor, but also installs a click listener at construction.
     */
    public EventChipViewModel(CalendarViewController controller, Rect bounds, ZXDate date, CalendarInstance instance, View.OnClickListener clickListener) {
        this.controller = controller;
        this.bounds = bounds;
        this.date = date;
        this.instance = instance;
        this.clickListener = clickListener;
    }

    public CalendarViewController getController() {
        return controller;
    }

    public Rect getBounds() {
        return bounds;
    }

    public ZXDate getDate() {
        return date;
    }

    public CalendarInstance getInstance() {
        return instance;
    }

    /**
     * Does nothing when no listener has been set, so callers need not check first.
     */
    public void performClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public Long[] getTimeRange() {
        return timeRange;
    }
}
