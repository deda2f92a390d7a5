/*
 * Extends the activity detail model with a sign-in window. After the base class handles the
 * activity reply, the event's signin_start and signin_end are copied onto the event model, each -1
 * when absent, and the activity view model is released. fetchSigninInfo sends the sign-in request
 * for this event and reports to the caller's callback.
 */
package com.velrizo.detail.model;

import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.vm.ActDetailActivityVM;
import com.velrizo.http.HttpCallback;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

import org.json.JSONObject;

public class GetupEarlyActDetailModel extends ActDetailModel {

    public GetupEarlyActDetailModel(CalendarInstance calendarInstance, CalendarEventModel event,
            ActInstance actInstance, ActDetailActivityVM viewModel) {
        super(calendarInstance, event, actInstance, viewModel);
    }

    public void fetchSigninInfo(HttpCallback httpCallback) {
        CalendarManager.getInstance().signIn(getEventModel(), httpCallback);
    }

    @Override
    protected void handleActivityResponse(JSONObject response) {
        // Base handling runs first, so the instance is updated before the window is stored.
        super.handleActivityResponse(response);
        // 获取signin_start signin_end
        applySigninWindow(response);
    }

    private void applySigninWindow(JSONObject response) {
        JSONObject event = response.optJSONObject("event");
        if (event != null) {
            long signinStart = event.optLong("signin_start", -1);
            long signinEnd = event.optLong("signin_end", -1);
            eventModel.setSigninStart(signinStart);
            eventModel.setSigninEnd(signinEnd);
            getActivityViewModel().release();
        }
    }

}
