/*
 * Drives the paged list of an event's members. initFromIntent must run first: it creates the
 * MembersModel with this object as its listener and loads the event from the intent.
 * loadInitialData shows the attendees the event already holds. Then it either requests server
 * pages for imported events or ends paging at once. Each reply comes back through onResponse; the
 * first page replaces the shown rows and later pages are appended. Subclasses narrow the rows
 * through filterAttendees and adjust them in createItem.
 */
package com.velrizo.attendee.vm;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.velrizo.attendee.model.AllMemberResponse;
import com.velrizo.attendee.model.MembersModel;
import com.velrizo.attendee.vm.abs.AbsAllMemberViewModel;
import com.velrizo.base.IViewModel;
import com.velrizo.base.fp.Provider;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.widget.recyclerview.PageLoadingListMultiTypeAdapter;
import com.velrizo.detail.modelpatch.AttendeeModelHelper;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarAttendeeModel;

import java.util.ArrayList;
import java.util.List;

public class EventAllMemberViewModel extends AbsAllMemberViewModel<CalendarAttendeeModel>
        implements MembersModel.MembersModelListener<CalendarAttendeeModel> {

    private MembersModel membersModel;
    private String logTag = "xs[AttendeesVM]";

    /**
     * Looks up the host activity each time provide is called, so row click listeners reach the
     * activity hosting the list when they fire, not the one present when they were built.
     */
    private Provider<Activity> activityProvider = new Provider<Activity>() {
        @Override
        public Activity provide() {
            return resolveActivity();
        }

        private Activity resolveActivity() {
            return getHostActivity();
        }
    };

    @Override
    protected void loadInitialData() {
        List<CalendarAttendeeModel> attendees = getMembersModel().getAttendees();
        // Attendees already held are shown at once; with none and a UI attached, the central
        // spinner covers the wait for the first page.
        if (!attendees.isEmpty()) {
            buildItemList(attendees);
        } else if (isUiAttached()) {
            getListUi().showCentralProgress("");
        }
        // Only imported events are paged from the server; for the others the list shown above is
        // all there is, so paging is marked finished.
        if (membersModel.getEventModel().isImported()) {
            loadNextPage();
        } else {
            markNoMoreData();
        }
    }

    public void initFromIntent(Intent intent) {
        membersModel = new MembersModel(this);
        membersModel.loadFromIntent(intent);
    }

    @Override
    public void onResume() {

    }

    private List<IViewModel> buildItemList(List<CalendarAttendeeModel> attendees) {
        // Users who cannot remove members see only included attendees. Non-imported events also go
        // through filterExcluded and the subclass filter.
        if (!getMembersModel().canRemoveMembers()) {
            attendees = AttendeeModelHelper.filterIncluded(attendees);
        }
        if (!getMembersModel().getEventModel().isImported()) {
            AttendeeModelHelper.filterExcluded(attendees);
            attendees = filterAttendees(attendees);
        }

        List<IViewModel> imls = new ArrayList<>();
        for (CalendarAttendeeModel model : attendees) {
            EventMemberItemViewModel iml = createItem(model);
            imls.add(iml);
        }

        addItems(imls);
        return items;
    }

    /**
     * 加载下一页成员
     */
    @Override
    protected void loadNextPage() {
        getMembersModel().loadMembers();
    }

    @Override
    public int getMemberCount() {
        return getMembersModel().getAttendeeCount();
    }

    private void showError(HttpRequestError error) {
        if (isUiAttached()) {
            getListUi().dismissCentralProgress();
        }
        HttpErrorHandler.showErrorToast(error);
    }

    /**
     * 处理参与者列表的回复
     */
    @Override
    public void onResponse(AllMemberResponse<CalendarAttendeeModel> response) {
        if (response.isSuccess()) {
            handlePageResponse(response);
        } else {
            showError(response.error);
        }
    }

    public void handlePageResponse(AllMemberResponse<CalendarAttendeeModel> response) {
        List<CalendarAttendeeModel> members = response.members;
        int location = response.location;
        int count = response.count;
        int totalCount = response.totalCount;

        if (isUiAttached()) {
            getListUi().dismissCentralProgress();
            ((PageLoadingListMultiTypeAdapter) getAdapter()).finishLoadingMore();
        }

        // A success with no member list is treated as an empty page, so progress is still
        // dismissed and paging can end.
        if (members == null) {
            members = new ArrayList<>();
        }

        // The first page replaces whatever is shown, including rows built from held attendees in
        // loadInitialData, so a reload does not duplicate members.
        if (location == MembersModel.DEFAULT_PAGE) {
            items.clear();
            release();
        }

        members = filterAttendees(members);

        List<IViewModel> imls = new ArrayList<>();
        for (CalendarAttendeeModel model : members) {
            EventMemberItemViewModel iml = createItem(model);
            imls.add(iml);
        }

        addItems(imls);

        // Paging stops once the loaded pages cover the total, and only while a UI is attached.
        // Example: page 1 with 16 per page gives 32, which reaches a total of 30. A total of -1
        // ends paging after the first page.
        if (isUiAttached()) {
            getListUi().onUiRefresh();

            // 已加载到总数时不再分页
            if ((location + 1) * count >= totalCount) {
                ((PageLoadingListMultiTypeAdapter) getAdapter()).setNoMoreData();
            }
        }
    }

    @NonNull
    protected EventMemberItemViewModel createItem(CalendarAttendeeModel model) {
        OnEventMemberClickListener listener = new OnEventMemberClickListener(activityProvider,
                                                                             getMembersModel().getEventModel().isImported(),
                                                                             model);
        EventMemberItemViewModel iml = new EventMemberItemViewModel(model, listener);

        iml.setUseDisplayName(getMembersModel().isActEvent());
        return iml;
    }

    /**
     * 子类可在此过滤成员列表
     */
    protected List<CalendarAttendeeModel> filterAttendees(List<CalendarAttendeeModel> attendees) {
        return attendees;
    }

    protected MembersModel getMembersModel() {
        return membersModel;
    }

}
