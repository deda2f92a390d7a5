/*
 * Backs the member screen of an event: it turns the MembersModel's attendees into grid entries,
 * shows them through a MultiTypeAdapter, and routes clicks to share, invite, delete and quit
 * actions. loadFromIntent must run first, because it creates the MembersModel that most other
 * methods read through getMembersModel. The items list is shared by the adapter, buildMemberItems
 * and onMembersLoaded; each path appends member entries, places the sign items at the tail and
 * trims the list to sixteen entries. Server results return through the MembersModelListener
 * callbacks, which hide the progress spinner shown by loadMembers and hand the list to the
 * activity.
 */
package com.velrizo.attendee.vm;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.activity.ActManager;
import com.velrizo.attendee.activity.AddContactsActivity;
import com.velrizo.attendee.activity.AllMemberActivity;
import com.velrizo.attendee.activity.DeleteMemberActivity;
import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.attendee.model.MembersModel;
import com.velrizo.attendee.model.MembersModel.MembersModelListener;
import com.velrizo.attendee.widget.MemberGridItemView;
import com.velrizo.attendee.widget.MemberGridSignItemView;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.CalendarManager.OperationSpan;
import com.velrizo.detail.modelpatch.AttendeeModelHelper;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.ShareWayChoiceViewModel.ConcreteHandler;
import com.velrizo.detail.vm.shareadapter.EventShareFactory;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.sync.SyncCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemberInfoViewModel implements MembersModelListener, IViewModel
{
    /**
     * Log tag, used when changeEvent reports a completed deletion.
     */
    String tag = "xs[AttendeesVM]";
    /**
     * 允许显示的成员的最大数量
     */
    private final static int maxMembers = 16;
    /**
     * Recreated on every loadFromIntent call, so a returned intent replaces the whole model
     * together with its listener binding.
     */
    private MembersModel model;
    private MemberInfoActivity activity;
    /**
     * One list object shared with the adapter by reference; trimToMax clears and refills it in
     * place instead of swapping the object, so the adapter keeps seeing the same list.
     */
    private List<IViewModel> items = new ArrayList<>();
    private MultiTypeAdapter adapter;
    /**
     * Held as one final instance so updatePlusItem can remove it by identity before re-adding it
     * at the tail; a click opens the share-way chooser built by createShareWay.
     */
    private final SignItemViewModel plusItem = new SignItemViewModel(SignItemViewModel.Sign.PLUS, new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            getActivity().showShareWayChoice(createShareWay());
        }
    });
    /**
     * Same single-instance pattern as plusItem, removed and re-added by identity; a click opens
     * the member deletion screen.
     */
    private final SignItemViewModel subtractItem = new SignItemViewModel(SignItemViewModel.Sign.SUBSTRACT, new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            openDeleteMember();
        }
    });
    /**
     * Set once a child screen returns RESULT_OK with data; finishWithResult then passes the
     * reloaded event and instance back to the caller.
     */
    private boolean changed = false;

    @Override
    public void bindUI(IUI ui)
    {
        // The cast means only a MemberInfoActivity can be bound; any other IUI throws
        // ClassCastException here.
        this.setActivity((MemberInfoActivity) ui);
    }

    @Override
    public IUI getUI()
    {
        return getActivity();
    }

    private void createAdapter()
    {
        // Maps each entry view model class to the grid view class that draws it, so the adapter
        // chooses a layout per entry type.
        HashMap temp = new HashMap<>();
        temp.put(MemberViewModel.class, MemberGridItemView.class);
        temp.put(SignItemViewModel.class, MemberGridSignItemView.class);
        adapter = new MultiTypeAdapter(getActivity(), items, temp);
    }

    /**
     * Builds a fresh MembersModel with this object as listener and empties the items; runs both at
     * start and from onActivityResult with returned data.
     */
    public void loadFromIntent(Intent extras)
    {
        model = new MembersModel(this);
        model.loadFromIntent(extras);

        clearItems();
    }

    private void clearItems()
    {
        items.clear();
    }

    public MultiTypeAdapter getAdapter()
    {
        if (adapter == null)
        {
            createAdapter();
        }
        return adapter;
    }

    public void setActivity(MemberInfoActivity activity)
    {
        this.activity = activity;
    }

    public MemberInfoActivity getActivity()
    {
        return activity;
    }

    @Override
    public void refreshView()
    {

    }

    /**
     * When the model already holds attendees the entries are built at once; otherwise the central
     * progress is shown and the current items list is returned, leaving onMembersLoaded or onError
     * to finish. For activity events the model's pending request is cancelled first.
     */
    public List<IViewModel> loadMembers()
    {
        List<CalendarAttendeeModel> allAttendees = getMembersModel().getAttendees();

        if (model.getEvent().isAct())
        {
            cancelRequest();
        }

        List<IViewModel> results;
        if (!allAttendees.isEmpty())
        {
            results = buildMemberItems(allAttendees);
        }
        else
        {
            getActivity().showCentralProgress("");
            results = items;
        }

        return results;
    }

    private List<IViewModel> buildMemberItems(List<CalendarAttendeeModel> allAttendees)
    {
        // Non-activity attendees are filtered and sorted by AttendeeModelHelper; activity
        // attendees keep the order the model gave them.
        if (!getEvent().isAct())
        {
            allAttendees = AttendeeModelHelper.filterAttendees(allAttendees);
            AttendeeModelHelper.sortAttendees(allAttendees);
        }

        for (CalendarAttendeeModel attendee : allAttendees)
        {
            items.add(new MemberViewModel(attendee, model));
        }
        //处理加号项的显示状态
        updatePlusItem(getMembersModel().canAddMembers());
        //处理减号项的显示状态
        updateSubtractItem(getMembersModel().canDeleteMembers());

        //如果数量超过显示数，则缩减
        trimToMax(items);
        // Returns the shared items list itself, the same object the adapter holds; plus is added
        // before minus, so a list with both ends plus then minus.
        return items;
    }

    /**
     * 缩减到最大的显示数量
     */
    private static void trimToMax(List<IViewModel> items)
    {
        // Example: 20 entries ending in plus and minus give signCount 2, so the first 14 entries
        // and the 2 sign items are kept, 16 in all. Lists of 16 or fewer are left untouched.
        if (items.size() > maxMembers)
        {
            int size = items.size();
            int signCount = 0;
            // Counts sign items backwards from the end and stops at the first member entry, so
            // only a trailing run of signs is preserved.
            for (int k = 0; k < size; k++)
            {
                if (items.get(size - 1 - k) instanceof SignItemViewModel)
                {
                    signCount++;
                }
                else
                {
                    break;
                }
            }
            //全部为加减号项时，不单独保留末尾项
            if (signCount == size)
            {
                // When every entry is a sign item, signCount would equal size; zeroing it makes
                // the first loop keep the first 16 entries and the second loop add nothing.
                signCount = 0;
            }
            List<IViewModel> results = new ArrayList<>();
            //保留最前面的成员项
            for (int i = 0; i < maxMembers - signCount; i++)
            {
                results.add(items.get(i));
            }
            //保留最后面的加减号项
            for (int i = items.size() - signCount; i < items.size(); i++)
            {
                results.add(items.get(i));
            }
            items.clear();
            items.addAll(results);
        }
    }

    /**
     * 如果有权限，添加加号（+）
     */
    private void updatePlusItem(boolean hasAuth)
    {
        // remove returns false when the item is absent, so repeated calls never duplicate the plus
        // item.
        items.remove(plusItem);//加号始终放在最末尾，防止位置改变
        //如果有权限，添加加号（+）
        if (hasAuth)
        {
            items.add(plusItem);
        }
    }

    private void cancelRequest()
    {
        getMembersModel().cancelRequest();
    }

    /**
     * 如果有权限，添加减号（-）
     */
    protected void updateSubtractItem(boolean hasAuth)
    {
        //先移除
        items.remove(subtractItem);//加号减号始终放在最末尾，防止位置改变
        // The minus item needs all three: the passed permission, a non-activity event and manage
        // rights on the model.
        if (hasAuth && !getEvent().isAct() && getMembersModel().hasManageRight())
        {
            items.add(subtractItem);
        }
    }

    public int getMemberCount()
    {
        return getMembersModel().getMemberCount();
    }

    @Override
    public void onError(String errorMsg)
    {
        // Hides the progress shown by loadMembers and shows the message as a long toast.
        getActivity().getBaseActivity().dismissCentralProgress();
        ViewUtils.showToast(errorMsg, Toast.LENGTH_LONG);

    }

    @Override
    public void onMembersLoaded(List<CalendarAttendeeModel> allMembers, int total, int mine, int managers)
    {
        // Dismisses the spinner shown by loadMembers when the model had no attendees yet.
        getActivity().getBaseActivity().dismissCentralProgress();

        // A null list becomes empty so the loop below runs zero times instead of throwing.
        if (allMembers == null)
        {
            allMembers = new ArrayList<CalendarAttendeeModel>();
        }

        // A total of zero clears the list and refreshes the adapter at once, before the plus item
        // may be re-added below.
        if (total == 0)
        {
            items.clear();
            getAdapter().notifyDataSetChanged();
        }


        // New members are appended to whatever items already holds; unlike buildMemberItems, this
        // path updates only the plus item and leaves the minus item as it is.
        for (CalendarAttendeeModel attendee : allMembers)
        {
            items.add(new MemberViewModel(attendee, model));
        }

        //处理加号项的显示状态
        updatePlusItem(getMembersModel().canAddMembers());

        //如果数量超过显示数，则缩减
        trimToMax(items);


        // The activity receives the shared list and is then told the members changed.
        getActivity().showMembers(items);

        getActivity().notifyMembersChanged();

    }

    public String getTitle()
    {
        // Activity events use getSignTitle, which may return null; other events get the organizer
        // or default title.
        return getEvent().isAct() ? getSignTitle() : getDefaultTitle();
    }

    private String getSignTitle()
    {

        String title = null;
        CalendarEventModel event = getEvent();
        // Only a non-organizer whose current activity instance is an enrollment activity gets the
        // signed-up title; organizers and all other cases get null.
        if (!event.isOrganizedBy(AccountManager.getUserId(ApplicationUtils.getAppContext())))
        {
            ActInstance currentInstance = getCurrentInstance();
            if (currentInstance != null && currentInstance.isEnrollAct())
            {
                title = ResUtils.getString(R.string.member_list_title_signed_up);
            }
        }

        return title;
    }

    private ActInstance getCurrentInstance()
    {
        return getMembersModel().getActInstance();
    }

    private String getDefaultTitle()
    {
        CalendarEventModel event = getEvent();
        // The organizer check compares the event against the signed-in account id from
        // AccountManager.
        boolean organizer = event.isOrganizedBy(AccountManager.getUserId(ApplicationUtils.getAppContext()));
        return ResUtils.getString(organizer ? R.string.member_list_title_organizer : R.string.member_list_title_default);
    }

    final CalendarEventModel getEvent()
    {
        return getMembersModel().getEvent();
    }

    public void onMoreClick()
    {
        openAllMembers();
    }

    private void openAllMembers()
    {
        // Opens the full member list for the same event and calendar instance.
        AllMemberActivity.start(getActivity().getBaseActivity(), getEvent(), getCalendarInstance());
    }

    final CalendarInstance getCalendarInstance()
    {
        return getMembersModel().getCalendarInstance();
    }


    public void onInviteClick()
    {
        // Activity events go to inviteToAct. Otherwise the organizer sees the QR code when the
        // event has a non-empty qrCode, else the invite view; other users see the organizer's
        // info.
        if (getEvent().isAct())
        {
            getActivity().inviteToAct();
        }
        else
        {
            if (getEvent().isOrganizedBy(AccountManager.getUserId(ApplicationUtils.getAppContext())))
            {
                if (!TextUtils.isEmpty(getEvent().qrCode))
                {
                    getActivity().showQrCode();
                }
                else
                {
                    getActivity().showInvite();
                }
            }
            else
            {
                getActivity().showOrganizerInfo();
            }
        }
    }

    public void quitEvent()
    {
        // On success the screen closes with result code 2, the same code changeEvent and
        // deleteActivity use; on failure it stays open and the HTTP error is shown as a toast.
        getActivity().showCentralProgress("退出日程中");
        CalendarManager.getInstance(getActivity()).quitEvent(getEvent(), new HttpCallback()
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                getActivity().dismissCentralProgress();
                Toast.makeText(getActivity(), ResUtils.getString(R.string.toast_has_quit_event), Toast.LENGTH_SHORT).show();
                getActivity().setResult(2);
                getActivity().finish();
            }

            @Override
            public void onFailure(HttpRequestError error)
            {
                getActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorToast(error);
            }
        });
    }

    public void changeEvent(OperationSpan span)
    {
        getActivity().showCentralProgress((String) null);
        // Deletes the event for the given span; only onCompleted is overridden here, which
        // dismisses the spinner, toasts, sets result code 2 and finishes.
        CalendarManager.getInstance(getActivity()).deleteEvent(getEvent(), getCalendarInstance(), span, new SyncCallback()
        {
            @Override
            public void onCompleted()
            {
                Log.d(tag, "-->Event deleted");
                getActivity().dismissCentralProgress();
                Toast.makeText(getActivity(), getActivity().getString(R.string.toast_event_deleted), Toast.LENGTH_SHORT).show();
                getActivity().setResult(2);
                getActivity().finish();
            }
        });
    }

    public ShareWayChoiceViewModel createShareWay()
    {
        // The handler passed to EventShareFactory opens AddContactsActivity for the same event and
        // instance when the chosen share way calls handle().
        return EventShareFactory.create(getEvent(), getCalendarInstance(), new ConcreteHandler()
        {
            @Override
            public void handle()
            {
                AddContactsActivity.start(getActivity(), getEvent(), getCalendarInstance());
            }
        });
    }


    public void openDeleteMember()
    {
        // Opens the deletion screen for this event; reached through the minus item.
        DeleteMemberActivity.start(getActivity(), getEvent(), getCalendarInstance());
    }

    private MembersModel getMembersModel()
    {
        return model;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any request code counts; only RESULT_OK with non-null data marks the screen changed,
        // reloads the model from the returned intent and rebinds this view model to the activity.
        if (resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                changed = true;
                loadFromIntent(data);
                getActivity().bindViewModel(this);
            }
        }
    }

    public void finishWithResult()
    {
        // Result code 1 with the current instance and event as extras is set only when something
        // changed; otherwise the activity finishes with whatever result it already has.
        if (changed)
        {
            Intent intent = new Intent();
            intent.putExtra("calendarInstance", getMembersModel().getCalendarInstance());
            intent.putExtra("calendarEventModel", getMembersModel().getEvent());
            getContextActivity().setResult(1, intent);
        }
        getContextActivity().finish();
    }

    public Activity getContextActivity()
    {
        return getActivity();
    }

    public void deleteActivity()
    {
        getActivity().showCentralProgress((String) null);

        // The act id comes from the MembersModel; success toasts, sets result code 2 and finishes,
        // failure leaves the screen open and shows the HTTP error.
        ActManager.deleteAct(getMembersModel().getActId(), getEvent(), new HttpCallback()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                getActivity().dismissCentralProgress();
                Toast.makeText(getActivity(), ResUtils.getString(R.string.toast_act_deleted), Toast.LENGTH_SHORT).show();
                getActivity().setResult(2);
                getActivity().finish();
            }

            @Override
            public void onFailure(HttpRequestError error)
            {
                getActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorToast(error);
            }
        });
    }
}
