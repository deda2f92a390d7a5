package com.velrizo.setting.widget;

/**
 * Called after a row's checked state has flipped. It passes no arguments, so receivers read the
 * state from the views.
 */
public interface VisibleCalendarItemView$OnCheckedChangeListener {
    void onCheckedChanged();
}
