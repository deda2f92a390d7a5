/*
 * Drives a paged list of an event's attendees for a member screen. bindUi must run before
 * getAdapter, because the adapter is built lazily from the bound activity. initFromIntent must run
 * before loadMembers, because it creates the MembersModel that every later call reads. loadMembers
 * shows attendees the model already holds, then either asks the model for more pages or ends the
 * list. Pages return through onResponse and onMembersLoaded, which append view models to items,
 * the list the adapter shares. Subclasses change which attendees appear, how rows are built and
 * the footer through the protected hooks.
 */
package com.velrizo.attendee.vm;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.velrizo.attendee.activity.abs.IMemberActivity;
import com.velrizo.attendee.model.AllMemberResponse;
import com.velrizo.attendee.model.MembersModel;
import com.velrizo.attendee.widget.MemberListItemView;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.commonitem.vm.NoMoreTextHintViewModel;
import com.velrizo.base.widget.recyclerview.PageLoadingListMultiTypeAdapter;
import com.velrizo.detail.modelpatch.AttendeeModelHelper;
import com.velrizo.models.CalendarAttendeeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllMemberViewModel implements MembersModel.MembersModelListener<CalendarAttendeeModel>, IViewModel {
    private String logTag = "xs[AttendeesVM]";
    /**
     * Shared by reference with the adapter, so every change is made in place and followed by a
     * matching notify call.
     */
    private List<IViewModel> items = new ArrayList<>();
    private PageLoadingListMultiTypeAdapter adapter;


    private MembersModel model;
    private IMemberActivity activity;

    public AllMemberViewModel() {
    }

    @Override
    public void bindUi(IUI iui) {
        setActivity((IMemberActivity) iui);
    }

    @Override
    public IUI getUi() {
        return getActivity();
    }

    private void initAdapter() {
        Map<Class, Class> typePairs = new HashMap<>();
        typePairs.put(MemberViewModel.class, MemberListItemView.class);
        adapter = new PageLoadingListMultiTypeAdapter(getBaseActivity(), items, typePairs) {
            @Override
            public void onLoadMore() {
                // Scrolling to the end asks the model for the next page.
                loadNextPage();
            }

            @NonNull
            @Override
            public NoMoreTextHintViewModel getNoMoreTextHintViewModel() {
                return createFooterViewModel();
            }
        };
    }

    protected NoMoreTextHintViewModel createFooterViewModel() {
        return new NoMoreTextHintViewModel("已显示全部成员");
    }

    public void initFromIntent(Intent intent) {
        model = new MembersModel(this);
        model.loadFromIntent(intent);
    }

    public PageLoadingListMultiTypeAdapter getAdapter() {
        if (adapter == null) {
            initAdapter();
        }
        return adapter;
    }

    public void setActivity(IMemberActivity activity) {
        this.activity = activity;
    }

    public IMemberActivity getActivity() {
        return activity;
    }

    @Override
    public void release() {

    }

    public void loadMembers() {
        List<CalendarAttendeeModel> attendees = getModel().getAttendees();
        if (!attendees.isEmpty()) {
            buildItems(attendees);
        } else {
            getActivity().showMessage("");
        }

        // Only imported events are fetched page by page; for others no request is made and the
        // footer reports that no more data follows.
        if (getModel().getEventModel().isImported()) {
            loadNextPage();
        } else {
            getAdapter().setNoMoreData();
        }
    }

    protected BaseActivity getBaseActivity() {
        return getActivity().getActivity();
    }

    /**
     * Appends to items and never clears them. Inactive attendees are dropped unless
     * canRemoveMembers. Only non-paged events are sorted and filtered here; paged results are
     * filtered in onMembersLoaded instead.
     */
    private List<IViewModel> buildItems(List<CalendarAttendeeModel> attendees) {
        if (!getModel().canRemoveMembers()) {
            attendees = AttendeeModelHelper.filterIncluded(attendees);
        }
        if (!getModel().getEventModel().isImported()) {
            AttendeeModelHelper.sortAttendees(attendees);
            attendees = filterAttendees(attendees);
        }
        for (CalendarAttendeeModel attendee : attendees) {
            items.add(createViewModel(attendee));
        }
        notifyItemsInserted(attendees);
        return items;
    }

    private void loadNextPage() {
        getModel().loadMembers();
    }

    public int getMemberCount() {
        return getModel().getAttendeeCount();
    }

    @Override
    public void onResponse(AllMemberResponse<CalendarAttendeeModel> response) {
        if (response.isSuccess()) {
            onMembersLoaded(response.members, response.location, response.count, response.totalCount);
        } else {
            onLoadFailed(HttpErrorHandler.getErrorMessage(response.error));
        }
    }

    public void onLoadFailed(String msg) {
        getBaseActivity().dismissCentralProgress();
        ViewUtils.showToast(msg, Toast.LENGTH_LONG);
    }

    public void onMembersLoaded(List<CalendarAttendeeModel> attendees, int page, int pageSize, int totalCount) {
        getActivity().getActivity().dismissCentralProgress();
        getAdapter().finishLoadingMore();

        List<IViewModel> newViewModels = new ArrayList<>();
        if (attendees == null) {
            attendees = new ArrayList<>();
        }
        // Page 0 replaces the list instead of extending it, so a reload starts fresh.
        if (page == 0) {
            items.clear();
            getAdapter().notifyDataSetChanged();
        }
        List<CalendarAttendeeModel> filteredAttendees = filterAttendees(attendees);

        for (CalendarAttendeeModel attendeeModel : filteredAttendees) {
            newViewModels.add(createViewModel(attendeeModel));
        }
        items.addAll(newViewModels);
        // Counts the filtered list, which matches the number of view models just appended.
        notifyItemsInserted(filteredAttendees);
        getActivity().updateUI();

        // Ends paging once the loaded pages cover the total, e.g. page 2 of size 20 with a total
        // of 55 gives 3 * 20 = 60 >= 55, while page 1 gives 40 and loading continues. A total of 0
        // ends it at once.
        if ((page + 1) * pageSize >= totalCount) {
            getAdapter().setNoMoreData();
        }
    }

    @NonNull
    protected MemberViewModel createViewModel(CalendarAttendeeModel attendeeModel) {
        // Rows here get the shared MembersModel, unlike the selectable rows that subclasses may
        // build.
        return new MemberViewModel(attendeeModel, model);
    }

    /**
     * Keeps every attendee; subclasses override this to narrow the list.
     */
    protected List<CalendarAttendeeModel> filterAttendees(List<CalendarAttendeeModel> attendees) {
        return attendees;
    }

    private void notifyItemsInserted(List<CalendarAttendeeModel> attendees) {
        if (attendees.size() > 0) {
            // Assumes the given attendees were just appended to the end of items, e.g. 5 added to
            // reach 25 items notifies positions 20 to 24.
            getAdapter().notifyItemRangeInserted(items.size() - attendees.size(), attendees.size());
        }
    }

    protected MembersModel getModel() {
        return model;
    }
}
