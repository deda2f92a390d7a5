/*
 * Holds the calendar event and instance shown on a detail screen, plus a clone of the event taken
 * each time the models are set, so subclasses can compare the live model with its earlier state.
 * The constructor and updateModels both go through setModels, which replaces both references and
 * takes a new clone. refreshFromServer sends an event string for the current pair through
 * CalendarManager. On a successful reply it marks the event's attachment as synced, using the
 * server timestamp.
 */
package com.velrizo.detail.model.abs;

import android.text.TextUtils;

import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

import org.json.JSONObject;

public abstract class DetailModel {

    private static final long serialVersionUID = 5360788673071225660L;

    protected CalendarEventModel eventModel;

    protected CalendarInstance instance;

    private CalendarEventModel clonedModel;

    public DetailModel(CalendarInstance instance, CalendarEventModel eventModel) {
        setModels(instance, eventModel);
    }

    private void setModels(CalendarInstance instance, CalendarEventModel eventModel) {
        this.instance = instance;
        this.eventModel = eventModel;
        try {
            // A new clone is taken on every set, so it reflects the event as passed in and not
            // later edits. If clone throws, the stack trace is printed and clonedModel keeps its
            // previous value, which is null on first construction.
            this.clonedModel = this.eventModel.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public CalendarInstance getInstance() {
        return instance;
    }

    public CalendarEventModel getEventModel() {
        return this.eventModel;
    }

    public CalendarEventModel getClonedModel() {
        return this.clonedModel;
    }

    public void updateModels(CalendarEventModel event, CalendarInstance instance) {
        this.setModels(instance, event);
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void onUpdate() {

    }

    public void refreshFromServer(String eventString) {
        CalendarManager.getInstance().updateEventString(getEventModel(), getInstance(), eventString, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // State changes only when the reply carries a non-empty result.updated_at. The
                // dirty flag is cleared and the timestamp is stored. Any other reply is ignored,
                // and failures are only logged.
                if (data != null) {
                    JSONObject result = data.optJSONObject("result");
                    if (result != null) {
                        String updateAt = result.optString("updated_at");
                        if (!TextUtils.isEmpty(updateAt)) {
                            // getEventModel() is evaluated when the response arrives, so the
                            // update lands on whichever model is current at that moment.
                            getEventModel().attachment.setDirty(false);
                            getEventModel().attachment.setUpdatedAt(updateAt);
                        }
                    }
                }
            }
            @Override
            public void onFailure(HttpRequestError error) {
                HttpErrorHandler.logError(error);
            }
        });
    }
}
