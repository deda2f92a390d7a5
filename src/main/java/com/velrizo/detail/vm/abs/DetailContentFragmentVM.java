/*
 * View model base for the detail content screen of a calendar event or activity. The static
 * factory picks a concrete subclass from the model's type, and subclasses supply the time text,
 * bottom bar, price summary, refresh and read-only rules. Most values are read from the event and
 * instance held by the DetailModel, while host data, sharing, member info and the background mode
 * come from the owning DetailActivityVM. The fragment must be bound through bindUi before any
 * action runs, because those actions reach the fragment and its activity. Actions such as editing,
 * reminders, joining, declining, navigating and marking complete call CalendarManager or other
 * screens, then refresh through the fragment or the activity view model.
 */
package com.velrizo.detail.vm.abs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.enums.DefaultAlarmTime;
import com.velrizo.account.enums.DefaultAllDayAlarmTime;
import com.velrizo.attendee.activity.AllMemberActivity;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.fp.compat.ConsumerC;
import com.velrizo.base.fp.util.DrawableResProvider;
import com.velrizo.base.lbs.model.AMapModel;
import com.velrizo.base.lbs.model.LocationCacheModel;
import com.velrizo.base.lbs.model.PoiModel;
import com.velrizo.base.map.TravelMode;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.MapUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.alarm.abs.AbsAlarmTime;
import com.velrizo.calendar.utils.EventRecurrence;
import com.velrizo.calendar.utils.RepeatMode;
import com.velrizo.detail.fragment.DetailContentFragment;
import com.velrizo.detail.model.ActDetailModel;
import com.velrizo.detail.model.EventDetailModel;
import com.velrizo.detail.model.GetupEarlyActDetailModel;
import com.velrizo.detail.model.abs.DetailModel;
import com.velrizo.detail.vm.ActDetailContentFragmentVM;
import com.velrizo.detail.vm.EditReminderFragmentVM;
import com.velrizo.detail.vm.EventDetailContentFragmentVM;
import com.velrizo.detail.vm.GetupEarlyActDetailContentFragmentVM;
import com.velrizo.detail.vm.InfoActDetailContentFragmentVM;
import com.velrizo.editevent.EditEventActivity;
import com.velrizo.feed.vm.FeedFragmentViewModel;
import com.velrizo.feed.vm.SummaryFeedItemViewModel;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.log.LogManager;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.CalendarReminderModel;
import com.velrizo.models.LogRequest;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * 详情内容页的viewmodel
 * 根据数据类型分出日程和活动的实现类
 */
public abstract class DetailContentFragmentVM implements IViewModel {

    private final static String TAG = "xs[EventDetailFVM]";

    /**
     * Every getter reads through this model, so replacing it with setModel changes the event and
     * instance that all later calls see.
     */
    protected DetailModel model;
    /**
     * Owner view model that supplies the host avatar and name, the title, the background mode, QR
     * sharing and member info.
     */
    private DetailActivityVM activityVM;
    /**
     * Null until bindUi runs; getActivity and every action that shows progress or dialogs
     * dereference it.
     */
    private DetailContentFragment fragment;
    private CalendarManager.OperationSpan operationSpan;
    /**
     * toggleComplete releases this bar only when bottomBarItem is set as well.
     */
    protected BottomBarViewModel bottomBar;
    private static final float ALPHA_FACTOR = 0.9f;
    /**
     * Added to a reminder choice index to get its alarm code, so index 0 maps to code 1.
     */
    private static final int DEFAULT_VALUE = 1;
    private static final boolean DEFAULT_FLAG = true;
    /**
     * Created on the first editEvent and reused afterwards, so it keeps the activity it was built
     * with.
     */
    private EditEventCheckHelper editCheckHelper;
    private BottomBarViewModel.IconTextButtonItemVM bottomBarItem;
    /**
     * Created on the first editReminder and reused on later calls.
     */
    public EditReminderFragmentVM editReminderVM;

    @Override
    public void bindUi(IUI ui) {
        // The bound UI must be a DetailContentFragment, otherwise the cast throws
        // ClassCastException.
        this.setFragment((DetailContentFragment) ui);
    }

    @Override
    public IUI getUi() {
        return this.getFragment();
    }

    public DetailContentFragmentVM(DetailModel model, DetailActivityVM activityVM) {
        this.model = model;
        this.activityVM = activityVM;
    }

    /**
     * The order of checks decides the subclass: early-rise models first, then any special-type
     * event (cast to ActDetailModel), then plain events, then activities. Any other model type
     * yields null, and the model's event model must not be null because it is read on the second
     * check.
     */
    public static DetailContentFragmentVM create(DetailModel model, DetailActivityVM activityVM) {
        if (model instanceof GetupEarlyActDetailModel) {
            return new GetupEarlyActDetailContentFragmentVM((GetupEarlyActDetailModel) model, activityVM);
        } else if (model.getEventModel().isSpecialType()) {
            return new InfoActDetailContentFragmentVM((ActDetailModel) model, activityVM);
        } else if (model instanceof EventDetailModel) {
            return new EventDetailContentFragmentVM((EventDetailModel) model, activityVM);
        } else if (model instanceof ActDetailModel) {
            return new ActDetailContentFragmentVM((ActDetailModel) model, activityVM);
        }
        return null;
    }

    public void onResume() {
    }

    public void onOrganizerAvatarClick() {
    }

    /**
     * --------------------------------
     * 对外接口
     * --------------------------------
     */

    public int getInstanceColor() {
        return CalendarColorUtils.getInstanceBackgroundColor(getInstance());
    }

    public abstract String getTimeText();

    public DetailActivityVM getActivityVM() {
        return activityVM;
    }

    public void setActivityVM(DetailActivityVM activityVM) {
        this.activityVM = activityVM;
    }

    public DetailModel getModel() {
        return model;
    }

    public void setModel(DetailModel model) {
        this.model = model;
    }

    /**
     * 刷新操作
     */
    public abstract void onRefresh();

    public abstract BottomBarViewModel getBottomBar();

    /**
     * 获取价格说明
     */
    public abstract String getPriceSummary();

    public String getEmptyText() {
        return "";
    }

    /**
     * 主持人头像
     */
    public String getTitle() {
        // Returns the host's avatar URL from the activity view model, not a title string.
        return getActivityVM().getHostAvatarUrl();
    }

    /**
     * 主持人名称
     */
    public String getSubtitle() {
        // Returns the host's name from the activity view model.
        return getActivityVM().getHostName();
    }

    public String getEventTitle() {
        return getActivityVM().getEventTitle();
    }

    public int getEventColor() {
        return CalendarColorUtils.getEventBackgroundColor(getEvent());
    }

    /**
     * Subclasses can override this; the base uses the event background color.
     */
    public int getDisplayColor() {
        return getEventColor();
    }

    /**
     * 获取参加人数，至少为1
     */
    public int getAttendeeCount() {
        // Counts the organizer plus attendees whose status is 1. For example, an organizer, two
        // attendees with status 1 and one with status 2 give 3, and an empty list gives 0, which
        // is raised to 1.
        int count = 0;
        for (CalendarAttendeeModel attendee : getEvent().attendees) {
            if (attendee.isOrganizer() || (attendee.status == 1)) {
                ++count;
            }
        }
        return Math.max(count, 1);
    }

    public String getDurationText() {
        // The difference between instance end and begin time is handed to StringUtils for
        // formatting.
        return StringUtils.formatDuration(getInstance().endTime - getInstance().beginTime);
    }

    public String getLocationName() {
        String s = this.getEvent().locationName;
        // Only non-empty names are trimmed; null or empty strings are returned unchanged.
        return !TextUtils.isEmpty(s) ? s.trim() : s;
    }

    public String getLocationAddress() {
        String s = this.getEvent().locationAddress;
        return !TextUtils.isEmpty(s) ? s.trim() : s;
    }

    public boolean hasLatLng() {
        return this.getLatLng() != null;
    }

    public LatLng getLatLng() {
        // Yields null when either coordinate equals the DEFAULT_COORDINATE sentinel; hasLatLng and
        // navigateToLocation both rely on that null.
        return this.getEvent().latitude != CalendarEventModel.DEFAULT_COORDINATE && this.getEvent().longitude != CalendarEventModel.DEFAULT_COORDINATE && true ? new LatLng(this.getEvent().latitude, this.getEvent().longitude) : null;
    }

    public String getPlaceNote() {
        return this.getEvent().description;
    }

    public String getAlarmDescription() {
        return AbsAlarmTime.describeEventAlarms(this.getEvent());
    }

    public String getRepeatDescription() {
        // Events without a recurrence rule have no repeat description.
        if (TextUtils.isEmpty(this.getEvent().rrule)) {
            return null;
        }
        EventRecurrence recur = EventRecurrence.parse(this.getEvent().rrule);
        RepeatMode mode = new RepeatMode(recur);
        String des = mode.getDescription();
        // With an UNTIL value, the end date is appended as year, month and day, each followed by
        // its localized suffix.
        if (recur.until != null) {
            Time t = new Time();
            t.parse(recur.until);
            // android.text.format.Time months run 0 to 11, so one is added to get a calendar
            // month.
            ZXDate date = new ZXDate(t.year, t.month + 1, t.monthDay, t.hour, t.minute, t.second);
            // The seconds are shifted by the default offset before the year, month and day are
            // taken, so the shown date is the shifted one.
            ZXDate date2 = new ZXDate(DateTimeUtils.addDefaultOffsetSeconds(date.getTimeInSeconds()));
            des += ResUtils.getString(R.string.event_detail_display_repeat_to) + date2.getYear() + ResUtils.getString(R.string.year) +
                    date2.getMonth() + ResUtils.getString(R.string.month) + date2.getDay() + ResUtils.getString(R.string.day);
        }
        return des;
    }

    public CharSequence getChannelName() {
        // Only subscription-sourced events show a channel name, and the result is null when
        // CalendarHolder has no channel for the calendar key.
        if (this.getEvent().isSubscriptionSource()) {
            CalendarChannelModel channel = CalendarHolder.findChannel(getEvent().getCalendarKey());
            return channel != null ? channel.getSummary() : null;
        }
        return null;
    }

    public Boolean isCompleted() {
        return getEvent().isCompleted();
    }


    public void toggleComplete() {
        // Flips the completed flag on the event and instance through CalendarManager, with no
        // callback.
        CalendarManager.getInstance().updateCompleted(getEvent(), getInstance(), !getEvent().isCompleted(), null);
        // The icon is rebuilt after the update, so getDoneIconRes reads the new completion state.
        if (bottomBarItem != null) {
            bottomBarItem.setIconProvider(new DrawableResProvider(getDoneIconRes()));
            bottomBar.release();
        }
        // The toast is shown for the state read after the update.
        getFragment().showMarkToast(isCompleted());
    }

    private int getDoneIconRes() {
        return isCompleted() ? R.drawable.icon_mark_done : R.drawable.icon_mark;
    }


    public DetailContentFragment.OrganizerStyle getOrganizerStyle() {
        // Maps the background mode to an organizer style: FULL_BG puts the avatar in the header,
        // NO_BG shows text only, and every other mode uses the floating button.
        switch (getActivityVM().getBackgroundMode()) {
            case FULL_BG:
                return DetailContentFragment.OrganizerStyle.AVATAR_IN_HEADER;
            case NO_BG:
                return DetailContentFragment.OrganizerStyle.ONLY_TEXT_IN_HEADER;
            default:
                return DetailContentFragment.OrganizerStyle.FAB;
        }
    }

    public DetailContentFragment getFragment() {
        return fragment;
    }

    public void setFragment(DetailContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void release() {
        if (fragment != null) {
            // Releasing asks the bound fragment to refresh its UI, and does nothing when no
            // fragment is bound.
            fragment.onUiRefresh();
        }
    }

    public abstract boolean isReadOnly();

    public void openAllMembers() {
        // Opens the member list for the current event and instance.
        AllMemberActivity.start(getActivity(), getEvent(), getInstance());
    }

    /**
     * The attendee count in the header was tapped.
     */
    public void onAttendeesClick() {
        openAllMembers();
    }

    /**
     * 获取instance
     */
    protected CalendarInstance getInstance() {
        return getModel().getInstance();
    }

    /**
     * 获取日历event
     */
    protected CalendarEventModel getEvent() {
        return getModel().getEventModel();
    }

    /**
     * 获取原始事件模型，保存提醒时一并传入
     */
    private CalendarEventModel getClonedModel() {
        // Passed alongside the edited event when reminders are saved.
        return getModel().getClonedModel();
    }


    public String getAudioUrl() {
        return getEvent().audioUrl;
    }

    public abstract void onSummaryOp(SummaryFeedItemViewModel sender, String name, String value, FeedFragmentViewModel
            .SummaryOp summaryop);

    protected final BottomBarViewModel.BottomBarItemVM createBottomBarItem() {
        return null;
    }

    public void editEvent() {
        // Built lazily because it needs the activity, which exists only after the fragment is
        // bound.
        if (editCheckHelper == null) {
            editCheckHelper = new EditEventCheckHelper(getActivity());
        }
        // The helper calls back with the chosen span, or with null when the user cancels, and null
        // opens no edit screen.
        editCheckHelper.check(this.getEvent(), new ConsumerC<CalendarManager.OperationSpan>() {
            @Override
            public void accept(CalendarManager.OperationSpan o) {
                if (o != null) {
                    // Request code 1 matches the case in onActivityResult that finishes this
                    // activity when the edit returns RESULT_OK.
                    EditEventActivity.startEditForResult(getFragment(), 1,
                            getEvent(), getInstance(), o.getValue());
                }
            }
        });
    }

    public boolean isOwnEvent() {
        return this.getEvent().isOwnEvent();
    }

    private void showVM(EditReminderFragmentVM vm) {
        // The reminder editor is shown and hidden through the detail activity.
        this.getActivityVM().getActivity().showEditReminder(vm);
    }

    private void hideFragment(Fragment fragment) {
        this.getActivityVM().getActivity().hideFragment(fragment);
    }


    /**
     * 编辑提醒
     */
    public void editReminder() {
        // Read-only details never open the reminder editor.
        if (isReadOnly()) {
            return;
        }
        if (editReminderVM == null) {
            // The anonymous view model is created once, but it calls getEvent when invoked, so it
            // follows the model current at that time.
            editReminderVM = new EditReminderFragmentVM() {
                @Override
                public void applyReminderOffsets(ArrayList<Integer> list) {
                    // A non-empty list is sorted ascending and turned into reminders: each offset
                    // i becomes code i + 1, and codes that map to None are skipped. For example,
                    // [2, 0] sorts to [0, 2] and looks up codes 1 and 3.
                    if (list != null && list.size() >= 1) {
                        Collections.sort(list);
                        // Cleared first so the rebuilt list replaces the old reminders instead of
                        // adding to them.
                        getEvent().reminders.clear();
                        // All-day events look codes up in the all-day alarm table, timed events in
                        // the regular one.
                        if (getEvent().isAllDay) {
                            for (int i : list) {
                                if (DefaultAllDayAlarmTime.fromCode(i + 1) != DefaultAllDayAlarmTime.None) {
                                    CalendarReminderModel remindernew = new CalendarReminderModel();
                                    // Each new reminder gets method 0.
                                    remindernew.method = 0;
                                    remindernew.minutes = DefaultAllDayAlarmTime.fromCode(i + DEFAULT_VALUE).getMinutes();
                                    getEvent().reminders.add(remindernew);
                                }
                            }
                        } else {
                            for (int i : list) {
                                if (DefaultAlarmTime.fromCode(i + 1) != DefaultAlarmTime.None) {
                                    CalendarReminderModel remindernew = new CalendarReminderModel();
                                    remindernew.method = 0;
                                    remindernew.minutes = DefaultAlarmTime.fromCode(i + DEFAULT_VALUE).getMinutes();
                                    getEvent().reminders.add(remindernew);
                                }
                            }
                        }
                    } else {
                        // A null or empty list removes every reminder.
                        getEvent().reminders.clear();
                    }
                    // The change is saved across all spans together with the cloned model, then
                    // the detail view is refreshed and the editor is hidden.
                    CalendarManager.getInstance().saveEventAllSpans(getEvent(), getClonedModel(), getInstance(), null);
                    getFragment().onUiRefresh();
                    hideFragment(editReminderVM.getFragment());
                }

                @Override
                public boolean isValid() {
                    // Validation only hides the editor and reports false.
                    hideFragment(editReminderVM.getFragment());
                    return false;
                }
            };
        }
        // The editor is configured with the event's all-day flag and its current reminder list
        // before being shown.
        editReminderVM.setEnabled(getEvent().isAllDay);
        editReminderVM.setReminders(getEvent().reminders);
        this.showVM(editReminderVM);
    }

    public void navigateToLocation() {
        // Without coordinates nothing happens.
        final LatLng latLng = getLatLng();
        if (latLng != null) {
            // The destination uses the trimmed location name and address with the event's
            // coordinates.
            final PoiModel poi = new PoiModel(getLocationName(), getLocationAddress(), latLng.latitude, latLng.longitude);
            final LocationCacheModel cachedLocation = AccountManager.getLocationCache();
            // Starts transit route navigation from whichever origin is passed in to the event's
            // location.
            final VoidOneParamMethod<PoiModel> method = new VoidOneParamMethod<PoiModel>() {
                @Override
                public void accept(PoiModel model) {
                    MapUtils.navigateRoute(getActivity(), model, poi, TravelMode.TRANSIT);
                }
            };

            // A cached location is used as the origin under a fixed display name; otherwise a
            // location request starts and the route opens only if the returned fix is valid.
            if (cachedLocation != null) {
                PoiModel current = PoiModel.Factory.fromCache(cachedLocation);
                current.setPoiName("我的位置");
                method.accept(current);
            } else {
                new AMapModel().startLocation(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        if (MapUtils.isLocationValid(location)) {
                            PoiModel current = PoiModel.Factory.fromLocation(location);
                            method.accept(current);
                        } else {
                            // An invalid fix shows a toast and no route is opened.
                            ViewUtils.showShortToast("定位失败,请检查GPS开关与定位权限后重试");
                        }
                    }
                });
            }
        }
    }

    /**
     * 同意邀请
     */
    public void joinEvent() {
        // Runs only when isOwnEvent() is false. Progress is dismissed on both success and
        // failure.
        if (!isOwnEvent()) {
            getFragment().showProgress("");
            CalendarManager.getInstance().acceptEvent(this.getEvent(), new HttpCallback() {
                @Override
                public void onSuccess(JSONObject jo) {
                    getFragment().dismissProgress();
                    // After the server accepts, the local status is set to 1 and the activity view
                    // model is released to redraw.
                    getEvent().selfAttendeeStatus = 1;
                    getActivityVM().release();
                }

                @Override
                public void onFailure(HttpRequestError error) {
                    getFragment().dismissProgress();
                    // Errors are shown in a dialog on the fragment's activity.
                    HttpErrorHandler.showErrorDialog(getFragment().getActivity(), error);
                }
            });
        }
    }

    /**
     * 拒绝邀请
     */
    public void showDeclineDialog() {
        getFragment().showDeclineDialog();
    }

    /**
     * 删除邀请
     */
    public void deleteEvent() {
        // Only events the user does not own can be refused; a success closes the detail screen.
        if (!isOwnEvent()) {
            getFragment().showProgress("");
            CalendarManager.getInstance().refuseEvent(this.getEvent(), new HttpCallback() {
                @Override
                public void onSuccess(JSONObject jo) {
                    getFragment().dismissProgress();
                    getActivity().finish();
                }

                @Override
                public void onFailure(HttpRequestError error) {
                    getFragment().dismissProgress();
                    // The screen stays open and the error is shown in a dialog.
                    HttpErrorHandler.showErrorDialog(getFragment().getActivity(), error);
                }
            });
        }
    }

    public void showMemberInfo() {
        getActivityVM().showMemberInfo();
    }

    public void onShare() {
        // A logged-out user with an attached activity gets the register-only dialog; everyone else
        // shares the QR code.
        if (getActivity() != null && !AccountManager.isLoggedIn(ApplicationUtils.getAppContext())) {
            getFragment().showOnlyForRegisterDialog();
        } else {
            getActivityVM().shareQrCode(false);
        }
        // Activity models log a share event in both branches, even when only the register dialog
        // was shown.
        if (getModel() instanceof ActDetailModel) {
            LogManager.logAct(LogRequest.ActLogType.Share, ((ActDetailModel) getModel()).getActInstance());
        }
    }

    public void onNavigate() {
        navigateToLocation();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 with RESULT_OK is handled; every other request or result is ignored.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        this.getActivity().finish();
                        break;
                }
                break;
        }
    }

    private Activity getActivity() {
        // Dereferences the bound fragment, so it can be called only after bindUi.
        return getFragment().getActivity();
    }

    private BaseActivity getBaseActivity() {
        return getFragment().getBaseActivity();
    }

    public void onTextChanged(String text) {
    }


    public void onHide() {
    }

    public boolean isEditable() {
        return false;
    }

    protected BottomBarViewModel.BottomBarItemVM createButton(String text, View.OnClickListener listener) {
        // Buttons use the blue button color at alpha 0.95 with white text.
        int color = XsColorUtils.applyAlpha(ResUtils.getColor(R.color.bg_btn_blue), 0.95);
        return new BottomBarViewModel.FullColorButtonItemVM(text, ResUtils.getColor(R.color.text_white), color, listener);
    }

    /*
      编辑重复日程前确认修改范围
     */
    public static class EditEventCheckHelper {

        /**
         * Rebuilt on every showSpanChoice call.
         */
        public AlertDialog alertDialog;

        /**
         * Built on the first showRepeatWarning and reused afterwards.
         */
        com.velrizo.base.widget.AlertDialog innerDialog;

        /**
         * Reset to ThisEvent each time the choice dialog opens, then updated as items are tapped.
         */
        private CalendarManager.OperationSpan selectedSpan;

        /**
         * Holds the callback from the latest check; the dialog buttons call it.
         */
        private ConsumerC<CalendarManager.OperationSpan> spanCallback;

        private Activity activity;

        public EditEventCheckHelper(Activity activity) {
            this.activity = activity;
        }

        public void check(CalendarEventModel event, ConsumerC<CalendarManager.OperationSpan> callback) {
            // A non-repeating event reports ThisEvent at once, without a dialog.
            boolean isRepeat = !TextUtils.isEmpty(event.rrule);
            if (!isRepeat) {
                callback.accept(CalendarManager.OperationSpan.ThisEvent);
            } else {
                this.spanCallback = callback;
                // Local or owned repeating events let the user pick a span; for others a warning
                // is shown whose continue button means AllEvents.
                if (event.isLocal || event.isOwnEvent()) {
                    this.showSpanChoice();
                } else {
                    this.showRepeatWarning();
                }
            }
        }

        private void showRepeatWarning() {
            // The reused dialog's buttons read the spanCallback field, so they reach the callback
            // from the latest check.
            if (innerDialog == null) {
                innerDialog = new com.velrizo.base.widget.AlertDialog(activity);
                AlertDialogVM vm = new AlertDialogVM().setCancelable(true)
                        .setTitle("重复日程编辑提示")
                        .setMessage("该日程为重复日程，您不是日程的创建者！修改后该重复日程对应的所有日程都会被修改，请谨慎操作。")
                        .setNegativeButton(new AlertDialogVM.AlertDialogButtonVM(ResUtils.getString(R.string.cancel),
                                new com.velrizo.base.widget.AlertDialog.OnBtnClickWithInputListener() {
                                    @Override
                                    public void onClick(com.velrizo.base.widget.AlertDialog dialog, String result) {
                                        // Cancelling the warning reports null, so no edit starts.
                                        spanCallback.accept(null);
                                    }
                                }))
                        .setPositiveButtonText("继续编辑",
                                new com.velrizo.base.widget.AlertDialog.OnBtnClickWithInputListener() {
                                    @Override
                                    public void onClick(com.velrizo.base.widget.AlertDialog dialog, String result) {
                                        // Continuing applies the edit to every event in the
                                        // series.
                                        spanCallback.accept(CalendarManager.OperationSpan.AllEvents);
                                    }
                                });
                innerDialog.setViewModel(vm);
            }
            innerDialog.show();
        }

        private void showSpanChoice() {
            CharSequence[] strs = new CharSequence[]{ResUtils.getString(R.string.edit_span_this), ResUtils.getString(R.string.edit_span_future),
                    ResUtils.getString(R.string.edit_span_all)};
            // Matches the preselected first item, so confirming without tapping yields ThisEvent.
            this.selectedSpan = CalendarManager.OperationSpan.ThisEvent;
            alertDialog = new AlertDialog.Builder(activity).setTitle(ResUtils.getString(R.string.alert_title_set_edit_span)).setSingleChoiceItems(strs, 0,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Item indexes 0 to 2 are passed to fromValue as index plus one; for
                            // example, tapping the third item passes 3.
                            selectedSpan = CalendarManager.OperationSpan.fromValue(which + 1);
                        }
                    }).setPositiveButton(ResUtils.getString(R.string.sure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming reports the span last selected.
                    spanCallback.accept(selectedSpan);
                }
            }).setNegativeButton(ResUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The negative button dismisses the dialog and reports null.
                    spanCallback.accept(null);
                }
            }).create();
            // Back or an outside tap also reports null, so the caller hears of that cancel too.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    spanCallback.accept(null);
                }
            });
            alertDialog.show();
        }
    }

    static class ToggleCompleteClickListener implements View.OnClickListener {
        final /* synthetic */ DetailContentFragmentVM vm;

        ToggleCompleteClickListener(DetailContentFragmentVM vm) {
            this.vm = vm;
        }

        public void onClick(View v) {
            // Clicks on read-only details are ignored.
            if (!this.vm.isReadOnly()) {
                this.vm.toggleComplete();
            }
        }
    }
}
