/*
 * Shows an event's invited attendees in a list and lets the user remove some of them before saving
 * through EditParticipantFragmentVM. Each bind builds a new InvitedFriendsAdapter over a new
 * ArrayList holding the view model's attendees, and the title shows their count. The right top-bar
 * button works in two steps: the first tap enters delete mode, and the second passes the adapter's
 * attendees to saveAttendees. The adapter reports title changes back through onDelChange.
 */
package com.velrizo.editevent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.editevent.adapter.InvitedFriendsAdapter;
import com.velrizo.editevent.vm.EditParticipantFragmentVM;
import com.velrizo.message.widgets.OverScrollListView;
import com.velrizo.models.CalendarAttendeeModel;

import java.util.ArrayList;

public class EditParticipantFragment extends BaseFragment implements View.OnClickListener, IFragment<EditParticipantFragmentVM>, InvitedFriendsAdapter.onDelChangeListener {
    public static final String LOG_TAG = "InvitedFriendsFragment";
    OverScrollListView listView;
    InvitedFriendsAdapter adapter;

    public View rootView;
    private TopBar topBar;
    private TopBarItemVM.TopBarTextItemVM titleItem;
    private TopBarItemVM.TopBarIconItemVM rightIconItem;

    @Override
    @Nullable
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated anew on every call, and a view model that was set earlier is bound
        // right away.
        rootView = inflater.inflate(R.layout.fragment_detail_add_invited, container, false);
        listView = (OverScrollListView) rootView.findViewById(R.id.lv_detail_add_invited_list);

        topBar = (TopBar) rootView.findViewById(R.id.cc_top_bar);
        setupTopBar();


        if (viewModel != null) {
            bindViewModel(viewModel);
        }
        return rootView;
    }

    public void setupTopBar() {
        TopBarViewModel topBarViewModel = new TopBarViewModel();

        TopBarItemVM.TopBarIconItemVM leftItem = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_back_gray, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    // Back is handled by the view model's goBack; with no view model the tap does
                    // nothing.
                    viewModel.goBack();
                }
            }
        });
        topBarViewModel.setLeftItem(leftItem);

        // This fragment is the click listener for the right icon (see onClick).
        rightIconItem = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_edit_participant_remove, this);
        topBarViewModel.setRightItem(rightIconItem);

        titleItem = new TopBarItemVM.TopBarTextItemVM(getString(R.string.invite_number1));
        topBarViewModel.setTitleItem(titleItem);

        topBar.bindViewModel(topBarViewModel);
    }

    private void setTitle(String titleTip) {
        titleItem.setText(titleTip);
        topBar.onUiRefresh();
    }

    @Override
    public void onClick(View v) {
        // While adapter.isDeleteMode() is false, a tap only calls adapter.setDeleteMode(true) and
        // swaps the icon to save. While it is true, a tap passes adapter.getAttendees() to the view
        // model.
        if (adapter == null) {
            return;
        }
        if (!adapter.isDeleteMode()) {
            adapter.setDeleteMode(true);
            rightIconItem.setIconRes(R.drawable.icon_save_blue);
            topBar.onUiRefresh();
        } else {
            if (viewModel != null) {
                viewModel.saveAttendees(adapter.getAttendees());
            }
        }

    }

    @Override
    public void onDelChange(String titleTip) {
        setTitle(titleTip);
    }

    @Override
    public void bindViewModel(EditParticipantFragmentVM viewModel) {
        this.viewModel = viewModel;
        // Before the view exists the model is only stored, and createContentView binds it later.
        if (rootView == null) {
            return;
        }
        populateList(viewModel);
        refreshTopBar();
    }

    private void refreshTopBar() {
        // Each bind puts the right icon back to the remove icon, alongside the new adapter built
        // in populateList.
        rightIconItem.setIconRes(R.drawable.icon_edit_participant_remove);
        topBar.onUiRefresh();
    }

    private void populateList(EditParticipantFragmentVM viewModel) {
        ArrayList<CalendarAttendeeModel> attendees = viewModel.getAttendees();
        // A null attendee list is treated as empty, so the title count reads 0.
        if (attendees == null) {
            attendees = new ArrayList<CalendarAttendeeModel>();
        }
        adapter = new InvitedFriendsAdapter(getActivity());
        adapter.setOnDelChangeListener(this);
        // The adapter receives its own ArrayList rather than the view model's list object.
        adapter.setAttendees(new ArrayList<CalendarAttendeeModel>(attendees));
        listView.setAdapter(adapter);
        // The title is the invite label followed by the count in parentheses; for example, three
        // attendees give the label plus "(3)".
        setTitle(getString(R.string.invite_number1) + "(" + attendees.size() + ")");
    }

    @Override
    public void onUiRefresh() {
        // A refresh rebinds, which replaces the current adapter and any delete mode it was in.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    private EditParticipantFragmentVM viewModel;
}
