/*
 * Tracks which members are selected for removal and builds the top bar and confirmation dialog for
 * that screen. Item view models report selection changes through onSelectChanged, which updates
 * one shared set and asks the activity to refresh. getTopBarViewModel then recolors the delete
 * button and rewrites the title count from that same set. Tapping delete calls confirmDelete,
 * which opens the dialog only when the selection is nonempty; confirming shows a progress
 * indicator and hands control to the listener's onDeleteConfirmed.
 */
package com.velrizo.attendee.vm.helper;

import android.view.View;

import com.velrizo.R;
import com.velrizo.attendee.vm.abs.MemberItemViewModel;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;

import java.util.HashSet;
import java.util.Set;

/**
 * 提供移除活动组员所需要的视图模型
 */
public class DeleteMemberVMHelper<T extends MemberItemViewModel>
        implements MemberItemViewModel.OnSelectListener {

    /**
     * Supplies the host screen used for dialogs, progress and refreshes, and receives the
     * confirmed deletion; the helper does not remove members itself.
     */
    public interface DeleteMemberVMListener{
        BaseListActivity getActivity();
        void onDeleteConfirmed();
    }

    private TopBarViewModel topBarViewModel;
    private TopBarItemVM.TopBarTextItemVM  deleteItem;
    private TopBarItemVM.TopBarTextItemVM  allMemberItem;
    private AlertDialogVM deleteDialog;

    private DeleteMemberVMListener listener;

    public DeleteMemberVMHelper(DeleteMemberVMListener listener){
        this.listener = listener;
    }

    public void confirmDelete(){
        if(getSelectedCount()>0)
            listener.getActivity().showAlertDialog(buildDeleteDialog());
    }

    private AlertDialogVM buildDeleteDialog(){
        // The dialog is built once and reused; only its message is rebuilt on each call, so it
        // always lists the current selection.
        if(deleteDialog==null){
            deleteDialog = new AlertDialogVM()
                    .setCancelable(true)
                    .setTitle((CharSequence) "删除成员")
                    .setNegativeButtonText("取消")
                    .setPositiveButtonText( "删除",new AlertDialog.OnBtnClickWithInputListener() {
                        @Override
                        public void onClick(AlertDialog dialog, String content) {
                            dialog.dismiss();
                            // Progress is shown before handing off to onDeleteConfirmed; the
                            // content argument is not used.
                            listener.getActivity().showCentralProgress(ResUtils.getString(R.string.progress_message_saving_event));
                            listener.onDeleteConfirmed();
                        }
                    });
        }
        String listOfDeletedMembers = "";
        // Each selected subtitle is followed by one space, so subtitles A and B give "A B "; the
        // order follows HashSet iteration and is not fixed.
        for(T member :getSelectedMembers()){
            listOfDeletedMembers += member.getSubtitle() + " ";
        }
        String message = "确认删除成员\"" + listOfDeletedMembers  + "\"吗";
        deleteDialog.setMessage(message);
        return deleteDialog;
    }

    //region 多选状态管理
    private Set<T> selectedMembers = new HashSet<>();

    /**
     * The disabled color is the enabled blue at 0.3 alpha; both are resolved once, when the helper
     * is constructed.
     */
    private int disabledColor =XsColorUtils.applyAlpha(ResUtils.getColor(R.color.event_type_blue),0.3);
    private int enabledColor = ResUtils.getColor(R.color.event_type_blue);
    private int getSelectedCount(){return selectedMembers.size();}

    @Override
    public void onSelectChanged(MemberItemViewModel model, MemberItemViewModel.MemberSelectStatus newStatus) {
        switch (newStatus){
            case Selected:
                // A set keeps repeated Selected events from counting a member twice; other
                // statuses such as SelectedDisable leave the set unchanged, but the refresh below
                // still runs.
                selectedMembers.add((T)model);
                break;
            case UnSelect:
                selectedMembers.remove(model);
                break;
            default:
                break;
        }
        listener.getActivity().onUiRefresh();
    }

    private Set<T> getSelectedMembers(){
        return selectedMembers;
    }

    /**
     * Returns the set the helper itself updates, not a copy.
     */
    public Set<T> getSelectedSet(){
        return selectedMembers;
    }
    //endregion

    //region 顶部菜单

    public TopBarViewModel getTopBarViewModel(){
        if(topBarViewModel==null){
            topBarViewModel = new TopBarViewModel();
            TopBarItemVM.TopBarIconItemVM back = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_back_gray, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.getActivity().getActivity2().onBackPressed();
                }
            });
            topBarViewModel.setLeftItem(back);
            allMemberItem=new TopBarItemVM.TopBarTextItemVM(ResUtils.getString(R.string.all_member));
            topBarViewModel.setTitleItem(allMemberItem);
            // The delete item starts in the disabled color but stays clickable; confirmDelete
            // ignores taps while nothing is selected.
            deleteItem = new TopBarItemVM.TopBarTextItemVM(ResUtils.getString(R.string.delete),disabledColor ,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
            topBarViewModel.setRightItem(deleteItem);
        }
        // Runs on every call, not just the first, so each refresh picks up the current count; it
        // relies on the items created above.
        updateDeleteItem();
        return topBarViewModel;
    }

    private void updateDeleteItem(){
        int count = getSelectedCount();
        // For example, three selected members give the title 删除成员(3) in the enabled color.
        if(count > 0){
            deleteItem.setTextColor(enabledColor);
            allMemberItem.setText("删除成员("+count+")");
        }else{
            deleteItem.setTextColor(disabledColor);
            allMemberItem.setText("删除成员");
        }
    }
    //endregion
}
