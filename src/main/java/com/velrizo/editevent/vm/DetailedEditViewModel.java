/*
 * Backs the detailed section of the event editor. It reads the event and instance from the shared
 * edit model through EditEventViewModel, turns taps on its rows into calls on that model, and
 * derives which fields may be edited. Every derived flag comes from one read-only test, the edit
 * model's single-instance-only state. setEditEventViewModel must therefore be called before any
 * getter or click handler is used.
 */
package com.velrizo.editevent.vm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.editevent.EditEventViewModel;
import com.velrizo.editevent.view.DetailedEditView;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.CalendarReminderModel;
import com.velrizo.setting.activity.LoginAndRegisterActivity;

import java.util.ArrayList;

public class DetailedEditViewModel implements IViewModel {
    private boolean enabled = true;
    private int position;
    private EditEventViewModel editEventViewModel;
    private DetailedEditView view;
    /**
     * Kept apart from the event model; setNote does not write the text into the event.
     */
    private String note;

    //region IViewModel
    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void bindUi(IUI iUi) {
        // The cast throws ClassCastException for any IUI that is not a DetailedEditView.
        setView((DetailedEditView) iUi);
    }
    //endregion

    public CalendarEventModel getEventModel() {
        // Reads through the edit model on every call, so it reflects the model's current event and
        // not a cached one; throws NullPointerException while editEventViewModel is unset.
        return getEditEventViewModel().getEditModel().getCalendarEvent();
    }

    public CalendarInstance getInstance() {
        return getEditEventViewModel().getEditModel().getInstance();
    }


    public DetailedEditView getView() {
        return view;
    }

    public void setView(DetailedEditView view) {
        this.view = view;
    }

    @Override
    public void release() {
        // Hands this model back to the bound view rather than clearing any state; with no view
        // bound it does nothing.
        if (view != null) {
            view.bindViewModel(this);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public EditEventViewModel getEditEventViewModel() {
        return editEventViewModel;
    }

    public void setEditEventViewModel(EditEventViewModel editEventViewModel) {
        this.editEventViewModel = editEventViewModel;
    }

    public void handleClick(View v) {
        // Several ids share each action, so the compact row and the expanded container behave
        // alike; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.rl_detail_edit_alarm_container:
            case R.id.rl_detail_alarm:
                getEditEventViewModel().showEditReminderFragment();
                break;
            case R.id.rl_detail_edit_location_container:
            case R.id.rl_detail_location:
            case R.id.ll_detail_edit_location_container:
                //去编辑地址页面
                getEditEventViewModel().showEditLocationFragment();
                break;
            case R.id.rl_detail_note:
            case R.id.rl_detail_edit_note_container:
                getEditEventViewModel().showEditDescriptionFragment();
                break;
            case R.id.fl_detail_edit_repeat_mode:
            case R.id.rl_detail_repeat:
                //日程重复
                getEditEventViewModel().showEditRepeatRRuleFragment();
                break;
            case R.id.fl_detail_edit_repeat_time:
                getEditEventViewModel().showEditRepeatUntilFragment();
                break;

            case R.id.iv_detail_edit_delete_repeat:
                // The cast selects the String overload of setRepeatRule and clears the repeat
                // rule.
                getEditEventViewModel().setRepeatRule((String) null);
                break;

            case R.id.rl_detail_edit_invite_more:
                final Activity activity = getEditEventViewModel().getActivity();
                // Inviting needs an account: when logged out, the login screen opens and the
                // chooser is not shown on this tap.
                if (!AccountManager.isLoggedIn(activity)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, LoginAndRegisterActivity.class);
                    // The result comes back to the activity's onActivityResult under request code
                    // 2.
                    activity.startActivityForResult(intent, 2);
                } else {
                    getEditEventViewModel().showParticipantChooser();
                }
                break;

            case R.id.rl_detail_edit_invite_container:
                //显示联系人编辑页面
                getEditEventViewModel().showEditParticipants();
                break;
            case R.id.iv_detail_edit_delete_location:
                //删除位置信息
                getEditEventViewModel().setLocationAndRefresh(null, null, 360.0, 360.0);
                break;
            case R.id.iv_detail_edit_delete_note:
                //删除备注
                getEditEventViewModel().setDescription((String)null);
                break;
            case R.id.iv_detail_edit_delete_alarm:
                //删除提醒
                getEditEventViewModel().setRemindersAndRefresh(new ArrayList<CalendarReminderModel>());
                break;

            case R.id.rl_detail_delete:
                //点击了删除按钮
                switch (getDeleteBtnStyle()) {
                    case QUIT:
                        //只读模式，弹出退出的对话框
                        getEditEventViewModel().showQuitDialog();
                        break;
                    case DELETE:
                    default:
                        //弹出删除对话框
                        getEditEventViewModel().showDeleteDialog();
                        break;
                }
                break;
            case R.id.v_click_mask_map:
                //点击地图蒙层，去编辑地址页面
                getEditEventViewModel().showEditLocationFragment();
                break;
        }
    }

    /**
     * Chosen by getDeleteBtnStyle: QUIT in read-only mode, DELETE otherwise.
     */
    public enum DeleteBtnStyle {
        DELETE,
        QUIT
    }

    /**
     * 点击时间时是否进入编辑时间，只读模式下不支持编辑时间
     */
    public boolean isTimeEditable() {
        return !isReadOnly();
    }

    /**
     * 决定是否发送邀请
     *
     * @return true 发送邀请
     */
    public boolean canSendInvite() {
        // Invites are sent only when editing is allowed and the edit model has no original event,
        // so edits to an existing event send none.
        return !isReadOnly() && !getEditEventViewModel().hasOriginalEvent();
    }

    /**
     * 只读模式下不支持编辑地址
     */
    public boolean isLocationEditable() {
        return !isReadOnly();
    }

    private boolean isReadOnly() {
        // The single test behind the time, location and note flags, canSendInvite and the delete
        // button style.
        return getEditEventViewModel().isSingleInstanceOnly();
    }

    /**
     * 只读模式下不支持编辑备注
     */
    public boolean isNoteEditable() {
        return !isReadOnly();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * 控制删除按钮上的文案显示（删除、退出）
     */
    public DeleteBtnStyle getDeleteBtnStyle() {
        return isReadOnly() ? DeleteBtnStyle.QUIT : DeleteBtnStyle.DELETE;
    }

    public boolean shouldShowDelete() {
        CalendarEventModel event = getEventModel();
        // Shown when any of three holds: a non-local event that is newly created, an event that
        // reports itself editable, or a subscription-source event outside read-only mode. For
        // example, a local, non-editable, non-subscription event hides the button even while new,
        // because the first clause needs !isLocal.
        return (!event.isLocal && getEditEventViewModel().isNewEvent()) || event.isEditable() || (event.isSubscriptionSource() && !isReadOnly());
    }

}
