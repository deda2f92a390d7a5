/*
 * Lets the user pick contacts to invite to an existing calendar event. start checks its inputs and
 * passes the event and its instance, each wrapped in its own Bundle. onCreate unwraps them, works
 * on a clone of the event, and hosts an AddParticipantFragment seeded with the current attendees.
 * When the fragment reports a selection, a confirmation dialog appears. On confirmation the
 * existing attendees plus the new contacts are sent through CalendarManager. The screen closes on
 * success and stays open with an error toast on failure.
 */
package com.velrizo.attendee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.velrizo.R;
import com.velrizo.ZXConstants;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.editevent.fragment.AddParticipantFragment;
import com.velrizo.editevent.listener.OnInformationSetListener;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.ContactEntity;

import org.json.JSONObject;

import java.util.ArrayList;

// 日程详情-联系人-添加联系人
public class AddContactsActivity extends BaseActivity {

    public static final String TAG = "AddContactsActivity";

    /**
     * Clone of eventModel that this screen reads attendees from and sends updates for; it stays
     * null if cloning throws.
     */
    CalendarEventModel workingEvent = null;
    CalendarEventModel eventModel = null;
    CalendarInstance calendarInstance = null;
    private AddParticipantFragment participantFragment;
    CalendarManager calendarManager;

    public static void start(Context context, CalendarEventModel eventModel, CalendarInstance calendarInstance) {
        // onCreate needs both models, so a missing one shows a toast and opens nothing.
        if (eventModel == null || calendarInstance == null) {
            Toast.makeText(context, "暂时无法显示日程详情，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, AddContactsActivity.class);

        // Each parcelable goes in its own Bundle, stored under the same key as the extra; onCreate
        // must unwrap it with getBundleExtra and then getParcelable using that key.
        Bundle eventBundle = new Bundle();
        eventBundle.putParcelable(ZXConstants.KEY_CALENDAR_EVENT_MODEL, eventModel);

        Bundle instanceBundle = new Bundle();
        instanceBundle.putParcelable(ZXConstants.KEY_CALENDAR_INSTANCE, calendarInstance);

        intent.putExtra(ZXConstants.KEY_CALENDAR_EVENT_MODEL, eventBundle);
        intent.putExtra(ZXConstants.KEY_CALENDAR_INSTANCE, instanceBundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conneacts);

        configureWindow();

        calendarManager = CalendarManager.getInstance(ApplicationUtils.getAppContext());

        // Reads the Bundles written by start; launching without those extras makes getBundleExtra
        // return null and this chain throw.
        calendarInstance = getIntent()
                .getBundleExtra(ZXConstants.KEY_CALENDAR_INSTANCE)
                .getParcelable(ZXConstants.KEY_CALENDAR_INSTANCE);
        eventModel = getIntent()
                .getBundleExtra(ZXConstants.KEY_CALENDAR_EVENT_MODEL)
                .getParcelable(ZXConstants.KEY_CALENDAR_EVENT_MODEL);
        try {
            workingEvent = eventModel.cloneModel();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        setupFragment();
        initExtras();
    }

    private void configureWindow() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setupFragment() {
        showInviteFragment();
    }

    public void showInviteFragment() {
        participantFragment = new AddParticipantFragment();
        // Cancel closes the screen; a completed selection arrives as a parcelable list under the
        // key "attendee".
        participantFragment.setOnInformationSetListener(new OnInformationSetListener() {
            @Override
            public boolean onCancel() {
                finish();
                return true;
            }

            @Override
            public void onInformationSet(Bundle bundle) {
                ArrayList<ContactEntity> contacts = bundle.getParcelableArrayList("attendee");
                confirmInvitation(contacts);
            }
        });
        Bundle bundle = new Bundle();
        // Current attendees are passed to the fragment only when there is at least one; an empty
        // or null list sends an empty Bundle.
        if (workingEvent.attendees != null && workingEvent.attendees.size() > 0) {
            bundle.putParcelableArrayList("attendee", workingEvent.attendees);
        }
        replaceFragment(participantFragment, "xs[InviteAppFriendF]", bundle, true);
    }

    private void replaceFragment(AddParticipantFragment fragment, String fragmentTag, Bundle args, boolean clearBackstack) {
        if (args != null) {
            fragment.setArguments(args);
        }

        // Replaces whatever occupies R.id.container without adding a back stack entry, so Back
        // leaves the screen instead of returning to an earlier fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, fragmentTag)
                .commit();
    }

    private void initExtras() {

    }

    private void confirmInvitation(final ArrayList<ContactEntity> contactEntities) {
        // An empty selection only shows a notice; this check also keeps get(0) below in range.
        if (contactEntities.isEmpty()) {
            InformAlertDialog.show(this, "未选中任何联系人");
            return;
        }
        // Names the first contact and the total, e.g. three contacts whose first is A give "点击确定，
        // A 等3名联系人将会收到日程邀请".
        StringBuffer message = new StringBuffer("点击确定， ").append(contactEntities.get(0).getName()).append(" 等" + contactEntities.size() + "名联系人将会收到日程邀请");
        // The dialog is not cancelable, so tapping outside or pressing Back does not close it;
        // only the positive button sends invitations.
        AlertDialogVM alertDialogVM = new AlertDialogVM()
                .setCancelable(false)
                .setTitle((CharSequence) "日程邀请确认").setMessage(message)
                .setNegativeButton(new AlertDialogVM.AlertDialogButtonVM(ResUtils.getString(R.string.alertdialog_btn_cancel)))
                .setPositiveButtonText(ResUtils.getString(R.string.alertdialog_btn_confirm), new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog dialog, String input) {
                        sendInvitations(contactEntities);
                    }
                });
        final AlertDialog delay = new AlertDialog(getActivity());
        delay.setViewModel(alertDialogVM);
        delay.show();
    }

    private void sendInvitations(final ArrayList<ContactEntity> contactEntities) {
        // Shows a progress message that both callbacks below dismiss.
        showMessage(getResources().getString(R.string.sending_data));
        final ArrayList<CalendarAttendeeModel> invitation = new ArrayList<>();
        // The full list is sent: existing attendees first, then one new attendee per chosen
        // contact, e.g. 2 existing and 3 chosen give 5 entries. workingEvent.attendees must be
        // non-null here or addAll throws.
        invitation.addAll(workingEvent.attendees);
        CalendarAttendeeModel attendeeModel;
        for (ContactEntity contactEntity : contactEntities) {
            attendeeModel = new CalendarAttendeeModel(contactEntity, workingEvent);
            invitation.add(attendeeModel);
        }
        CalendarManager calendarManager = CalendarManager.getInstance(ApplicationUtils.getAppContext());
        calendarManager.updateAttendees(workingEvent, invitation, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissCentralProgress();
                finish();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                dismissCentralProgress();
                HttpErrorHandler.showErrorToast(error);
            }
        });
    }

}
