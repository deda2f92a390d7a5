/*
 * Lists every member of one contact group. The initial load walks the group by index until
 * getMember returns null, and builds a row through createItem for each valid member. Rows that
 * createItem returns as null are skipped, which lets subclasses leave members out. loadNextPage
 * does nothing, so the whole group arrives as a single load, and handlePageResponse replaces the
 * list rather than appending to it.
 */
package com.velrizo.attendee.vm;

import android.app.Activity;

import com.velrizo.R;
import com.velrizo.attendee.model.AllMemberResponse;
import com.velrizo.attendee.vm.abs.AbsAllMemberViewModel;
import com.velrizo.attendee.vm.abs.MemberItemViewModel;
import com.velrizo.base.fp.Provider;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.models.ContactGroupMemberModel;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.setting.vm.GroupMemberInfoActivityVM;

import java.util.ArrayList;
import java.util.List;

public class GroupAllMemberActivityVM extends AbsAllMemberViewModel<MemberItemViewModel> {
    private static int retryCount = 5;
    protected ContactGroupModel contactGroup;
    /**
     * Gives each row's click listener the host activity at click time.
     */
    Provider<Activity> activityProvider = new Provider<Activity>() {

        @Override
        public Activity provide() {
            return getHostActivity();
        }
    };
    
    public GroupAllMemberActivityVM(ContactGroupModel group) {
        contactGroup = group;
    }

    @Override
    public int getMemberCount() {
        // The group's member count is narrowed to int.
        return (int) contactGroup.getMemberCount();
    }

    @Override
    protected void loadInitialData() {
        buildItemsFromGroup();
    }

    private void buildItemsFromGroup() {
        // An empty group only shows a toast asking the user to refresh. It returns before any rows
        // are built or the base release() is called.
        if (contactGroup.getMemberCount() < 1) {
            ViewUtils.showShortToast(ResUtils.getString(R.string.data_error_plz_refresh_and_try_again));
            return;
        }
        ContactGroupMemberModel member;
        // There is no upper bound: the first null from getMember ends the walk.
        for (int i = 0; ; i++) {
            member = contactGroup.getMember(i);
            if (member == null) {
                break;
            }
            // Invalid members are skipped, and a null from createItem, as the deletion subclass
            // returns for some statuses, adds no row.
            if (member.isValid()) {
                MemberItemViewModel contactItemVM = createItem(member);
                if (contactItemVM != null) {
                    items.add(contactItemVM);
                }
            }
        }
        refreshAdapter();
        release();
    }

    private void retryLoad() {
        if(retryCount-->0){
            loadInitialData();
        }else{
            ThreadUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    clearMembers();
                    refreshAdapter();
                }
            });
        }
    }

    private void loadMockMembers() {
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                List<MemberItemViewModel> items = new ArrayList<MemberItemViewModel>();
                for (int i = 25; i >= 0; i--) {
                    items.add(GroupMemberInfoActivityVM.placeholderMember);
                }
                handlePageResponse(new AllMemberResponse<>(items, 0, 0, 0));
            }
        }, 2000);
    }

    protected MemberItemViewModel createItem(ContactGroupMemberModel memberModel) {
        // Each row keeps its group member and gets a click listener for that member.
        return GroupMemberItemViewModel.Factory.create(memberModel, new OnGroupMemberClickListener(activityProvider, memberModel));
    }

    @Override
    protected void handlePageResponse(AllMemberResponse<MemberItemViewModel> response) {
        // Clears first, so each response replaces the whole list.
        clearMembers();
        addItems(response.members);
    }

    @Override
    protected void loadNextPage() {

    }

    private void clearMembers() {
        items.clear();
    }

    /**
     * The items are built when the base constructor's posted call runs, which is before a page has
     * bound this model (the page is started after); the base release() tells the adapter once
     * there is one, and the page's bind shows the items.
     */
    private void refreshAdapter() {
        release();
    }
}
