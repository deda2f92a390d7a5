/*
 * Lets the user invite contacts to a calendar event and returns the updated event to the caller.
 * start sends the event and instance as parcelable extras and waits for a result. onCreate clones
 * the event into editingEventModel and shows AddParticipantFragment with a view model whose
 * setParticipants callback leads to saveParticipants. That method merges the picked contacts with
 * the existing attendees and sends them through CalendarManager.updateParticipants. Only on
 * success does it rebuild editingEventModel's attendee list and finish with RESULT_OK plus the
 * instance and the edited event.
 */
package com.velrizo.attendee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.editevent.fragment.AddParticipantFragment;
import com.velrizo.editevent.vm.AddParticipantFragmentVM;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.ContactEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class AddParticipantActivity extends BaseActivity {

    public static final String TAG = "AddParticipantActivity";
    CalendarManager calendarManager;
    private AddParticipantFragment fragment;
    CalendarEventModel editingEventModel = null;
    CalendarEventModel eventModel = null;
    CalendarInstance calendarInstance = null;

    public static void start(Activity activity, CalendarEventModel eventModel, CalendarInstance instance, int requestCode) {
        if (eventModel == null || instance == null) {
            Toast.makeText(activity, "暂时无法显示日程详情，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity,AddParticipantActivity.class);
        intent.putExtra("calendarEventModel", eventModel);
        intent.putExtra("calendarInstance", instance);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contacts);        
        hideSoftInput();
        calendarManager = CalendarManager.getInstance();
        Intent intent = getIntent();
        calendarInstance = intent.getParcelableExtra("calendarInstance");
        eventModel = intent.getParcelableExtra("calendarEventModel");
        // Later edits go to the clone, so this class never changes eventModel as it was received.
        try {
            editingEventModel = eventModel.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        initFragment();
        initViews();
    }

    private void hideSoftInput() {
        KeyboardUtils.setSoftInputAlwaysHidden(getActivity2());
    }

    private void initFragment() {
        showAddParticipantFragment();
    }

    public void showAddParticipantFragment() {
        // setParticipants is where the fragment hands over the chosen contacts. handleBackKey
        // finishes the activity and returns true, so the back press counts as handled.
        AddParticipantFragmentVM vm = new AddParticipantFragmentVM() {
            @Override
            public void setParticipants(Collection<? extends ContactEntity> entities) {
                saveParticipants(entities);
            }

            @Override
            public CharSequence getTitle() {
                return "日程邀请确认";
            }

            @Override
            public boolean handleBackKey() {
                AddParticipantActivity.this.finish();
                return true;
            }
        };
        // The event's current attendee ids go to both setExcludedIds and excludeContacts before
        // the fragment is shown.
        Set<Long> attendeeIds = editingEventModel.getAttendeeIds();
        vm.setExcludedIds(attendeeIds);
        vm.excludeContacts(attendeeIds);
        showFragment(vm);
    }

    private void showFragment(AddParticipantFragmentVM vm) {
        // The first call creates and adds the fragment. Later calls reuse it, rebind the new view
        // model and show it, committing with state loss allowed.
        boolean justAdd = this.fragment == null;
        if (justAdd) {
            fragment = new AddParticipantFragment();
        }
        fragment.bindViewModel(vm);
        if (justAdd) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, null).commit();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void initViews() {

    }

    private void saveParticipants(Collection<? extends ContactEntity> contactModels) {
        //然后调用接口，提交服务器
        showCentralProgress(getResources().getString(R.string.progress_message_saving_event));
        int size = contactModels.size();
        // A capacity of size / 0.75 + 1 keeps the default 0.75 load factor from forcing a resize:
        // 6 contacts give 9.
        Set<Long> contactIds = new HashSet(((int) (size / 0.75f + 1)));
        for (ContactEntity contact : contactModels) {
            contactIds.add(contact.getServerId());
        }

        // Existing attendees whose id matches a picked contact's server id are dropped here and
        // added again below as fresh models, so no one is listed twice. Attendees 1 and 2 with
        // picks 2 and 3 give [1, new 2, new 3].
        final List<CalendarAttendeeModel> newAttendees = new ArrayList<>();
        // Captured before the request, because the success callback clears the attendee list.
        final boolean wasEmpty = editingEventModel.attendees.isEmpty();
        for (CalendarAttendeeModel attendee : editingEventModel.attendees) {
            if (!contactIds.contains(attendee.attendeeId)) {
                newAttendees.add(attendee);
            }
        }
        for (ContactEntity contact : contactModels) {
            CalendarAttendeeModel attendee = new CalendarAttendeeModel(contact, editingEventModel);
            newAttendees.add(attendee);
        }
        CalendarManager.getInstance().updateParticipants(editingEventModel, newAttendees, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissCentralProgress();
                // After clearing, the list holds the current user first (only when the event
                // started with no attendees), followed by newAttendees.
                editingEventModel.clearAttendees();
                if (wasEmpty) {
                    // the event had no attendees: add the current user as well
                    ContactEntity contactEntity = AccountManager.buildSelfContact(ApplicationUtils.getAppContext());
                    CalendarAttendeeModel selfAttendee = new CalendarAttendeeModel(contactEntity, editingEventModel);
                    selfAttendee.status = 1;
                    editingEventModel.addAttendee(selfAttendee);
                }
                editingEventModel.addAttendees(newAttendees);
                Intent intent = new Intent();
                intent.putExtra("calendarInstance",calendarInstance);
                intent.putExtra("calendarEventModel", editingEventModel);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(HttpRequestError e) {
                // On failure editingEventModel keeps its attendees as they were and the activity
                // stays open.
                dismissCentralProgress();
                HttpErrorHandler.showErrorToast(e);
            }
        });
    }
}
