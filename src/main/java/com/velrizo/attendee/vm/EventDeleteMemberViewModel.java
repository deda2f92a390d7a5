/*
 * Turns the member list into a screen for removing members. Only active non-organizer members are
 * listed. Each row is selectable and reports selection to the DeleteMemberVMHelper, which also
 * supplies the top bar and calls onDeleteConfirmed. Confirming marks the selected members with
 * type 5 and sends the event's full attendee list to the server. On success it returns the updated
 * event to the caller and closes.
 */
package com.velrizo.attendee.vm;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.velrizo.attendee.model.MembersModel;
import com.velrizo.attendee.vm.helper.DeleteMemberVMHelper;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarAttendeeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventDeleteMemberViewModel extends EventAllMemberViewModel
implements DeleteMemberVMHelper.DeleteMemberVMListener {

    private DeleteMemberVMHelper<EventMemberItemViewModel> deleteHelper;

    /**
     * 初始化删除人员管理页面。
     */
    public EventDeleteMemberViewModel() {
        // The helper is built in the constructor so it exists before the top bar or any row is
        // created, since both use it.
        deleteHelper = new DeleteMemberVMHelper<EventMemberItemViewModel>(this);
    }

    @Override
    public TopBarViewModel createTopBarViewModel() {
        return deleteHelper.getTopBarViewModel();
    }

    @Override
    @CallSuper
    public BaseListActivity getActivity() {
        // Satisfies the helper's listener interface by exposing the list UI.
        return super.getListUi();
    }

    @Override
    public void onDeleteConfirmed() {
        // The copy holds the same attendee references. The type set below therefore reaches the
        // sent list only for selected models that are also in the event's attendee list, and
        // unselected members are sent unchanged.
        ArrayList<CalendarAttendeeModel> attendees = new ArrayList<>();
        attendees.addAll(getMembersModel().getEventModel().attendees);

        // 选中的成员标记为删除
        for (EventMemberItemViewModel selected:
             deleteHelper.getSelectedSet()) {
            CalendarAttendeeModel model = selected.getAttendeeModel();
            model.type = 5;
        }

        CalendarManager.getInstance().updateParticipants(getMembersModel().getEventModel(), attendees, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                getActivity().dismissCentralProgress();
                Toast.makeText(getHostActivity(),"删除成员成功", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                // Uses the same extra keys that MembersModel.loadFromIntent reads, so the caller
                // can load the changed event the same way.
                intent.putExtra("calendarInstance", getMembersModel().getCalendarInstance());
                intent.putExtra("calendarEventModel", getMembersModel().getEventModel());
                getHostActivity().setResult(Activity.RESULT_OK, intent);
                getHostActivity().finish();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorToast(error);
            }
        });
    }

    @Override
    protected List<CalendarAttendeeModel> filterAttendees(List attendees) {
        List<CalendarAttendeeModel> list = new ArrayList<>();
        for (int i = 0; i < attendees.size(); i++) {
            CalendarAttendeeModel model = (CalendarAttendeeModel) attendees.get(i);
            if (MembersModel.isDeletable(model)) {
                list.add(model);
            }
        }
        return list;
    }

    @NonNull
    @Override
    protected EventMemberItemViewModel createItem(CalendarAttendeeModel model) {
        // Rows come from the parent with its click listener, then become selectable, with the
        // helper tracking the selection.
        EventMemberItemViewModel vm = super.createItem(model);
        vm.setSelectable(true);
        vm.setSelectListener(deleteHelper);
        return vm;
    }


}
