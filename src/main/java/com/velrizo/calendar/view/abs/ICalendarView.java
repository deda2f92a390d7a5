/*
 * Declares the operations a calendar view implements: exposing its Android View, taking a
 * controller, refreshing, reporting whether it shows, detaching, and starting or ending rotation.
 */
package com.velrizo.calendar.view.abs;

import android.view.View;

import com.velrizo.calendar.CalendarViewController;

/**
 * 视图层抽象
 */
public interface ICalendarView {
    /**
     * SDK View
     */
    View getAndroidView();

    void setCalendarViewController(CalendarViewController controller);

    void refresh();

    boolean isShowing();

    void onDetach();

    void startRotation();

    void endRotation();
}
