/*
 * Holds a start date, end date, all-day flag and label for a picker. Listeners get the current
 * start and end dates each time setStartDate, setEndDate or setAllDay runs; setLabel notifies no
 * one. Listeners are called in the order they were added, and one added twice is called twice.
 */
package com.velrizo.editevent.model;

import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.List;

public class PickerModel {

    private ZXDate startDate;
    private ZXDate endDate;
    /**
     * A boxed value that stays null until setAllDay is called.
     */
    private Boolean allDay;
    private String label;

    private List<OnDateChangeListener> dateChangeListeners= new ArrayList<OnDateChangeListener>();

    public Boolean getAllDay() {
        return allDay;
    }

    public ZXDate getStartDate() {
        return startDate;
    }

    public ZXDate getEndDate() {
        return endDate;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Listeners are notified even though only the flag changed; they receive the unchanged dates.
     */
    public void setAllDay(Boolean allDay) {
        this.allDay = allDay;
        notifyDateChanged();
    }

    public void setStartDate(ZXDate startDate) {
        this.startDate = startDate;
        notifyDateChanged();
    }

    public void setEndDate(ZXDate endDate) {
        this.endDate = endDate;
        notifyDateChanged();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    private void notifyDateChanged(){
        for (OnDateChangeListener listener : dateChangeListeners) {
            listener.onDateChanged(startDate,endDate);
        }
    }

    /**
     * Accepts duplicates, and no removal method exists.
     */
    public void addOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        dateChangeListeners.add(onDateChangeListener);
    }


    public interface OnDateChangeListener {
        void onDateChanged(ZXDate startDate,ZXDate endDate);
    }
}
