/*
 * Wraps one attendee for member lists, holding name, display name, remark, pending flag and
 * selection state, taken from a CalendarAttendeeModel or passed in directly. When editable, a
 * click toggles between Selected and UnSelect, refreshes the bound view through release and
 * reports to the OnSelectListener; otherwise the click goes to the plain click listener and then
 * to the member click listener. Status text and colour come from the attendee's numeric status,
 * with organizers overriding both, and openMemberInfo hands off to the MembersModel only when one
 * was supplied.
 */
package com.velrizo.attendee.vm;

import android.content.Context;
import android.view.View;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.attendee.model.MembersModel;
import com.velrizo.base.IUI;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.editevent.vm.FriendRcmdListVM.OnMemberClickListener;
import com.velrizo.models.CalendarAttendeeModel;

public class MemberViewModel implements View.OnClickListener, IViewModel
{
    /**
     * Set through bindUi; release refreshes it, and the non-editable click path passes its Android
     * view to clickListener.
     */
    private IView view;
    /**
     * Defaults to true; getRemark truncates a non-empty remark only while this is true.
     */
    private boolean selectable = true;
    private MemberSelectStatus selectStatus = MemberSelectStatus.UnSelect;
    private boolean pending;
    private boolean enabled = true;
    private boolean editable;
    private CalendarAttendeeModel attendeeModel;
    private String name;
    private String displayName;
    private String remark;
    private OnSelectListener selectListener;
    private View.OnClickListener clickListener;
    private OnMemberClickListener memberClickListener;
    private MembersModel membersModel;

    @Override
    public void bindUi(IUI ui)
    {
        this.setView((IView) ui);
    }

    @Override
    public IUI getUi()
    {
        return getView();
    }

    /**
     * The name, display name and remark are copied at construction, and pending is fixed from
     * status 3; later changes to the attendee reach this object only through setPending.
     */
    public MemberViewModel(CalendarAttendeeModel attendeeModel, boolean editable, MembersModel membersModel)
    {
        this.attendeeModel = attendeeModel;
        this.name = attendeeModel.name;
        this.displayName = attendeeModel.displayName;
        this.editable = editable;
        this.pending = attendeeModel.status == 3;
        this.membersModel=membersModel;
        this.remark=attendeeModel.remark;
        if (this.attendeeModel == null)
        {
            CrashUtils.logExceptionWithMessage("Model为空",new NullPointerException());
        }
    }

    /**
     * Leaves attendeeModel and membersModel null. isOrganizer and isMine cover that case, but
     * getStatusText, getStatusColor and openMemberInfo read the attendee model.
     */
    public MemberViewModel(String name, String displayName, String remark,MemberSelectStatus selectStatus){
        this.name=name;
        this.displayName=displayName;
        this.remark=remark;
        this.selectStatus=selectStatus;
    }

    /**
     * Passes a null MembersModel, so openMemberInfo does nothing for items built this way.
     */
    public MemberViewModel(CalendarAttendeeModel attendeeModel, boolean editable)
    {
        this(attendeeModel,editable,null);
    }

    /**
     * 使用attendee model的构造方法
     */
    public MemberViewModel(CalendarAttendeeModel attendeeModel, MembersModel membersModel)
    {
        this(attendeeModel,false,membersModel);
    }

    /**
     * No editing and no MembersModel: clicks go to the listeners, and openMemberInfo does nothing.
     */
    public MemberViewModel(CalendarAttendeeModel attendeeModel)
    {
        this(attendeeModel,false,null);
    }

    public void setView(IView view)
    {
        this.view = view;
    }

    public IView getView()
    {
        return view;
    }

    @Override
    public void release()
    {
        // Refreshes the bound view instead of freeing anything; nothing happens before a view is
        // bound.
        if (this.view != null)
        {
            this.view.onUiRefresh();
        }
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public CalendarAttendeeModel getAttendeeModel()
    {
        return attendeeModel;
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        return displayName;
    }


    public String getRemark()
    {
        // A non-empty remark is truncated only while selectable; a null or empty remark falls back
        // to the default remark string resource.
        return !android.text.TextUtils.isEmpty(remark)
                ? isSelectable()?StringUtils.truncate(remark):remark
                : ApplicationUtils.getAppContext().getResources().getString(R.string.member_remark_default);
    }

    public MemberSelectStatus getSelectStatus()
    {
        return selectStatus;
    }

    public void setSelectStatus(MemberSelectStatus selectStatus)
    {
        this.selectStatus = selectStatus;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public boolean isPending()
    {
        return pending;
    }

    public void setPending(boolean pending)
    {
        this.pending = pending;
    }

    public boolean isSelectable()
    {
        return selectable;
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    /**
     * 打开成员信息，没有用户id时使用当前账号的id
     */
    public void openMemberInfo(Context context)
    {
        if (membersModel != null)
        {
            // The -1 check is an exact match, so any other id, including 0, is passed to
            // showMemberInfo unchanged.
            if (attendeeModel.userId == -1L)
            {
                membersModel.showMemberInfo(context, AccountManager.getUserId(context), attendeeModel.accountType, attendeeModel.account, attendeeModel.displayName, attendeeModel.name);
            }
            else
            {
                membersModel.showMemberInfo(context, attendeeModel.userId, attendeeModel.accountType, attendeeModel.account, attendeeModel.displayName, attendeeModel.name);
            }
        }
    }

    public String getStatusText()
    {
        String statusText = "未知";

        // Organizers get their own label before the status is read; statuses 3 and 4 share one
        // label, and codes outside 1 to 5 keep the unknown label.
        if (isOrganizer())
        {
            return "发起人";
        }

        int status = getAttendeeModel().status;
        switch (status)
        {
            case 1:
                statusText = "已接受";
                break;
            case 2:
                statusText = "已拒绝";
                break;
            case 3:
                statusText = "未接受";
                break;
            case 4:
                statusText = "未接受";
                break;
            case 5:
                statusText = "已删除";
                break;
            default:
                break;
        }

        return statusText;
    }

    /**
     * Organizer, status 1 and unknown codes all keep the first colour. Statuses 2 and 5 share one
     * colour, and 3 and 4 share another.
     */
    public int getStatusColor()
    {
        // The starting colour is returned for organizers and for any status that no case below
        // changes.
        int statusColor = R.color.member_status_accepted;

        if (isOrganizer())
        {
            return statusColor;
        }

        switch (getAttendeeModel().status)
        {
            case 1:
                break;

            case 2:
            case 5:
                statusColor = R.color.member_status_declined;
                break;

            case 4:
            case 3:
                statusColor = R.color.member_status_pending;
                break;
        }

        return statusColor;
    }

    public void toggleSelect()
    {
        // SelectedDisable is left unchanged, so a disabled selection cannot be toggled here.
        switch (selectStatus)
        {
            case Selected:
                selectStatus = MemberSelectStatus.UnSelect;
                break;
            case UnSelect:
                selectStatus = MemberSelectStatus.Selected;
                break;
            default:
                break;
        }
    }

    public boolean isSelected()
    {
        return selectStatus == MemberSelectStatus.Selected;
    }

    public boolean isOrganizer()
    {
        // Items built from plain strings have no attendee model and are reported as neither
        // organizer nor mine.
        return getAttendeeModel() == null ? false : getAttendeeModel().isOrganizer();
    }

    public boolean isMine()
    {
        return getAttendeeModel() == null ? false : getAttendeeModel().isMine();
    }

    public void setSelectListener(OnSelectListener selectListener)
    {
        this.selectListener = selectListener;
    }

    public void setClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public void setMemberClickListener(OnMemberClickListener listener)
    {
        this.memberClickListener = listener;
    }

    /**
     * 如果是可编辑的，则点击选择或取消
     * 否则通知点击监听器
     */
    @Override
    public void onClick(View view)
    {
        // Same toggle as toggleSelect, with SelectedDisable ignored; release runs before the
        // listener, so the view shows the new state before the listener hears of it.
        if (isEditable())
        {

            switch (selectStatus)
            {
                case Selected:
                    selectStatus = MemberSelectStatus.UnSelect;
                    break;
                case UnSelect:
                    selectStatus = MemberSelectStatus.Selected;
                    break;
                case SelectedDisable:
                    break;
                default:
                    break;
            }

            release();
            if (selectListener != null)
            {
                selectListener.onSelectChanged(this, getSelectStatus());
            }
        }
        else
        {
            if (clickListener != null)
            {
                // clickListener gets the bound view's Android view, so a view must already be
                // bound; memberClickListener gets the raw attendee model, and both listeners fire
                // when both are set.
                clickListener.onClick(getView().getAndroidView());
            }
            if (memberClickListener != null)
            {
                memberClickListener.onMemberClick(attendeeModel);
            }
        }
    }

    /**
     * Only Selected makes isSelected return true; SelectedDisable counts as not selected and is
     * never changed by toggleSelect or onClick.
     */
    public enum MemberSelectStatus
    {
        /**
         * 未选择
         */
        UnSelect,
        /**
         * 已选择
         */
        Selected,

        SelectedDisable
    }

    /**
     * Called from onClick after the toggle, with the status the item now holds.
     */
    public interface OnSelectListener
    {
        void onSelectChanged(MemberViewModel viewModel, MemberSelectStatus status);
    }
}
