/*
 * Reuses the contact-group list screen to pick a group whose members are added as participants.
 * Groups already selected in the given AddParticipantFragmentVM are collected by server ID and
 * left out of the list. Choosing a group starts a DBAsyncTask that checks whether any member still
 * needs inviting. If one does, the task adds the group to the participant view model, refreshes
 * that view's selection and closes the activity; otherwise it shows an alert. A busy flag stops a
 * second choice from starting another task before the first finishes.
 */
package com.velrizo.editevent.vm;

import android.support.annotation.NonNull;
import android.view.View;

import com.velrizo.R;
import com.velrizo.attendee.activity.AllMemberActivity;
import com.velrizo.attendee.vm.GroupAllMemberActivityVM;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.models.ContactGroupMemberModel;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.setting.vm.ContactGroupItemViewModel;
import com.velrizo.setting.vm.MyContactGroupActivityVM;
import com.velrizo.setting.widget.ContactGroupItemView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectContactGroupActivityVM extends MyContactGroupActivityVM {
    private AddParticipantFragmentVM addParticipantVM;
    private boolean busy;
    /**
     * Server IDs of groups that are already selected; createItemViewModel returns null for these.
     */
    private Set<Long> memberGroupIds = new HashSet<>();

    public SelectContactGroupActivityVM(AddParticipantFragmentVM addParticipantVM) {
        this.addParticipantVM = addParticipantVM;
        // With a null addParticipantVM, loadGroups is skipped because it reads from that view
        // model, and the set stays empty.
        if (addParticipantVM != null) {
            loadGroups();
        }
        initialize();
    }

    public void addDemoItems() {
        loadGroups();
        refreshGroups();
    }

    private void loadGroups() {
        Set<ContactGroupModel> contactGroups = addParticipantVM.getSelectedGroups();
        collectGroupIds(contactGroups);
    }

    private void collectGroupIds(Set<ContactGroupModel> contactGroups) {
        // Clearing first makes each load replace the IDs instead of adding to the old ones.
        memberGroupIds.clear();
        for(ContactGroupModel group : contactGroups) {
            memberGroupIds.add(group.getServerId());
        }
    }

    protected boolean shouldSkipExcludedMembers() { return true; }

    @Override
    public TopBarViewModel createTopBarViewModel() {
        // The title is set only on the call that first creates the top bar; later calls leave the
        // existing bar unchanged.
        boolean init = topBarViewModel == null;
        TopBarViewModel tbvm = super.createTopBarViewModel();
        if(init) {
            tbvm.setTitleItem(new TopBarItemVM.TopBarTextItemVM("选择一个群组"));
        }
        return topBarViewModel;
    }

    @Override
    protected void openGroup(final ContactGroupModel group) {
        // Without a participant view model, choosing a group only closes the activity.
        if(addParticipantVM != null) {
            inviteGroup(group);
        } else{
            getHostActivity().finish();
        }
    }

    public void inviteGroup(final ContactGroupModel group) {
        // Taps are ignored while a previous task is running; busy is reset only in handleResult.
        if (!busy) {
            busy = true;
            getBaseActivity().showCentralProgress("");
            new DBAsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return addGroupMembers(params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    handleResult((Boolean) result);
                }

                // Returns false when no member of the group is left to invite.
                protected Boolean addGroupMembers(Object... params) {
                    Boolean result;
                    boolean exists = true;
                    // Walks members until getMember returns null, skipping invalid ones. The scan
                    // stops at the first valid member whose user ID is not excluded. If
                    // shouldSkipExcludedMembers returns false, the first valid member stops it. A group with
                    // no valid members counts as fully invited.
                    for (int i=0;; i++) {
                        ContactGroupMemberModel m = group.getMember(i);
                        if (m == null) break;
                        if (!m.isValid()) continue;
                        if (!shouldSkipExcludedMembers() || !addParticipantVM.getExcludedIds().contains(m.getUserId())) {
                            exists = false;
                            break;
                        }
                    }
                    if (exists) {
                        result = false;
                    }else
                    {
                        // Reached once any member remains to invite. The whole group is handed
                        // over, not just the members who are still uninvited.
                        addParticipantVM.addContactGroup(group);
                        result = true;
                    }
                    return result;
                }

                protected void handleResult(Boolean result) {
                    super.onPostExecute(result);
                    getBaseActivity().dismissCentralProgress();
                    if (result == false) {
                        InformAlertDialog.show(getHostActivity(), "已邀请过群组里所有成员");
                    } else {
                        // Refreshes the participant view's selection using the configured long
                        // animation time, then closes the activity.
                        addParticipantVM.getUi().refreshSelection(ResUtils.getInteger(R.integer.config_longAnimTime));
                        if (getHostActivity() != null) {
                            getHostActivity().finish();
                        }
                    }
                    busy = false;
                }
            }.execute();
        }
    }


    @Override
    @NonNull
    protected List<IViewModel> buildItems(List<ContactGroupModel> groups) {
        return super.buildItems(groups);
    }

    @Override
    protected ContactGroupItemViewModel createItemViewModel(final ContactGroupModel group) {
        // A group that is already selected gets no item view model, only null.
        if(memberGroupIds.contains(group.getServerId())) {
            return null;
        }
        ContactGroupItemViewModel vm = super.createItemViewModel(group);
        // Rows show an info icon, and tapping it opens the full member list of that group.
        vm.setRightIconStyle(ContactGroupItemView.RightIconStyle.INFO);
        vm.setExtraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllMemberActivity.start(getListUi().getBaseActivity(), new GroupAllMemberActivityVM(group));
            }
        });
        return vm;
    }

    /**
     * Returns the inherited items list itself, not a copy.
     */
    public List<IViewModel> getGroupViewModels() {
        return items;
    }
}
