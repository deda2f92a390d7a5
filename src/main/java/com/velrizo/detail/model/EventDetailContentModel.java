/*
 * Holds an event, a cloned working copy of it and its calendar instance, so edits can go to the
 * copy while the original stays as loaded. setData sets all three. If cloning fails, the exception
 * is only printed and the working copy keeps its previous value, which is null on a fresh object.
 * The setters replace single fields without re-cloning.
 */
package com.velrizo.detail.model;

import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

public class EventDetailContentModel {

    public static final String TAG = "xs[EventDetailContentM]";
    private CalendarEventModel originalEvent = null;
    private CalendarEventModel workingEvent = null;
    private CalendarInstance instance = null;

    public void setData(CalendarEventModel event, CalendarInstance instance) {
        originalEvent = event;
        this.instance = instance;
        try {
            workingEvent = originalEvent.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public CalendarEventModel getOriginalEvent() {
        return originalEvent;
    }

    public void setOriginalEvent(CalendarEventModel originalEvent) {
        this.originalEvent = originalEvent;
    }

    public CalendarEventModel getWorkingEvent() {
        return workingEvent;
    }

    public void setWorkingEvent(CalendarEventModel workingEvent) {
        this.workingEvent = workingEvent;
    }

    public CalendarInstance getInstance() {
        return instance;
    }

    public void setInstance(CalendarInstance instance) {
        this.instance = instance;
    }
}
