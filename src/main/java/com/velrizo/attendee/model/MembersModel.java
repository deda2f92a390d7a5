/*
 * Loads and holds the member list of one calendar event for the member screens. The event and
 * instance come from an intent or from setters, and they must be set before loadMembers.
 * loadMembers requests participants page by page. On a reply for the current page it turns them
 * into attendee models, hands them to the event model and reports them to the listener as an
 * AllMemberResponse, and failures go to the listener the same way. The other methods answer count
 * and permission questions from the event model, or from the activity instance that getActInstance
 * resolves and caches.
 */
package com.velrizo.attendee.model;

import android.content.Context;
import android.content.Intent;

import com.velrizo.activity.ActManager;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.detail.modelpatch.AttendeeModelHelper;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.setting.activity.PersonalProfileActivity;
import com.velrizo.setting.vm.PersonalProfileViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersModel {

    public static final int DEFAULT_PAGE = 0;

    private CalendarEventModel eventModel = null;
    private CalendarInstance calendarInstance = null;
    private String logTag = "xs[MembersModel]";
    /**
     * Zero-based index of the next page to request; it advances only inside a success callback
     * whose captured page still matches it.
     */
    private int pageIndex = DEFAULT_PAGE;

    private MembersModelListener<CalendarAttendeeModel> listener;
    private ActInstance actInstance;

    /**
     * Resolves the instance from the event model on first use and caches it; a null result is not
     * cached, so the lookup runs again on the next call.
     */
    public ActInstance getActInstance() {
        if (actInstance == null) {
            actInstance = ActManager.getEventActivityInstance(getEventModel());
        }
        return actInstance;
    }

    /**
     * A null listener throws NullPointerException here, because every load result and error is
     * delivered only through it.
     */
    public MembersModel(MembersModelListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        this.listener = listener;
    }

    /**
     * Asks the server for page pageIndex + 1 of 16 members (per_page, then the page number counted
     * from 1, as getActivityParticipants takes them). pageIndex moves on only after a reply for the
     * current page, so after a failure the next call fetches the same page again.
     */
    public void loadMembers() {
        // The page is captured before the request so the callback can tell whether its reply still
        // belongs to the current page. Example: with pageIndex 0 the request asks for page 1, a
        // success moves pageIndex to 1, and the next call asks for page 2.
        final int page = this.pageIndex;
        int count = 16;
        ActManager.getActivityParticipants(
                this.eventModel.uid, this.eventModel.originalTime, count, page + 1,
                new HttpCallback() {

                    @Override public void onSuccess(JSONObject object) {
                        // 只处理当前页的回复，过期的回复丢弃
                        if (page == MembersModel.this.pageIndex) {
                            MembersModel.this.pageIndex++;
                            // The zero-based page is passed on, not the one-based number sent to
                            // the server, so listeners can compare it with DEFAULT_PAGE.
                            parseMembers(object, page, 16,
                                         MembersModel.this.eventModel.uid,
                                         MembersModel.this.eventModel.originalTime,
                                         MembersModel.this.eventModel.organizerId);
                        }
                    }

                    @Override public void onFailure(HttpRequestError error) {
                        // Failures skip the stale-page check, so an error from an older request
                        // still reaches the listener.
                        MembersModel.this.getListener().onResponse(new AllMemberResponse<>(error));
                    }
                });
    }

    private void parseMembers(JSONObject object, int page, int count, String uuid, long attendeeOriginalTime,
                              long organizerId) {
        // A missing participants_count gives -1. If an activity instance is already cached, a
        // present count refreshes it and a missing one falls back to it. Without a cached instance
        // a missing count stays -1 in the response.
        int totalCount = object.optInt("participants_count", -1);
        if (actInstance != null) {
            if (totalCount >= 0) {
                actInstance.setParticipantsCount(totalCount);
            } else {
                totalCount = actInstance.getParticipantsCount();
            }
        }
        JSONArray participants = object.optJSONArray("participants");
        List<CalendarAttendeeModel> members = new ArrayList<>();
        int length = participants.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = participants.optJSONObject(i);
            CalendarAttendeeModel model = new CalendarAttendeeModel(jsonObject);
            model.uid = uuid;
            model.originalTime = attendeeOriginalTime;
            // Role 2 marks the member whose attendeeId equals the event's organizerId, and role 1
            // marks everyone else; type is set to 1 for each parsed member.
            model.role = organizerId == model.attendeeId ? 2 : 1;
            model.type = 1;
            members.add(model);
        }
        // Only this page's members are sorted and given to the event model, and clearAttendees is
        // called first on every reply.
        CalendarAttendeeModel.sortAttendees(members);
        getEventModel().clearAttendees();
        getEventModel().addAttendees(members);
        getListener().onResponse(new AllMemberResponse<CalendarAttendeeModel>(members, page, count, totalCount));
    }

    private MembersModelListener<CalendarAttendeeModel> getListener() {
        return listener;
    }

    public CalendarEventModel getEventModel() {
        return eventModel;
    }

    public void setEventModel(CalendarEventModel eventModel) {
        this.eventModel = eventModel;
    }

    public CalendarInstance getCalendarInstance() {
        return calendarInstance;
    }

    public void setCalendarInstance(CalendarInstance calendarInstance) {
        this.calendarInstance = calendarInstance;
    }

    public interface MembersModelListener<T> {
        void onResponse(AllMemberResponse<T> response);
    }

    public void loadFromIntent(Intent intent) {
        calendarInstance = intent.getParcelableExtra("calendarInstance");
        eventModel = intent.getParcelableExtra("calendarEventModel");
    }

    public void setEventAndInstance(CalendarEventModel eventModel, CalendarInstance instance) {
        this.eventModel = eventModel;
        this.calendarInstance = instance;
    }

    /**
     * Non-imported events get their list through AttendeeModelHelper.ensureAttendees. Imported
     * ones return the stored list, in which the member matching organizerId is set in place to
     * RELATIONSHIP_ORGANIZER.
     */
    public List<CalendarAttendeeModel> getAttendees() {
        List<CalendarAttendeeModel> attendees = eventModel.attendees;
        if (!getEventModel().isImported()) {
            attendees = AttendeeModelHelper.ensureAttendees(attendees, eventModel);
        }
        if (getEventModel().isImported() && attendees != null) {
            for (CalendarAttendeeModel model : attendees) {
                if (model.attendeeId == eventModel.organizerId) {
                    model.role = CalendarAttendeeModel.RELATIONSHIP_ORGANIZER;
                }
            }
        }
        return attendees;
    }

    /**
     * Imported events report the server's participant count held by the activity instance, or 0
     * when no instance resolves; other events count active attendees locally.
     */
    public int getAttendeeCount() {
        int count = 0;
        if (eventModel.isImported()) {
            ActInstance actInstance = getActInstance();
            if (actInstance != null) {
                count = actInstance.getParticipantsCount();
            }
        } else {
            count = countAttending();
        }
        return count;
    }

    /**
     * 计算参与中的成员数；没有成员列表时为 1
     */
    private int countAttending() {
        // Example: with three attendees of which two report isActive, the default is reset to 0
        // and the loop returns 2.
        int count = 1;
        if (eventModel.attendees != null && !eventModel.attendees.isEmpty()) {
            count = 0;
            for (CalendarAttendeeModel model : eventModel.attendees) {
                if (model.isActive()) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean canManageMembers() {
        // 活动编辑需要加入活动
        // 其他日程：组织者本人，或允许所有人编辑时可编辑
        return eventModel.isImported() ? (getActInstance() != null && getActInstance().isJoined()) :
                eventModel.isOrganizedByMe() || eventModel.isEditable();
    }

    public boolean canAddMembers() {
        return eventModel.isOrganizedByMe();
    }

    public boolean canRemoveMembers() {
        return eventModel.isOrganizedByMe();
    }

    /**
     * Returns true on the first attendee that isDeletable accepts; an absent or empty list gives
     * false.
     */
    public boolean hasDeletableMember() {
        if (eventModel.attendees == null || eventModel.attendees.isEmpty()) {
            return false;
        }

        for (CalendarAttendeeModel model : eventModel.attendees) {
            if (isDeletable(model)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shared rule used by hasDeletableMember and by the delete screen's row filter: a member
     * qualifies if it is active and is not the organizer.
     */
    public static boolean isDeletable(CalendarAttendeeModel model) {
        return !model.isOrganizer() && model.isActive();
    }

    public long getActId() {
        // Reads the cached field directly, so an earlier getActInstance call must have found an
        // instance.
        return actInstance.getActivityId();
    }

    public boolean isActEvent() {
        return eventModel.isImported();
    }

    /**
     * 打开该成员的个人资料页
     */
    public void openPersonalProfile(Context context,
                                    long accountId,
                                    String memberName,
                                    long originalTime,
                                    String memberAvatar,
                                    String memberCard) {
        // The profile data is not put in the intent; it is stored with CentralDataPivot, and only
        // the returned token is passed under intent_key_data_token.
        Intent intent = new Intent(context, PersonalProfileActivity.class);
        PersonalProfileViewModel object = new PersonalProfileViewModel(memberName, originalTime, accountId,
                                                     eventModel.isImported(), memberAvatar, memberCard);
        intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(object));
        context.startActivity(intent);
    }

}
