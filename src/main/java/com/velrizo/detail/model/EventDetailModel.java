/*
 * Loads the server copy of an event as soon as the model is built and reconciles the event's
 * attachment with it. If the local attachment has unsynced changes, it is uploaded and marked
 * clean once the server returns an update time. Otherwise the server's attachment list is searched
 * for a newer matching entry, which is saved and swapped in. Each change that lands is followed by
 * release() on the activity view model.
 */
package com.velrizo.detail.model;

import android.text.TextUtils;

import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.model.abs.DetailModel;
import com.velrizo.detail.vm.EventDetailActivityVM;
import com.velrizo.feed.vm.FeedFragmentViewModel;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarAttachmentModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.FeedModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDetailModel extends DetailModel {

    private final EventDetailActivityVM activityViewModel;

    public EventDetailModel(CalendarInstance instance, CalendarEventModel event,
            EventDetailActivityVM activityViewModel) {
        super(instance, event);
        this.activityViewModel = activityViewModel;
        // The request starts from the constructor, so the eventModel and instance set by the
        // superclass must already be in place; the reply arrives later.
        fetchEventDetail(event);
    }

    private void fetchEventDetail(CalendarEventModel event) {
        CalendarManager.getInstance().fetchEventInformationByKey(event.uid,
                event.originalTime, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            handleEventResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(HttpRequestError requestError) {
                        HttpErrorHandler.showErrorToast(requestError);
                    }
                });
    }

    protected void handleEventResponse(JSONObject response) {
        JSONObject eventJsonObject = response.optJSONObject("event");
        if (eventJsonObject != null) {
            applyEventInfo(eventJsonObject);
            AppDebugLog.logCounter("onSuccess() called with: response = [" + response + "]");
        }
    }

    private void applyEventInfo(JSONObject eventJsonObject) {
        long targetDateTime = 0;
        // Events with a non-empty rrule or a positive originalTime identify their attachment by
        // the instance begin time; all other events use 0.
        if (!TextUtils.isEmpty(eventModel.rrule) || eventModel.originalTime > 0) {
            targetDateTime = instance.beginTime;
        }
        //  修改了上传服务器
        if (eventModel.attachment.isDirty()) {
            // Local edits take priority: while the attachment is dirty, the server list is not
            // read and the local content is uploaded instead.
            CalendarManager.getInstance().updateEventString(eventModel, instance,
                    eventModel.attachment.getContent(), new HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            if (response != null) {
                                JSONObject result = response.optJSONObject("result");
                                // The update time is read from a result object when present,
                                // otherwise from the top level. The dirty flag is cleared only
                                // when a non-empty time comes back, so a reply without one leaves
                                // the attachment dirty for the next upload.
                                String updatedAt = (result != null ? result : response)
                                        .optString("updated_at");
                                if (!TextUtils.isEmpty(updatedAt)) {
                                    eventModel.attachment.setDirty(false);
                                    eventModel.attachment.setUpdatedAt(updatedAt);
                                    getActivityViewModel().release();
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpRequestError requestError) {
                            HttpErrorHandler.showErrorToast(requestError);
                        }
                    });
        } else {
            JSONArray calendarEventInfo = eventJsonObject.optJSONArray("calendarEventInfo");
            if (calendarEventInfo != null) {
                for (int i = 0; i < calendarEventInfo.length(); i++) {
                    JSONObject item = calendarEventInfo.optJSONObject(i);
                    // Only entries of type 1 are treated as attachments; an entry with no type
                    // defaults to -1 and is skipped.
                    if (item != null && item.optInt("type", -1) == 1) {
                        CalendarAttachmentModel attachment = new CalendarAttachmentModel(item);
                        if (StringUtils.equalsSafely(attachment.getUid(), eventModel.uid)
                                && attachment.getOriginalTime() == targetDateTime) {
                            // The local attachment is replaced only when the server's update time
                            // compares later, and the loop stops at the first such entry.
                            if (DateTimeUtils.compareNullable(attachment.getUpdatedAt(),
                                    eventModel.attachment.getUpdatedAt()) > 0) {
                                CalendarManager.getInstance()
                                        .saveAttachment(attachment);
                                eventModel.attachment = attachment;
                                getActivityViewModel().release();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Deprecated
    private void applyAppendix(JSONObject eventJsonObject) {
        JSONArray appendix = eventJsonObject.optJSONArray("appendix");
        List<FeedModel> feedList = new ArrayList<>();
        int len = appendix.length();
        for (int i = 0; i < len; i++) {
            JSONObject feedObj = appendix.optJSONObject(i);
            feedList.add(new FeedModel(feedObj));
        }
        getEventModel().setFeeds(feedList);
        if (getActivityViewModel() != null) {
            getActivityViewModel().getFeedViewModel()
                    .updateSummary(null, null, null, FeedFragmentViewModel.SummaryOp.RELOAD);
        }
    }

    public EventDetailActivityVM getActivityViewModel() {
        return activityViewModel;
    }

}
