/*
 * Backs the member-info page of a calendar event, building its list from a MembersModel that
 * initFromIntent or initFromEvent must create before any other call. Attendee rows come first,
 * then an optional plus item that opens a QR share panel and an optional minus item that opens the
 * delete-member page, capped at 16 entries. Pages of members arrive through onResponse, which
 * routes to onLoadSuccess or onLoadError. The subtitle action, run by refreshData, asks to quit an
 * activity, delete the event or quit the event. A child page's OK result rebuilds the model and
 * makes refresh() pass the updated event and instance back.
 */
package com.velrizo.attendee.vm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrizo.R;
import com.velrizo.activity.ActManager;
import com.velrizo.attendee.activity.AllMemberActivity;
import com.velrizo.attendee.activity.DeleteMemberActivity;
import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.attendee.model.AllMemberResponse;
import com.velrizo.attendee.model.MembersModel;
import com.velrizo.attendee.vm.abs.AbsMemberInfoViewModel;
import com.velrizo.base.IViewModel;
import com.velrizo.base.fp.Provider;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.modelpatch.AttendeeModelHelper;
import com.velrizo.detail.vm.BiFormatSharePanelViewModel;
import com.velrizo.detail.vm.shareadapter.EventBiFormatShareFactory;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventMemberInfoViewModel extends AbsMemberInfoViewModel implements MembersModel.MembersModelListener<CalendarAttendeeModel> {
    private String logTag = "xs[AttendeesVM]";
    /**
     * Set once a child page returns RESULT_OK with data; refresh() reads it to decide whether to
     * report the updated event to the caller.
     */
    private boolean memberChanged;
    /**
     * Looks up the UI activity each time a click listener asks for it, so member rows never hold
     * an activity captured when they were built.
     */
    private Provider<Activity> activityProvider = new Provider<Activity>() {

        @Override
        public Activity provide() {
            return getActivity();
        }
    };
    /**
     * One shared instance. setPlusVisible removes it before re-adding, so it appears at most once
     * and always after the member rows.
     */
    private final SignItemViewModel plusItem = new SignItemViewModel(SignItemViewModel.Sign.PLUS, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPlusClick();
        }
    });
    private final SignItemViewModel minusItem = new SignItemViewModel(SignItemViewModel.Sign.SUBTRACT, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openDeleteMemberPage();
        }
    });

    private MembersModel membersModel;
    /**
     * Defaults to ThisEvent. showDeleteSpanDialog resets it, and the delete confirmation reads it
     * when the user confirms.
     */
    private CalendarManager.OperationSpan operationSpan = CalendarManager.OperationSpan.ThisEvent;

    /**
     * Replaces the model with one read from the intent and empties the items, so the next getItems
     * builds the list again. onActivityResult reuses it.
     */
    public void initFromIntent(Intent intent) {
        membersModel = new MembersModel(this);
        membersModel.loadFromIntent(intent);

        clearItems();
    }

    public void initFromEvent(CalendarEventModel eventModel, CalendarInstance instance) {
        membersModel = new MembersModel(this);
        membersModel.setEventAndInstance(eventModel, instance);

        clearItems();
    }

    @Override
    public List<IViewModel> getItems() {
        List<CalendarAttendeeModel> members = getMembersModel().getAttendees();

        // For imported events the members are reloaded on every call, and the results come back
        // asynchronously through onResponse.
        if (membersModel.getEventModel().isImported())
            refreshModel();
        // With no attendees yet, a progress spinner is shown and the current items list is
        // returned as it is. onLoadSuccess or onLoadError dismisses the spinner.
        if (!members.isEmpty()) {
            return buildMemberItems(members);
        } else {
            getUi().showCentralProgress("");
            return items;
        }
    }

    /**
     * Appends to items without clearing them, so it depends on the clearItems call made by the
     * init methods. Only non-imported events are filtered to included attendees and sorted before
     * the rows are built.
     */
    private List<IViewModel> buildMemberItems(List<CalendarAttendeeModel> members) {
        if (!getEventModel().isImported()) {
            members = AttendeeModelHelper.filterIncluded(members);
            AttendeeModelHelper.sortAttendees(members);
        }
        for (CalendarAttendeeModel member : members) {
            items.add(new EventMemberItemViewModel(member, new OnEventMemberClickListener(activityProvider, getMembersModel().getEventModel().isImported(), member)));
        }

        // The sign items are added after the member rows so that limitItems finds them at the
        // tail.
        setPlusVisible(getMembersModel().canManageMembers());
        setMinusVisible(getMembersModel().canAddMembers());
        limitItems(items);

        return items;
    }

    // Keeps at most 16 entries, always preserving the trailing plus/minus items
    private static void limitItems(List<IViewModel> items) {
        // Example: 20 items whose last two are sign items gives signsCount 2, so items 0 to 13 are
        // copied, then items 18 and 19, for 16 in all.
        if (items.size() > 16) {
            int count = items.size();
            int signsCount = 0;
            // Counts the run of sign items at the end of the list, stopping at the first item that
            // is not a sign item.
            for (int i = 0; i < count; i++) {
                if (items.get(count - 1 - i) instanceof SignItemViewModel) {
                    signsCount++;
                } else
                    break;
            }
            // If every item is a sign item, the first loop would copy nothing and the second would
            // copy all of them, leaving more than 16. Resetting to 0 keeps the first 16 instead.
            if (signsCount == count)
                signsCount = 0;

            List<IViewModel> newItems = new ArrayList<IViewModel>();
            for (int i = 0; i < 16 - signsCount; i++)
                newItems.add(items.get(i));
            for (int i = items.size() - signsCount; i < items.size(); i++) {
                newItems.add(items.get(i));
            }

            items.clear();
            items.addAll(newItems);
        }
    }

    private void onPlusClick() {
        // The share panel needs a QR image, so one is loaded first when the detail view model has
        // none.
        if (getDetailVm().hasQrImage())
            showSharePanel();
        else
            generateQrCode();
    }

    private void showSharePanel() {
        getUi().showSharePanel(initAdapter());
    }

    private void generateQrCode() {
        // The cast requires the hosting UI to be a MemberInfoActivity.
        final MemberInfoActivity activity = (MemberInfoActivity) getActivity();
        activity.showCentralProgress("正在为您生成二维码");

        getDetailVm().loadQrImage(new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                activity.dismissCentralProgress();
                getDetailVm().setImageUrl(imageUri);

                showSharePanel();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);

                activity.dismissCentralProgress();
                // On a failed load the local QR code is used, so the share panel still opens on
                // both paths.
                getDetailVm().useLocalQrCode();

                showSharePanel();
            }
        });
    }

    private void setPlusVisible(boolean visible) {
        // Removing first keeps repeated calls from adding a duplicate and moves the item back to
        // the end of the list.
        items.remove(plusItem);
        if (visible)
            items.add(plusItem);
    }

    private void refreshModel() {
        getMembersModel().loadMembers();
    }

    protected void setMinusVisible(boolean visible) {
        items.remove(minusItem);
        // The minus item also needs a non-imported event and at least one member that can be
        // deleted.
        if (visible && !getEventModel().isImported() && getMembersModel().hasDeletableMember())
            items.add(minusItem);
    }

    /**
     * Reports the model's attendee count, not the number of list items, which limitItems caps at
     * 16.
     */
    @Override
    public int getCount() {
        return getMembersModel().getAttendeeCount();
    }

    @Override
    public String getTitle() {
        // Example: a count of 5 gives the attendee_info string followed by "(5)". A count of 0
        // adds no suffix.
        String title = ResUtils.getString(R.string.attendee_info);
        int count = getCount();
        if (count > 0)
            title += "(" + count + ")";
        return title;
    }

    public void onLoadError(HttpRequestError error) {
        getUi().getBaseActivity().dismissCentralProgress();
        HttpErrorHandler.showErrorToast(error);
    }

    /**
     * offset 0 marks the first page: the list is cleared and the adapter notified before
     * appending, while later pages append. A null member list is treated as empty.
     */
    public void onLoadSuccess(List<CalendarAttendeeModel> members, int offset, int limit, int total) {
        getUi().getBaseActivity().dismissCentralProgress();
        if (members == null)
            members = new ArrayList<>();

        if (offset == 0) {
            items.clear();
            getAdapter().notifyDataSetChanged();
        }
        for (CalendarAttendeeModel member : members) {
            items.add(new EventMemberItemViewModel(member, new OnEventMemberClickListener(activityProvider, getMembersModel().getEventModel().isImported(), member)));
        }

        // Called again after every page so the plus item stays last before the list is capped and
        // rendered.
        setPlusVisible(getMembersModel().canManageMembers());

        limitItems(items);
        getUi().renderMemberItems(items);
    }

    @Override
    public String getSubtitle() {
        // Imported events get the quit-activity text, subscription-source events get delete or
        // quit, and other events get delete when the user is the organizer and quit otherwise. A
        // null result means no action text.
        return getEventModel().isImported() ? getQuitActivityText() : getEventModel().isSubscriptionSource() ? getDeleteOrQuitEventText() : getDefaultActionText();
    }

    /**
     * An accessible subscription offers delete. Otherwise quit is offered only when the user is
     * attending, and null is returned if not.
     */
    private String getDeleteOrQuitEventText() {
        if (getEventModel().isSubscriptionAccessible())
            return ResUtils.getString(R.string.attendee_delete_event);
        if (getEventModel().isSelfAttending())
            return ResUtils.getString(R.string.attendee_quit_event);
        else
            return null;
    }

    private String getQuitActivityText() {
        // Null when the user organized the event or has no joined activity instance.
        if (getEventModel().isOrganizedByMe()) {
            return null;
        }

        ActInstance actInstance = getActInstance();
        if (actInstance == null || !actInstance.isJoined()) {
            return null;
        }

        return ResUtils.getString(R.string.attendee_quit_activity);
    }

    private ActInstance getActInstance() {
        return getMembersModel().getActInstance();
    }

    private String getDefaultActionText() {
        return ResUtils.getString(getEventModel().isOrganizedByMe() ? R.string.attendee_delete_event : R.string.attendee_quit_event);
    }

    private CalendarEventModel getEventModel() {
        return getMembersModel().getEventModel();
    }

    @Override
    public void loadData() {
        openAllMemberPage();
    }

    private void openAllMemberPage() {
        AllMemberActivity.start(getUi().getBaseActivity(), getEventModel(), getCalendarInstance());
    }

    private CalendarInstance getCalendarInstance() {
        return getMembersModel().getCalendarInstance();
    }

    @Override
    public void refreshData() {
        if (getEventModel().isImported()) {
            getUi().showAlertDialog(buildQuitActivityDialog());
        } else if (getEventModel().isOrganizedByMe()) {
            if (!TextUtils.isEmpty(getEventModel().rrule)) {
                showDeleteSpanDialog();
            } else {
                getUi().showAlertDialog(buildDeleteDialog());
            }
        } else {
            getUi().showAlertDialog(new AlertDialogVM().setCancelable(true).setTitle("退出日程").setMessage("确认退出并删除此日程吗？")
                    .setNegativeButtonText(ResUtils.getString(R.string.cancel))
                    .setPositiveButtonText("确定", new AlertDialog.OnBtnClickWithInputListener() {

                        @Override
                        public void onClick(AlertDialog dialog, String input) {
                            quitEvent();
                        }
                    }));
        }
    }

    private void showDeleteSpanDialog() {
        CharSequence[] items = new CharSequence[]{ResUtils.getString(R.string.delete_span_this), ResUtils.getString(R.string.delete_span_future)
                , ResUtils.getString(R.string.delete_span_all)};
        // The reset stops a span chosen in an earlier dialog from carrying over, and it matches
        // the preselected first row.
        operationSpan = CalendarManager.OperationSpan.ThisEvent;
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(ResUtils.getString(R.string.alert_title_set_delete_span))
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The row index is shifted by one to get the span value, so the first row
                        // maps to fromValue(1).
                        operationSpan = CalendarManager.OperationSpan.fromValue(i + 1);
                    }
                })
                .setPositiveButton(ResUtils.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The span dialog only records the choice; the delete confirmation that
                        // follows is what acts on it.
                        getUi().showAlertDialog(buildDeleteDialog());
                    }
                })
                .setNegativeButton(ResUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    private AlertDialogVM buildDeleteDialog() {
        return new AlertDialogVM().setCancelable(true).setTitle("删除日程").setMessage("确认删除此日程吗？")
                .setNegativeButtonText("取消").setPositiveButtonText("确定", new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog dialog, String input) {
                        // Reads the field when the button is clicked, so a span picked in the
                        // chooser applies. A one-off event uses the ThisEvent set when the field
                        // was declared or last reset.
                        deleteEvent(operationSpan);
                    }
                });
    }

    private AlertDialogVM buildQuitActivityDialog() {
        return new AlertDialogVM().setCancelable(true).setTitle("退出活动").setMessage("确认要退出此活动吗？")
                .setNegativeButtonText("取消")
                .setPositiveButtonText("确定", new AlertDialog.OnBtnClickWithInputListener() {

                    @Override
                    public void onClick(AlertDialog dialog, String input) {
                        quitActivity();
                    }
                });
    }

    private void quitEvent() {
        getUi().showCentralProgress("退出日程中");

        // On success the page closes with result code 2. On failure an error toast is shown and
        // the page stays open.
        CalendarManager.getInstance().refuseEvent(getEventModel(), new HttpCallback() {

            @Override
            public void onSuccess(JSONObject responseObject) {
                getUi().dismissCentralProgress();

                Toast.makeText(getUi(), ResUtils.getString(R.string.toast_has_quit_event), Toast.LENGTH_SHORT).show();
                getUi().setResult(2);
                getUi().finish();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getUi().dismissCentralProgress();

                HttpErrorHandler.showErrorToast(error);
            }
        });
    }

    public void deleteEvent(CalendarManager.OperationSpan operationSpan) {
        // The page closes with result 2 before the delete is started, and the null callback means
        // its outcome is not reported here.
        getUi().setResult(2);
        getUi().finish();

        CalendarManager.getInstance().deleteEvent(getEventModel(), getCalendarInstance(), operationSpan, null);
    }

    public BiFormatSharePanelViewModel initAdapter() {
        // The detail view model fills two roles in the panel and also supplies the image URL set
        // when the QR code was loaded.
        return EventBiFormatShareFactory.createSharePanel(getEventModel(), getCalendarInstance(), getDetailVm(), getDetailVm(), getDetailVm().getImageUrl(), false);
    }

    public void openDeleteMemberPage() {
        DeleteMemberActivity.start(getUi(), getEventModel(), getCalendarInstance());
    }

    private MembersModel getMembersModel() {
        return membersModel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results, or an OK without data, leave the page unchanged. Otherwise the model is
        // rebuilt from the returned intent and the view is bound again.
        if (resultCode == Activity.RESULT_OK && data != null) {
            memberChanged = true;
            initFromIntent(data);
            getUi().bindViewModel(this);
        }
    }

    @Override
    public TopBarViewModel getTopBar() {
        TopBarViewModel topBar = new TopBarViewModel();
        topBar.setLeftItem(TopBarItemVM.TopBarIconItemVM.Factory.createDefaultBackIcon(getActivity()));
        topBar.setTitleItem(new TopBarItemVM.TopBarTextItemVM(getTitle()));

        return topBar;
    }

    @Override
    public void refresh() {
        // Result code 1, carrying the instance and event under these extra keys, is set only after
        // a member change. Otherwise no result is set here.
        if (memberChanged) {
            Intent i = new Intent();
            i.putExtra("calendarInstance", getMembersModel().getCalendarInstance());
            i.putExtra("calendarEventModel", getMembersModel().getEventModel());
            getActivity().setResult(1, i);
        }
    }

    @Override
    public Activity getActivity() {
        return getUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void quitActivity() {
        getUi().showCentralProgress((String) null);

        // Quits by the model's activity id. Success and failure are handled the same way as in
        // quitEvent.
        ActManager.quitActivity(getMembersModel().getActId(), getEventModel(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                getUi().dismissCentralProgress();
                Toast.makeText(getUi(), ResUtils.getString(R.string.toast_has_quit_activity), Toast.LENGTH_SHORT).show();
                getUi().setResult(2);
                getUi().finish();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getUi().dismissCentralProgress();
                HttpErrorHandler.showErrorToast(error);
            }
        });
    }

    @Override
    public void onResponse(AllMemberResponse<CalendarAttendeeModel> response) {
        if (response.isSuccess()) {
            // The response's location is passed as the page offset and its count as the page
            // limit.
            onLoadSuccess(response.members, response.location, response.count, response.totalCount);
        } else
            onLoadError(response.error);
    }
}
