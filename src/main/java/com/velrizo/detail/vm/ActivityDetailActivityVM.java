/*
 * Configures the detail screen for an activity-type event on top of DetailActivityVM. initModel
 * builds an ActDetailModel from the intent data, and the other methods reach the ActInstance
 * through getActDetailModel's cast of detailModel, so initModel must run first. The top bar and
 * show mode depend on whether the current member administers the activity and whether it has
 * ended. refresh redraws the views, offers the join-success dialog and then calls onDestroy.
 */
package com.velrizo.detail.vm;

import android.view.View;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.detail.model.ActDetailModel;
import com.velrizo.detail.model.abs.DetailModel;
import com.velrizo.detail.transferdata.DetailActivityIntentData;
import com.velrizo.detail.vm.abs.DetailActivityVM;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

public class ActivityDetailActivityVM extends DetailActivityVM {

    @Override
    public DetailModel getDetailModel() {
        return getActDetailModel();
    }

    @Override
    protected void initShowMode() {
        boolean isAdmin = ActInstance.isAdmin(getActInstance(), getEventModel(), AccountManager.getMemberId(ApplicationUtils.getAppContext()));
        // Admins get the multi-button layout only when the screen is not read-only; a read-only
        // admin keeps whatever mode was already set, and everyone else gets the single titled
        // layout.
        if(isAdmin){
            if(!isReadOnly()) {
                setShowMode(DetailActivity.ShowMode.MULTIPLE_LEFT);
            }
        } else  {
            setShowMode(DetailActivity.ShowMode.SINGLE_WITH_TITLE);
        }
    }

    @Override
    protected TopBarItemVM.TopBarIconItemVM createNavigationItem() {
        ActInstance actInstance = getActInstance();
        // No navigation item is shown until the activity and its detail are loaded; for an ended
        // activity the icon opens the members, and for a running one it closes the screen.
        if (actInstance != null && actInstance.getDetail() != null) {
            boolean isActEnd = actInstance.isEnded();
            if (isActEnd) {
                return new TopBarItemVM.TopBarIconItemVM(R.drawable.btn_back_variant, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMembersClick();
                    }
                });
            } else {
                return new TopBarItemVM.TopBarIconItemVM(R.drawable.btn_quit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
            }
        }
        return null;
    }

    @Override
    protected TopBarItemVM.TopBarTextItemVM createTextItem() {
        return null;
    }

    @Override
    protected TopBarItemVM createIconItem() {
        return new TopBarItemVM.TopBarIconItemVM(R.drawable.btn_quit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    protected boolean isEditable() {
        return false;
    }

    @Override
    protected void initModel(DetailActivityIntentData intentData) {
        CalendarEventModel originEventModel = intentData.getEventModel();
        CalendarInstance currentInstance = intentData.getInstance();
        ActInstance actInstance = intentData.getActInstance();
        detailModel = new ActDetailModel(currentInstance, originEventModel, actInstance, this);
    }

    /**
     * The cast is unchecked, so detailModel must be the ActDetailModel built in initModel.
     */
    public ActDetailModel getActDetailModel(){
        return (ActDetailModel) detailModel;
    }

    private ActInstance getActInstance(){
        return getActDetailModel().getActInstance();
    }

    @Override
    public String getExtraParam() {
        ActInstance currentInstance = getActInstance();
        if(currentInstance != null){
            // The extra is passed through StringUtils.encode only when present; a missing instance
            // or an empty extra gives the empty string.
            if(StringUtils.isNotEmpty(currentInstance.getExtra())){
                return StringUtils.encode(currentInstance.getExtra());
            }
        }
        return "";
    }

    public void refresh(){
        getDetailUI().refreshViews();
        showJoinSuccessDialog();
        // onDestroy is called last, after the dialog has been handed to the UI.
        onDestroy();
    }

    private void showJoinSuccessDialog(){
        // A missing join result, event or instance skips the dialog without any message.
        if(getActDetailModel() == null || getActDetailModel().getJoinResult() == null ||
           getEventModel() == null || getInstance() == null){
            return;
        }
        ActJoinSuccessDialogVM vm = ActJoinSuccessDialogVM.Factory.create(getActDetailModel().getJoinResult(),getEventModel(),getInstance());
        getDetailUI().showDialog(vm);
    }

    @Override
    public void onMembersClick() {
        ActInstance currentInstance = getActInstance();
        // When members are present the member list opens directly; otherwise the base class
        // handles the click.
        if (currentInstance != null && !currentInstance.getMembers().isEmpty()) {
            // 需要跳转到成员信息
            MemberInfoActivity.start(getContext(), 1, currentInstance.getMemberData(), getInstance());
        } else {
            super.onMembersClick();
        }
    }

}
