/*
 * Shows the attendees of one calendar event under a header tinted with the event's color, with an
 * edit mode in which the adapter offers delete buttons. onCreateView binds views first, then reads
 * the arguments, then attaches listeners, because the later steps use the bound views. Declined
 * attendees are dropped, a non-organizer sees only plain attendees, and organizer entries sort
 * last. The adapter reads attendees, roleNames, editMode and editable straight from this
 * fragment's fields.
 */
package com.velrizo.detail.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.editevent.listener.OnInformationSetListener;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AttendeeFragment extends Fragment {

    CalendarEventModel eventModel;
    CalendarInstance instance;
    ArrayList<CalendarAttendeeModel> attendees;

    int color;
    FrameLayout headerFrame;
    RelativeLayout colorBar;
    ImageView addButton;
    ImageView editButton;
    ImageView doneButton;
    CircleImageView ownerAvatar;
    ListView attendeeList;
    RelativeLayout ownerBar;
    AttendeeListAdapter attendeeAdapter;
    String[] roleNames;
    /**
     * The adapter reads this on each bind; only the edit button sets it.
     */
    boolean editMode = false;

    boolean editable;

    OnInformationSetListener informationListener = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_attendees, container, false);
        bindViews(view);
        loadArguments();
        bindListeners();

        // On KitKat and later the header frame shows the event color at alpha 230 of 255.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            headerFrame.setVisibility(View.VISIBLE);
            headerFrame.setBackgroundColor(Color.argb(230, Color.red(color), Color.green(color), Color.blue(color)));
        }

        // The adapter indexes this array by attendee role, so it needs an entry for every role
        // that reaches the list.
        roleNames = getResources().getStringArray(R.array.role_names);

        return view;
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        // Expects the keys calendarEventModel, calendarInstance and color; without a bundle or an
        // instance the calls below would throw.
        eventModel = bundle.getParcelable("calendarEventModel");
        instance = bundle.getParcelable("calendarInstance");
        color = bundle.getInt("color");
        colorBar.setBackgroundColor(color);

        // The organizer's avatar loads first. If the current user is the organizer, it is replaced
        // by the account's own avatar and the owner bar is hidden; otherwise the edit button is
        // hidden.
        if (!TextUtils.isEmpty(instance.organizerAvatarValue)) {
            ImageLoader.getInstance().displayImage(instance.organizerAvatarValue, ownerAvatar, DisplayUtil.avatarOptions);
        }

        if (instance.isOrganizer) {
            ImageLoader.getInstance().displayImage(AccountManager.getAvatarUrl(getActivity()), ownerAvatar, DisplayUtil.avatarOptions);
            ownerBar.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.GONE);
        }

        attendees = new ArrayList<>();
        for (CalendarAttendeeModel attendee : eventModel.attendees) {
            if (attendee.status == CalendarAttendeeModel.STATUS_DECLINED) {
                continue;
            }
            // Organizers keep every attendee who hasn't declined; others keep only those whose
            // role is RELATIONSHIP_ATTENDEE.
            if (instance.isOrganizer || attendee.role == CalendarAttendeeModel.RELATIONSHIP_ATTENDEE) {
                attendees.add(attendee);
            }
        }

        sortAttendees(attendees);

        attendeeAdapter = new AttendeeListAdapter(this, getActivity().getApplicationContext(), instance.isOrganizer);
        attendeeList.setAdapter(attendeeAdapter);
        attendeeList.setDivider(null);
    }

    private void bindViews(View view) {
        headerFrame = (FrameLayout) view.findViewById(R.id.header_frame);
        colorBar = (RelativeLayout) view.findViewById(R.id.color_bar);
        addButton = (ImageView) view.findViewById(R.id.iv_add_user);
        editButton = (ImageView) view.findViewById(R.id.iv_edit_user);
        ownerAvatar = (CircleImageView) view.findViewById(R.id.owner_avatar);
        attendeeList = (ListView) view.findViewById(R.id.list_attendees);
        ownerBar = (RelativeLayout) view.findViewById(R.id.layout_owner_id);
        doneButton = (ImageView) view.findViewById(R.id.iv_done);
    }

    private void bindListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws the rows so the adapter can show delete buttons, then swaps the edit and
                // add buttons for the done button.
                editMode = true;
                attendeeAdapter.notifyDataSetChanged();
                editButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Bundle();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        attendeeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While a row is selected, its child views may take focus before the list. With
                // nothing selected, the list takes focus first.
                parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
        });
    }

    public void sortAttendees(ArrayList<CalendarAttendeeModel> attendees) {
        Collections.sort(attendees, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByRole((CalendarAttendeeModel) lhs, (CalendarAttendeeModel) rhs);
            }

            // Two non-organizer roles sort by numeric role. An organizer sorts after any other
            // role and ties with another organizer. Example: roles 3 and 1 give 1 - 3 = -2, so
            // role 1 comes first. The sort is stable, so equal roles keep their order.
            public int compareByRole(CalendarAttendeeModel lattendee, CalendarAttendeeModel rattendee) {
                if (lattendee.role != CalendarAttendeeModel.RELATIONSHIP_ORGANIZER && rattendee.role != CalendarAttendeeModel.RELATIONSHIP_ORGANIZER) {
                    return lattendee.role - rattendee.role;
                } else if (lattendee.role == CalendarAttendeeModel.RELATIONSHIP_ORGANIZER && rattendee.role == CalendarAttendeeModel.RELATIONSHIP_ORGANIZER) {
                    return 0;
                } else {
                    return lattendee.role == CalendarAttendeeModel.RELATIONSHIP_ORGANIZER ? 1 : -1;
                }
            }
        });
    }

}
