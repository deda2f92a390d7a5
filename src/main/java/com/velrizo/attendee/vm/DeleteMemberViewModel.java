/*
 * Turns the member list into a deletion picker. Only attendees that MembersModel reports as
 * removable are listed, each as a selectable row whose changes return through onSelectChanged into
 * selectedMembers. confirmDelete shows a dialog naming the selection. Its positive button marks
 * each selected attendee and sends the event's attendee list through CalendarManager. On success
 * the screen returns the event and its instance to its caller with RESULT_OK and closes. The bound
 * UI must be a DeleteMemberActivity.
 */
package com.velrizo.attendee.vm;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.velrizo.R;
import com.velrizo.ZXConstants;
import com.velrizo.attendee.activity.DeleteMemberActivity;
import com.velrizo.attendee.activity.abs.IMemberActivity;
import com.velrizo.attendee.model.MembersModel;
import com.velrizo.base.IUI;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.commonitem.vm.NoMoreTextHintViewModel;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarAttendeeModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DeleteMemberViewModel extends AllMemberViewModel implements MemberViewModel.OnSelectListener {

    /**
     * A set, so selecting the same row twice stores it once; iteration order is not selection
     * order.
     */
    private Set<MemberViewModel> selectedMembers = new HashSet<>();
    private AlertDialogVM confirmDialog;

    /**
     * Casts the bound UI to DeleteMemberActivity, so bindUi must receive one or later calls throw
     * ClassCastException.
     */
    @Override
    public IMemberActivity getActivity() {
        return getDeleteActivity();
    }

    @Override
    public IUI getUi() {
        return getDeleteActivity();
    }

    public void deleteSelectedMembers() {
        final ArrayList<CalendarAttendeeModel> invitation = new ArrayList<>();
        // Copies the event's full attendee list; nothing is removed from it, and instead each
        // selected attendee object gets status 5 before the list is sent.
        invitation.addAll(getModel().getEvent().attendees);
        Iterator iterator = selectedMembers.iterator();
        while (iterator.hasNext()) {
            ((MemberViewModel) iterator.next()).getAttendeeModel().status = 5;
        }
        CalendarManager calendarManager = CalendarManager.getInstance(ApplicationUtils.getAppContext());
        calendarManager.updateAttendees(getModel().getEvent(), invitation, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                getBaseActivity().dismissCentralProgress();
                Toast.makeText(getBaseActivity(), "删除联系人成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Extras are put directly, not wrapped in a Bundle as AddContactsActivity.start
                // does, so the caller reads them with getParcelableExtra.
                intent.putExtra(ZXConstants.KEY_CALENDAR_INSTANCE, getModel().getCalendarInstance());
                intent.putExtra(ZXConstants.KEY_CALENDAR_EVENT_MODEL, getModel().getEvent());
                getBaseActivity().setResult(Activity.RESULT_OK, intent);
                getBaseActivity().finish();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getBaseActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorToast(error);
            }
        });
    }

    @Override
    protected List<CalendarAttendeeModel> filterAttendees(List<CalendarAttendeeModel> attendees) {
        List<CalendarAttendeeModel> result = new ArrayList<>();
        for (int i = 0; i < attendees.size(); i++) {
            CalendarAttendeeModel attendee = attendees.get(i);
            // Applied to paged results in onMembersLoaded and, for events that are not imported,
            // in buildItems.
            if (MembersModel.isRemovable(attendee)) {
                result.add(attendee);
            }
        }
        return result;
    }

    @NonNull
    @Override
    protected MemberViewModel createViewModel(CalendarAttendeeModel attendeeModel) {
        // Rows are selectable and report back to this object, which keeps selectedMembers in step
        // with the list.
        MemberViewModel viewModel = new MemberViewModel(attendeeModel, true);
        viewModel.setSelectListener(this);
        return viewModel;
    }

    public void confirmDelete() {
        // With nothing selected, no dialog appears.
        if (getSelectedCount() > 0) {
            getDeleteActivity().showAlertDialog(buildConfirmDialog());
        }
    }


    private AlertDialogVM buildConfirmDialog() {
        // The dialog is built once and reused; only its message is refreshed on each call.
        if (confirmDialog == null) {
            confirmDialog = new AlertDialogVM()
                    .setCancelable(true)
                    .setTitle((CharSequence) "删除成员")
                    .setNegativeButtonText("取消")
                    .setPositiveButtonText("删除", new AlertDialog.OnBtnClickWithInputListener() {
                        @Override
                        public void onClick(AlertDialog dialog, String input) {
                            // Closes the dialog and shows the sending message before the request;
                            // the request callbacks dismiss that progress.
                            dialog.dismiss();
                            getDeleteActivity().showMessage(ResUtils.getString(R.string.sending_data));
                            deleteSelectedMembers();
                        }
                    });
        }
        Iterator iterator = getSelectedMembers().iterator();
        String names = "";
        String name;
        while (iterator.hasNext()) {
            name = ((MemberViewModel) iterator.next()).getDisplayName();
            // Each name is followed by a space, e.g. A and B give "A B " in set order.
            names += name + " ";
        }
        String message = "确认删除成员\"" + names + "\"吗";
        confirmDialog.setMessage(message);
        return confirmDialog;
    }

    public DeleteMemberActivity getDeleteActivity() {
        // Calls the parent's getActivity, which returns the stored field; calling the overridden
        // getActivity here would recurse without end.
        return (DeleteMemberActivity) super.getActivity();
    }

    public int getSelectedCount() {
        return selectedMembers.size();
    }

    @Override
    public void onSelectChanged(MemberViewModel viewModel, MemberViewModel.MemberSelectStatus status) {
        switch (status) {
            case Selected:
                selectedMembers.add(viewModel);
                break;
            case UnSelect:
                selectedMembers.remove(viewModel);
                break;
        }
        // Refreshes the screen after each selection change.
        getDeleteActivity().updateUI();
    }

    public Set<MemberViewModel> getSelectedMembers() {
        return selectedMembers;
    }

    @Override
    protected NoMoreTextHintViewModel createFooterViewModel() {
        return null;
    }
}
