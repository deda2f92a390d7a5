/*
 * Reuses the group member list to let the user pick members and remove them from the group. Each
 * listed row is made selectable, with the delete helper as its select listener, and members whose
 * status is 10 are left off the list. When the user confirms, the selected member ids are taken
 * out of a clone of the group and the member list is sent to the server. On success the clone is
 * saved locally, a groups-changed broadcast is sent and the page closes; on failure an error
 * dialog is shown.
 */
package com.velrizo.attendee.vm;

import android.support.annotation.CallSuper;

import com.velrizo.Config;
import com.velrizo.attendee.vm.abs.MemberItemViewModel;
import com.velrizo.attendee.vm.helper.DeleteMemberVMHelper;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.contact.ContactManager;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ContactGroupMemberModel;
import com.velrizo.models.ContactGroupModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class GroupDeleteMemberViewModel extends GroupAllMemberActivityVM implements DeleteMemberVMHelper.DeleteMemberVMListener {
    private DeleteMemberVMHelper<GroupMemberItemViewModel> deleteHelper = new DeleteMemberVMHelper<>(this);

    @Override
    @CallSuper
    public BaseListActivity getActivity() {
        // Returns the list UI that the base class exposes.
        return super.getListUi();
    }

    public GroupDeleteMemberViewModel(ContactGroupModel group) {
        super(group);
    }

    @Override
    public void onDeleteConfirmed() {
        // Members are matched by id, taken from the group member that each selected row holds.
        Set<GroupMemberItemViewModel> set = deleteHelper.getSelectedSet();
        final Set<Object> ids = new HashSet<>();
        for (GroupMemberItemViewModel item : set) {
            ids.add(item.getContactMember().getMemberId());
        }
        final ContactGroupModel group;
        try {
            // The edits are made on the clone. If cloning throws, the deletion is abandoned and no
            // request is sent.
            group = contactGroup.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return;
        }

        List<ContactGroupMemberModel> members = new ArrayList<>();
        ContactGroupMemberModel member;
        int counter = 0;

        // Walks the clone by index until getMember returns null, removing each member whose id was
        // selected.
        for (; ; counter++) {
            member = group.getMember(counter);
            if (member == null)
                break;

            if (ids.contains(member.getMemberId())) {
                group.removeMember(member);
            }
            members.add(member);
        }

        getListUi().getBaseActivity().showCentralProgress("");
        // The server request runs first, and the clone is saved locally only after it succeeds.
        ContactManager.saveContactGroupMembersRequest(group.getServerId(), members, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                getListUi().getBaseActivity().dismissCentralProgress();
                ContactManager.saveContactGroup(group);
                // Other screens are told through this broadcast that the contact groups changed,
                // and then the page closes.
                Config.broadcastAction("ContactGroupsChangedNotification");
                getListUi().finish();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getListUi().getBaseActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorDialog(getActivity(), error);
            }
        });
    }

    @Override
    protected MemberItemViewModel createItem(ContactGroupMemberModel memberModel) {
        // Returning null keeps status-10 members off the list, since the base list build skips
        // null rows.
        if (memberModel.getStatus() == 10) {
            return null;
        }

        MemberItemViewModel item = super.createItem(memberModel);
        item.setSelectable(true);
        item.setSelectListener(deleteHelper);

        return item;
    }

    @Override
    public TopBarViewModel createTopBarViewModel() {
        // The top bar comes from the delete helper, which also tracks the selection.
        return deleteHelper.getTopBarViewModel();
    }
}
