/*
 * Drives the add/edit event screen. loadFromIntent builds an EditEventModel holding the original
 * event and instance (null when adding) plus an editable clone. It then creates the top bar,
 * quick-edit and detailed-edit view models and chooses quick or detailed mode. Sub-editors for
 * calendar, participants, repeat, location, reminders and description are fragment view models
 * created lazily; their callbacks write into the editing copy and then call release(), which only
 * asks the activity to redraw. Saving runs saveEvent, validateTitle, the PreSaveCheckHelper
 * dialogs, completeSave and persistEvent, and a shared completion callback opens the detail screen
 * and finishes the activity. Nearly every method dereferences editModel or the child view models,
 * so loadFromIntent has to run first.
 */
package com.velrizo.editevent;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.account.AccountManager;
import com.velrizo.account.enums.DefaultAlarmTime;
import com.velrizo.account.enums.DefaultAllDayAlarmTime;
import com.velrizo.account.enums.EventAddWay;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.data.GsonHelper;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.fp.ElementFilter;
import com.velrizo.base.fp.VisibilityProvider;
import com.velrizo.base.fp.compat.ConsumerC;
import com.velrizo.base.lbs.model.PoiModel;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.voice.model.RecognizeAndNlpResult;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.model.EventType;
import com.velrizo.calendar.utils.EventRecurrence;
import com.velrizo.calendar.utils.RepeatMode;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.detail.transferdata.DetailActivityIntentData;
import com.velrizo.detail.vm.EditReminderFragmentVM;
import com.velrizo.editevent.activity.DateAndTimePickerActivity;
import com.velrizo.editevent.enums.PickerType;
import com.velrizo.editevent.view.EditEventTopBarView;
import com.velrizo.editevent.view.QuickEditViewV2;
import com.velrizo.editevent.vm.AddParticipantFragmentVM;
import com.velrizo.editevent.vm.ChooseCalendarItemViewModel;
import com.velrizo.editevent.vm.ChooseCalendarViewModel;
import com.velrizo.editevent.vm.ChooseTypeViewModel;
import com.velrizo.editevent.vm.DetailedEditViewModel;
import com.velrizo.editevent.vm.EditDescriptionFragmentVM;
import com.velrizo.editevent.vm.EditEventTopBarViewModel;
import com.velrizo.editevent.vm.EditLocationFragmentVM;
import com.velrizo.editevent.vm.EditParticipantFragmentVM;
import com.velrizo.editevent.vm.EditRepeatRRuleFragmentVM;
import com.velrizo.editevent.vm.EditRepeatUntilFragmentVM;
import com.velrizo.editevent.vm.QuickEditViewModel;
import com.velrizo.editevent.vm.TypeViewModel;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.log.LogManager;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.CalendarReminderModel;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.LogRequest;
import com.velrizo.nlp.NlpResult;
import com.velrizo.setting.vm.SimpleTextViewModel;
import com.velrizo.sync.SyncCallback;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EditEventViewModel implements IViewModel {

    private static final String TAG = "xs[EditEventViewModel]";
    /**
     * Taken from the "is_to_add" extra; initDefaultReminders applies the account default reminder
     * only when this is true.
     */
    private boolean isToAdd;
    /**
     * Replaced on every loadFromIntent call. It holds the original event and instance, the
     * editable copy returned by getEditingEvent, the start/end passed in, and the operation span.
     */
    private EditEventModel editModel;
    private EditEventTopBarViewModel topBarVM;
    private QuickEditViewModel quickEditVM;
    private DetailedEditViewModel detailedEditVM;
    private TopBarViewModel topBarViewModel;
    private ChooseTypeViewModel typeVM;
    /**
     * Built lazily and reused, so cancelScheduledShow can remove exactly the instance that
     * scheduleShowQuickEdit posted.
     */
    private Runnable showQuickEditRunnable;
    private EditEventActivity activity;
    /**
     * True while the detailed form is active. enterDetailedEdit sets it and enterQuickEdit clears
     * it; loadFromIntent also sets it when an existing event is opened. setPanelShowing,
     * refreshQuickEditPanel and showTitleRequiredAlert branch on it.
     */
    private boolean isInEditMode;
    private EditLocationFragmentVM locationVM;
    AddParticipantFragmentVM addParticipantVM;
    ChooseCalendarViewModel chooseCalendarVM;
    EditParticipantFragmentVM editParticipantVM;
    EditRepeatUntilFragmentVM repeatUntilVM;
    EditRepeatRRuleFragmentVM repeatRRuleVM;
    EditReminderFragmentVM reminderVM;
    EditDescriptionFragmentVM descriptionVM;
    /**
     * The value returned by the last CalendarManager.saveEvent call. The completion callback opens
     * the detail screen and broadcasts only when this is non-null.
     */
    CalendarEventModel savedEventModel;
    /**
     * Created on demand by getHandler for the delayed save alert. The completion callback resets
     * it to null after removing the pending runnable.
     */
    private Handler handler;
    private Runnable showSaveAlertRunnable;
    private AlertDialog saveAlertDialog;
    AlertDialog deleteDialog;
    AlertDialog quitDialog;
    private RecognizeAndNlpResult recognizeResult;
    private ElementFilter<Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>>> defaultCalendarFilter;
    private PreSaveCheckHelper preSaveCheckHelper;
    /**
     * Last reminder lists set while the event was all-day and while it was timed. setReminders
     * records them through storeReminders, and restoreReminders reads them back when the all-day
     * flag flips.
     */
    private ArrayList<CalendarReminderModel> allDayReminders;
    private ArrayList<CalendarReminderModel> timedReminders;
    private boolean isPanelShowing;
    /**
     * Passed to startActivityForResult by openDateTimePicker and matched in onActivityResult.
     */
    public static final int REQUEST_CODE_PICK_DATE_TIME = 100;

    public static final int FLAG_BIT_0 = 1;

    public static final int FLAG_BIT_1 = 2;

    public static final int FLAG_BIT_2 = 1 << 2;

    public static final int FLAG_BIT_3 = 1 << 3;

    public static final int FLAG_BIT_4 = 1 << 4;

    public static final int FLAG_BIT_5 = 1 << 5;

    public static final int FLAG_BIT_6 = 1 << 6;
    public static final int FLAG_BIT_7 = 1 << 7;

    public static final int NONE = -1;
    /**
     * Built once by getCompletionCallback and shared by the save paths, the save alert's negative
     * button and the network-failure dialog.
     */
    private SyncCallback completionCallback;
    private SyncCallback saveCallback;

    @Override
    public void bindUi(IUI ui) {
        // A UI that is not an EditEventActivity makes this cast throw ClassCastException.
        onUIAttached((EditEventActivity) ui);
    }

    @Override
    public IUI getUi() {
        return getUI();
    }

    /**
     * True when loadFromIntent deserialized a voice recognition result. This forces detailed edit,
     * disables the detailed view model at load time, and triggers parsing of the spoken text.
     */
    private boolean hasVoiceResult() {
        return recognizeResult != null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_DATE_TIME:
                // The quick editor's dirty flag is cleared for any picker result, including a
                // cancel.
                getQuickEditVM().setDirty(false);
                if (resultCode != Activity.RESULT_CANCELED) {
                    long startTime = data.getLongExtra("start", 0);
                    long endTime = data.getLongExtra("end", 0);
                    boolean allDay = data.getBooleanExtra("is_all_day", false);
                    // A value of zero is what getLongExtra returns for a missing extra, so a
                    // result lacking either time leaves the event untouched.
                    if (startTime != 0 && endTime != 0) {
                        onTimeChanged(startTime, endTime, allDay);
                    }
                }
                break;
            // Request code 2 only triggers a UI refresh.
            case 2:
                release();
                break;
        }
    }

    public boolean isEditModeActive() {
        return isInEditMode;
    }

    /**
     * Null arguments mean "unchanged". The missing bound is derived from the supplied one and the
     * event's current start and end, which are in seconds. All-day results are snapped to day
     * boundaries and stored with an exclusive end one day later.
     */
    public void onTimeChanged(@Nullable Long startTime, @Nullable Long endTime, @Nullable Boolean allDay) {
        CalendarEventModel eventModel = getEditingEvent();
        if (allDay == null) {
            allDay = eventModel.isAllDay;
        }
        boolean oldAllDay = eventModel.isAllDay;
        // For example, switching to timed takes the rounded current time S as the start and S +
        // 3600 as the end, whatever the old dates were. Switching to all-day keeps the days of the
        // old start and end.
        if (oldAllDay != allDay && startTime == null && endTime == null) {
            // 当 startTime 和 endTime 都没有变化 并且 isAllDay 发生了变化时.
            // 根据 isAllDay 调整 startTime 和 endTime.
            if (!allDay) {
                // 取整到半小时
                ZXDate now = DateTimeUtils.roundUpToHalfHour(new ZXDate());
                // +1, 默认时长
                long seconds = now.getTimeInSeconds();
                startTime = seconds;
                endTime = seconds + TimeUnit.HOURS.toSeconds(1);
            } else {
                long oldStartTime = DateTimeUtils.startOfDaySeconds(eventModel.startTime);
                long oldEndTime = DateTimeUtils.startOfDaySeconds(eventModel.endTime);
                long gap = oldEndTime - oldStartTime;
                long actualOldEndTime = DateTimeUtils.toLocalSeconds(eventModel.endTime);
                // 结束时间恰为零点且跨度至少一天时, 结束日期减一天
                if (actualOldEndTime % TimeUnit.DAYS.toSeconds(1) == 0 && gap >= TimeUnit.DAYS.toSeconds(1)) {
                    endTime = oldEndTime - TimeUnit.DAYS.toSeconds(1);
                } else {
                    endTime = oldEndTime;
                }
                startTime = oldStartTime;
            }
        }
        // 如果只有 endTime 传入, 根据 endTime 调整 startTime.
        if (endTime != null) {
            if (startTime == null) {
                if (!allDay) {
                    // For a timed event, the start moves only when the new end is not after the
                    // current start, and then it is set one hour before the end. Otherwise the
                    // current start is kept further down.
                    if (endTime <= eventModel.startTime) {
                        startTime = endTime - TimeUnit.HOURS.toSeconds(1);
                    }
                } else {
                    if (endTime < eventModel.startTime) {
                        startTime = endTime;
                    }
                }
            }
        }
        // 如果只有 startTime 传入, 根据 startTime 调整 endTime.
        if (startTime != null) {
            if (endTime == null) {
                if (allDay) {
                    // For an all-day event, the comparison is against the stored exclusive end.
                    // The end is replaced by the start only when the start lies beyond it;
                    // otherwise the current end is kept.
                    if (startTime > eventModel.endTime) {
                        endTime = startTime;
                    }
                } else {
                    // A timed event keeps its duration. For example, a 90-minute event whose start
                    // moves to 14:00 now ends at 15:30.
                    endTime = startTime + (eventModel.endTime - eventModel.startTime);
                }
            }
        }
        if (startTime == null) {
            startTime = eventModel.startTime;
        }
        if (endTime == null) {
            endTime = eventModel.endTime;
        }
        // 处理全天日程.
        if (allDay) {
            startTime = DateTimeUtils.toLocalSeconds(startTime);
            endTime = DateTimeUtils.toLocalSeconds(endTime);

            // The remainder modulo 86400 is dropped. For example, a local value of 1,700,050,000
            // becomes 1,700,006,400 after 43,600 is removed. All-day times are kept in this local,
            // day-aligned form, which openDateTimePicker converts back with toUtcSeconds.
            startTime -= (startTime % 86400L);
            endTime -= endTime % 86400L;
        }
        eventModel.startTime = startTime;
        eventModel.endTime = endTime;
        eventModel.isAllDay = allDay;
        // A one-day all-day event on day D is stored as start D and end D + 86400.
        if (eventModel.isAllDay) {
            //全天需要 + 天数
            eventModel.endTime += TimeUnit.DAYS.toSeconds(1);
        }

        // XOR is true only when the flag really changed. The reminder list is then swapped to the
        // one last used in the new state, and the event's stored times have already been updated
        // by this point.
        if (oldAllDay ^ allDay) {
            // 在日程的全天状态发生变化时, 恢复之前保存的日程提醒.
            restoreReminders(eventModel);
            release();
        }
        // Set on every call, including calls that passed only a start time.
        getQuickEditVM().setEndDateSet(true);
        release();
    }

    /**
     * Stores the list reference itself under the slot for the given state. Later changes to that
     * list object therefore show up in the slot too.
     */
    private void storeReminders(boolean allDay, ArrayList<CalendarReminderModel> reminders) {
        if (allDay) {
            allDayReminders = reminders;
        } else {
            timedReminders = reminders;
        }
    }

    public void initDefaultReminders(CalendarEventModel eventModel) {

        // 只有在新建日程时才会显示默认日程提醒
        if (isToAdd) {

            applyDefaultReminder(eventModel.isAllDay);
        }
    }

    /**
     * 根据用户设置的默认提醒时间设置日程提醒.
     * <p/>
     * 普通日程和全天日程的默认提醒是分开设置的.
     */
    private void applyDefaultReminder(boolean isAllDay) {
        ArrayList<CalendarReminderModel> milliSeconds = new ArrayList<>();

        // 初始化日程提醒.
        if (isAllDay) {
            CalendarReminderModel calendarReminderModel = new CalendarReminderModel();

            // 设置全天的待办提醒


            DefaultAllDayAlarmTime allDayAlarmTime = AccountManager.getAllDayTaskAlarmTime(ZXApplication.getAppContext());

            if (!DefaultAllDayAlarmTime.isNone(allDayAlarmTime)) {
                // 无提醒则忽略. 0也是有效的提醒.
                calendarReminderModel.minutes = allDayAlarmTime.getMinutes();
                calendarReminderModel.minutes = adjustReminderTime(calendarReminderModel.minutes, isAllDay);
                // 客户端固定为 0
                calendarReminderModel.method = 0;
                milliSeconds.add(calendarReminderModel);
            }

        } else {
            CalendarReminderModel calendarReminderModel = new CalendarReminderModel();

            // 设置时间段的待办提醒

            DefaultAlarmTime timedTaskAlarmTime = AccountManager.getDefaultAlarmTime(ZXApplication.getAppContext());

            if (!DefaultAlarmTime.isNone(timedTaskAlarmTime)) {
                // 无提醒则忽略. 0也是有效的提醒.
                calendarReminderModel.minutes = timedTaskAlarmTime.getMinutes();
                calendarReminderModel.minutes = adjustReminderTime(calendarReminderModel.minutes, isAllDay);
                // 客户端固定为 0
                calendarReminderModel.method = 0;
                milliSeconds.add(calendarReminderModel);
            }
        }
        setRemindersAndRefresh(milliSeconds);
    }

    /**
     * 如果提前提醒的时间已经过去而日程还没有开始, 改为开始时提醒.
     */
    private int adjustReminderTime(int milliSecond, boolean isAllDay) {

        //全天不需要调整
        if (isAllDay) {

            return milliSecond;
        }

        long startTimeS = getEditModel().getCalendarEvent().startTime;

        long currTimeS = System.currentTimeMillis() / 1000;

        //如果提前提醒的时间已经过了，而且还没有开始，就使用开始时间
        if (startTimeS - TimeUnit.MINUTES.toSeconds(milliSecond) < currTimeS && currTimeS < startTimeS) {

            milliSecond = 0;
        }

        return milliSecond;
    }

    /**
     * An empty stored list is treated like a missing one. A user who removed every reminder in one
     * state therefore gets the account default, not an empty list, after toggling back.
     */
    public void restoreReminders(CalendarEventModel eventModel) {
        if (eventModel.isAllDay) {
            // 当全天日程提醒为空的时候
            if (allDayReminders == null || allDayReminders.isEmpty()) {
                // 重置为默认提醒
                applyDefaultReminder(eventModel.isAllDay);
            } else { // 之前存有全天日程提醒
                // 则还原之前设置的全天提醒
                setReminders(allDayReminders);
            }
        } else {
            // 当普通日程提醒为空的时候
            if (timedReminders == null || timedReminders.isEmpty()) {
                // 重置为默认提醒
                applyDefaultReminder(eventModel.isAllDay);
            } else { // 之前存有普通日程提醒， 还原
                setReminders(timedReminders);
            }
        }
    }


    public void onUIAttached(EditEventActivity editEventActivity) {

    }

    @Override
    public void release() {
        // Despite the interface name, this only asks the activity to redraw from the models. It
        // does nothing while no activity has been set.
        if (getUI() != null) {
            getUI().onUiRefresh();
        }
    }

    public void showCalendarChooser() {
        // As in the other show methods, the request is dropped while isAnimatingFragment() reports
        // true.
        if (getUI().isAnimatingFragment()) {
            return;
        }

        // The filter is computed only when the view model is first created. Later calls reuse both
        // the view model and that filter.
        if (chooseCalendarVM == null) {
            ElementFilter<Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>>> filter = getCalendarFilterForEvent();
            chooseCalendarVM = Factory.createCalendarViewModel(EditEventViewModel.this, ChooseCalendarViewModel.Style.DETAIL, new VisibilityProvider() {
                @Override
                public int getVisibility() {
                    return View.VISIBLE;
                }
            }, filter);


        }
        getUI().showChooseCalendar(chooseCalendarVM);
    }


    /**
     * Cached fallback filter that accepts every group except the "Local" key.
     * getCalendarFilterForEvent uses it when no event-specific rule applies.
     */
    private ElementFilter<Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>>> getDefaultCalendarFilter() {
        if (defaultCalendarFilter == null) {
            defaultCalendarFilter = new ElementFilter<Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>>>() {
                @Override
                public boolean accept(Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>> element) {
                    // 显示除本地日历外所有日历
                    return "Local" != element.getKey();
                }
            };
        }
        return defaultCalendarFilter;
    }


    /////////////////////////////////////////////////////////////
    // 选择参与者------ start
    /////////////////////////////////////////////////////////////

    public void showParticipantChooser() {
        if (getUI().isAnimatingFragment()) {
            return;
        }
        Set<Long> contactIds = getEditingEvent().getAttendeeIds();
        if (addParticipantVM == null) {
            addParticipantVM = new AddParticipantFragmentVM() {
                @Override
                public void setParticipants(Collection<? extends ContactEntity> contactSelected) {
                    dismissFragment();

                    ArrayList<CalendarAttendeeModel> newAttendees = new ArrayList<>();
                    // 加一个null判断，防止崩溃
                    if (contactSelected != null) {
                        for (ContactEntity contactEntity : contactSelected) {
                            newAttendees.add(new CalendarAttendeeModel(contactEntity, getEditModel().getCalendarEvent()));
                        }
                        addAttendees(newAttendees);
                    }
                }

                @Override
                public CharSequence getTitle() {
                    return null;
                }

                @Override
                public boolean handleBackKey() {
                    dismissFragment();
                    return true;
                }

            };
        }
        addParticipantVM.setExcludedIds(contactIds);
        addParticipantVM.excludeContacts(contactIds);
        getUI().showAddParticipant(addParticipantVM);
    }

    /**
     * The editor is seeded with the event's own attendee list. A null result from the editor is
     * turned into an empty list, which clears all attendees.
     */
    public void showEditParticipants() {
        if (getUI().isAnimatingFragment()) {
            return;
        }
        if (editParticipantVM == null) {
            editParticipantVM = new EditParticipantFragmentVM() {
                @Override
                public void updateAttendees(ArrayList<CalendarAttendeeModel> attendees) {
                    dismissFragment();

                    setAttendeesAndRefresh(attendees == null ? new ArrayList<CalendarAttendeeModel>() : attendees);
                }

                @Override
                public boolean closeEditor() {
                    dismissFragment();
                    return true;
                }
            };
        }
        editParticipantVM.setAttendees(getEditingEvent().attendees);
        getUI().showEditParticipant(editParticipantVM);
    }


    public void setAttendeesAndRefresh(List<CalendarAttendeeModel> attendees) {
        setAttendees(attendees);
        release();
    }

    /////////////////////////////////////////////////////////////
    // 选择参与者------ end
    /////////////////////////////////////////////////////////////
    public void setAttendees(List<CalendarAttendeeModel> attendees) {
        getEditingEvent().attendees.clear();
        getEditingEvent().attendees.addAll(attendees);
    }

    /**
     * Appends without checking for attendees already present, then redraws.
     */
    public void addAttendees(List<CalendarAttendeeModel> newAttendees) {
        getEditingEvent().attendees.addAll(newAttendees);
        release();
    }


    /////////////////////////////////////////////////////////////
    // 重复规则------ start
    /////////////////////////////////////////////////////////////

    public void setRepeatRule(String rrule) {
        // Setting null removes repetition; applyRepeatMode passes null for repeatType 0.
        getEditingEvent().rrule = rrule;
        release();
    }

    private RepeatMode getCurrentRepeatMode() {
        return parseRepeatMode(getEditingEvent());
    }

    /**
     * Returns null when the event has no rule. getRepeatMode turns that null into a default
     * RepeatMode, so the editors always receive an object.
     */
    private static RepeatMode parseRepeatMode(CalendarEventModel eventModel) {
        RepeatMode repeatMode = null;
        if (!TextUtils.isEmpty(eventModel.rrule)) {
            EventRecurrence recurrence = EventRecurrence.parse(eventModel.rrule);
            repeatMode = new RepeatMode(recurrence);
        }
        return repeatMode;
    }

    public RepeatMode getRepeatMode() {
        RepeatMode repeatMode = getCurrentRepeatMode();
        return repeatMode == null ? new RepeatMode() : repeatMode;
    }

    /**
     * check whether can edit repeat rule
     */
    public boolean canEditRepeat() {
        return getOriginalEvent() == null
                ||
                ((TextUtils.isEmpty(getOriginalEvent().rrule)
                        && getOriginalEvent().originalTime == 0
                )
                        || editModel.getOperationSpan() != CalendarManager.OperationSpan.ThisEvent
                );
    }

    public void showEditRepeatRRuleFragment() {
        if (getUI().isAnimatingFragment()) {
            return;
        }
        if (repeatRRuleVM == null) {
            repeatRRuleVM = new EditRepeatRRuleFragmentVM() {
                @Override
                public boolean submitRepeatMode(RepeatMode mode) {
                    // The mode is applied only when a fragment was actually hidden, and the same
                    // result is returned to the editor.
                    boolean dismissed = dismissFragment();
                    if (dismissed) {
                        applyRepeatMode(mode);
                    }
                    return dismissed;
                }

                @Override
                public boolean closeEditor() {
                    dismissFragment();
                    return true;
                }
            };
        }
        // The editor's end time is seeded with the event's start time.
        repeatRRuleVM.setEndTime(getEditingEvent().startTime);
        repeatRRuleVM.setRepeatMode(getRepeatMode());
        getUI().showEditRepeatRRule(repeatRRuleVM);
    }

    public void applyRepeatMode(RepeatMode mode) {
        // repeatType 0 stores a null rule. Any other type is serialized through EventRecurrence.
        setRepeatRule(mode.repeatType != 0 ? mode.toEventRecurrence().toString() : null);
    }

    public void showEditRepeatUntilFragment() {
        if (getUI().isAnimatingFragment()) {
            return;
        }
        if (repeatUntilVM == null) {
            repeatUntilVM = new EditRepeatUntilFragmentVM() {
                @Override
                public void onRepeatModeChanged(RepeatMode mode) {
                    // Unlike the rule editor, this writes the serialized rule unconditionally,
                    // even for repeatType 0, and does not depend on whether the fragment was
                    // hidden.
                    dismissFragment();
                    EventRecurrence recurrence = mode.toEventRecurrence();
                    setRepeatRule(recurrence.toString());
                }

                @Override
                public boolean closeEditor() {
                    dismissFragment();
                    return true;
                }
            };
        }
        repeatUntilVM.setRepeatMode(getRepeatMode());
        repeatUntilVM.setUntilTime(getEditingEvent().startTime);
        getUI().showEditRepeatUntil(repeatUntilVM);
    }

    /////////////////////////////////////////////////////////////
    // 重复规则------ end
    /////////////////////////////////////////////////////////////

    public CalendarEventModel getOriginalEvent() {
        return editModel.getEditedEvent();
    }

    /////////////////////////////////////////////////////////////
    // 修改地点------ start
    /////////////////////////////////////////////////////////////


    public void setLocation(String locationName, String locationAddress, double latitude, double longitude) {
        getEditingEvent().locationName = locationName;
        getEditingEvent().locationAddress = locationAddress;
        getEditingEvent().latitude = latitude;
        getEditingEvent().longitude = longitude;
    }

    public void setLocationAndRefresh(String locationName, String locationAddress, double latitude, double longitude) {
        setLocation(locationName, locationAddress, latitude, longitude);
        release();
    }

    public void showEditLocationFragment() {
        if (getUI().isAnimatingFragment()) {
            return;
        }
        // An empty name counts as no location, so the picker starts from PoiModel.EMPTY even if
        // coordinates are stored.
        PoiModel poiModel = TextUtils.isEmpty(getEditingEvent().locationName)
                ? PoiModel.EMPTY
                : new PoiModel(getEditingEvent().locationName, getEditingEvent().locationAddress,
                getEditingEvent().latitude, getEditingEvent().longitude);
        if (locationVM == null) {
            locationVM = new EditLocationFragmentVM() {
                @Override
                public void onPoiSelected(PoiModel selected) {
                    dismissFragment();
                    String name = selected.getPoiName();
                    String address = selected.getAddress();
                    double latitude = selected.getLatitude();
                    double longitude = selected.getLongitude();
                    setLocationAndRefresh(name, address, latitude, longitude);
                }

                @Override
                public boolean onBackPressed() {
                    dismissFragment();
                    return true;
                }
            };
        }
        locationVM.setAssignedLocation(poiModel);
        getUI().showEditLocation(locationVM);
    }

    /////////////////////////////////////////////////////////////
    // 修改地点------ end
    /////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////
    // 修改日程提醒------ start
    /////////////////////////////////////////////////////////////


    public void setReminders(ArrayList<CalendarReminderModel> reminderModels) {
        getEditingEvent().reminders.clear();
        getEditingEvent().reminders.addAll(reminderModels);
        storeReminders(getEditingEvent().isAllDay, reminderModels);
    }

    public void setRemindersAndRefresh(ArrayList<CalendarReminderModel> reminderModels) {
        setReminders(reminderModels);

        release();
    }

    public void showEditReminderFragment() {
        if (getUI().isAnimatingFragment()) {
            return;
        }
        if (reminderVM == null) {
            reminderVM = new EditReminderFragmentVM() {
                @Override
                public void applyReminderOffsets(ArrayList<Integer> indexes) {
                    dismissFragment();
                    setReminderIndexes(indexes);
                }

                @Override
                public boolean isValid() {
                    dismissFragment();
                    return true;
                }
            };
        }
        // The event's live reminder list is handed over as a raw List, and the editor's enabled
        // flag receives the event's all-day flag.
        reminderVM.setReminders((List) getEditingEvent().reminders);
        reminderVM.setEnabled(getEditingEvent().isAllDay);
        getUI().showEditReminder(reminderVM);
    }

    /**
     * 根据所选的提醒序号设置日程提醒.
     */
    public void setReminderIndexes(ArrayList<Integer> indexes) {
        ArrayList<CalendarReminderModel> reminders;
        if (indexes != null && indexes.size() >= 1) {
            Collections.sort(indexes);
            reminders = new ArrayList<>();
            if (getEditingEvent().isAllDay) {
                for (Integer index : indexes) {
                    int value = index;
                    if (DefaultAllDayAlarmTime.fromCode(value + 1) != DefaultAllDayAlarmTime.None) {
                        CalendarReminderModel reminder = new CalendarReminderModel();
                        reminder.method = 0;
                        value++;
                        reminder.minutes = DefaultAllDayAlarmTime.fromCode(value).getMinutes();
                        reminders.add(reminder);
                    }
                }
            } else {
                for (Integer index : indexes) {
                    int value = index;
                    if (DefaultAlarmTime.fromCode(value + 1) != DefaultAlarmTime.None) {
                        CalendarReminderModel reminder = new CalendarReminderModel();
                        reminder.method = 0;
                        value++;
                        reminder.minutes = DefaultAlarmTime.fromCode(value).getMinutes();
                        reminders.add(reminder);
                    }
                }
            }
        } else {
            reminders = new ArrayList<>(0);
        }
        setRemindersAndRefresh(reminders);
    }

    /////////////////////////////////////////////////////////////
    // 修改日程提醒------ end
    /////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////
    // 修改备注------ start
    /////////////////////////////////////////////////////////////


    public void setDescription(String description) {
        getEditingEvent().description = description;

        release();
    }

    public void showEditDescriptionFragment() {
        AppDebugLog.logEvent("showEditDescriptionFragment() called with: getUI().isAnimatingFragment()=[" + getUI().isAnimatingFragment() + "]");
        if (getUI().isAnimatingFragment()) {
            return;
        }
        String description = getEditingEvent().description;
        if (descriptionVM == null) {
            descriptionVM = new EditDescriptionFragmentVM() {
                @Override
                public void onTextChanged(String text) {
                    dismissFragment();
                    // Empty text is stored as null, and other text is trimmed. Whitespace-only
                    // text passes the isEmpty check, so it is stored as an empty string, not null.
                    EditEventViewModel.this.setDescription(TextUtils.isEmpty(text) ? null : text.trim());
                }

                @Override
                public boolean closeEditor() {
                    dismissFragment();
                    return true;
                }
            };
        }
        descriptionVM.setText(description);
        getUI().showEditDescription(descriptionVM);
    }

    /////////////////////////////////////////////////////////////
    // 修改备注------ end
    /////////////////////////////////////////////////////////////


    public EditEventActivity getActivity() {
        return activity;
    }

    /**
     * Returns the same activity as getActivity; it stays null until setActivity or onUIAttached is
     * used.
     */
    public EditEventActivity getUI() {
        return activity;
    }

    public QuickEditViewModel getQuickEditVM() {
        return quickEditVM;
    }

    public void setQuickEditVM(QuickEditViewModel quickEditVM) {
        this.quickEditVM = quickEditVM;
    }

    public DetailedEditViewModel getDetailedEditVM() {
        return detailedEditVM;
    }

    public void setDetailedEditVM(DetailedEditViewModel detailedEditVM) {
        this.detailedEditVM = detailedEditVM;
    }

    public void goBack() {
        getActivity().onBackPressed();
    }

    public boolean isAllDay() {
        return getEditingEvent().isAllDay;
    }

    /**
     * The full form shows the fixed "添加日程"/"编辑日程" title; quick edit shows the calendar.
     */
    public boolean isTitleStatic() {
        return isEditModeActive();
    }

    public boolean isEditing() {
        return hasOriginalEvent();
    }

    public void setTitleExpanded(boolean expanded) {
        getTopBarVM().setExpanded(expanded);
    }

    public void setTitleMode(int mode) {
        setActivityMode(mode);
    }

    public void setActivityMode(int mode) {
        getActivity().setMode(mode);
    }

    /**
     * 新建进来的需要进入快速编辑,编辑进来的 ,不包括其他app跳转到,直接进入详细编辑模式
     */
    public void enterQuickEdit() {

        scheduleShowQuickEdit();
        if (getEditModel() != null && getEditModel().getCalendarEvent() != null) {
            CalendarEventModel event = getEditModel().getCalendarEvent();
            quickEditVM.setPendingText((CharSequence) event.title);
        }
        isInEditMode = false;
        detailedEditVM.setPosition(4);
        quickEditVM.setTimePanelIndex(0);
        detailedEditVM.setEnabled(false);
    }

    public Runnable getShowQuickEditRunnable() {
        if (showQuickEditRunnable == null) {
            showQuickEditRunnable = new Runnable() {
                @Override
                public void run() {
                    // The request is acted on only if the quick panel is still at index 0 and its
                    // view exists. A switch to detailed edit before the delay ends (index 4) makes
                    // it do nothing.
                    if (getQuickEditVM().getTimePanelIndex() == 0 && getQuickEditVM().getView() != null) {
                        getQuickEditVM().getView().requestViewMode(QuickEditViewV2.ViewMode.TEXT_INPUTTING);
                    }
                }
            };
        }
        return showQuickEditRunnable;
    }

    private void scheduleShowQuickEdit() {
        // Any pending post is removed first, so repeated calls leave a single request. The delay
        // is the medium animation time resource.
        cancelScheduledShow();
        ThreadUtils.postToMainThreadDelayed(getShowQuickEditRunnable(), ResUtils.getInteger(R.integer.config_mediumAnimTime));
    }

    private void cancelScheduledShow() {
        if (showQuickEditRunnable != null) {
            ThreadUtils.cancelOnMainThread(showQuickEditRunnable);
        }
    }

    /**
     * Participants, location and title are copied out of the quick editor before isInEditMode
     * flips, so anything entered in quick mode carries into the detailed form.
     */
    public void enterDetailedEdit() {

        getQuickEditVM().saveParticipants();
        getQuickEditVM().saveLocation();
        getDetailedEditVM().setNote(getEditingEvent().title);
        cancelScheduledShow();
        KeyboardUtils.setSoftInputHidden(getActivity());
        isInEditMode = true;
        getQuickEditVM().setTimePanelIndex(4);
        detailedEditVM.setPosition(0);
        if (!hasOriginalEvent()) {
            // Logged only for new events, each time the detailed form is entered.
            LogManager.logCalendarEvent(LogRequest.EventLogType.CompleteAdd);
        }
        // From quick edit's 详细编辑: the quick editor hides and the full form is bound and shows.
        if (getQuickEditVM().getView() != null) {
            getQuickEditVM().getView().bindViewModel(getQuickEditVM());
        }
        release();
    }

    /**
     * 打开日期选择器
     */
    public void openDateTimePicker(final PickerType pickerType) {

        Intent intent = new Intent();
        intent.setClass(getActivity(), DateAndTimePickerActivity.class);

        CalendarEventModel event = getEditingEvent();
        long start = event.startTime;
        long end = event.endTime;
        // The picker receives UTC-converted seconds with an inclusive end one day before the
        // stored exclusive end. For example, a one-day event stored as [D, D + 86400) is sent with
        // start and end on the same day.
        if (event.isAllDay) {
            // 转换为UTC时间
            start = DateTimeUtils.toUtcSeconds(start);
            end = DateTimeUtils.toUtcSeconds(end) - 86400L;

        }
        intent.putExtra("start"
                , start);
        intent.putExtra("end"
                , end
        );
        intent.putExtra("is_all_day"
                , event.isAllDay
        );
        // The "event_type" extra carries the calendar id of the event.
        intent.putExtra("event_type"
                , event.getCalendarId()
        );

        intent.putExtra(DateAndTimePickerActivity.EXTRA_PICKER_TYPE, pickerType);
        getActivity().startActivityForResult(intent, REQUEST_CODE_PICK_DATE_TIME);
        getActivity().overridePendingTransition(R.anim.fade_in_very_quick, R.anim.hold);
    }

    public void setActivity(EditEventActivity activity) {
        this.activity = activity;
    }


    public void loadFromIntent(Intent data) {

        // Each call replaces the edit model and the child view models, so state from a previous
        // load is dropped.
        isToAdd = data.getBooleanExtra("is_to_add"
                , false
        );

        editModel = new EditEventModel();
        CalendarInstance calendarInstance = data.getParcelableExtra("calendarInstance");
        editModel.setInstance(calendarInstance);
        CalendarEventModel event = data.getParcelableExtra("calendarEvent");
        editModel.setEditedEvent(event);

        // A missing editSpan extra becomes OperationSpan.None.
        CalendarManager.OperationSpan editSpan = CalendarManager.OperationSpan.fromValue(data.getIntExtra("editSpan", CalendarManager.OperationSpan.None.getValue()));
        editModel.setOperationSpan(editSpan);

        long time = data.getLongExtra("add_time", -1);
        long endTime = data.getLongExtra("add_end_time", -1);
        // A value of -1 marks a missing extra. A start with an end is used exactly, while a start
        // alone is passed through roundUpToHalfHour and no end is set.
        if (time != -1) {
            ZXDate now = new ZXDate(time);
            if (endTime != -1) {
                editModel.setStartTime(now);
                editModel.setEndTime(new ZXDate(endTime));
            } else {
                now = DateTimeUtils.roundUpToHalfHour(now);
                editModel.setStartTime(now);
            }
        }

        boolean forceShow = data.getBooleanExtra("force_show_time",
                false);

        boolean editModelHasEvent = false;
        try {
            // The instance and the event must both be absent (new) or both be present (edit). Any
            // other combination is only reported through CrashUtils, and no editing copy is set.
            if (getOriginalInstance() == null && getOriginalEvent() == null) {
                // 新事件
                editModel.setCalendarEvent(new CalendarEventModel());
            } else if (getOriginalInstance() != null && getOriginalEvent() != null) {
                // 编辑已有事件
                editModel.setCalendarEvent(getOriginalEvent().clone());
                editModelHasEvent = true;
                isInEditMode = true;
                // When the user organizes the event, attendees with the organizer role are dropped from the copy.
                if (getOriginalEvent() != null && getOriginalEvent().isOrganizedByMe()) {
                    getEditingEvent().removeOrganizerAttendees();
                }
            } else {
                CrashUtils.logException(new IllegalArgumentException());
                assert false;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        //复制传入日程实例的开始结束时间（编辑所有实例时除外）
        if (getOriginalInstance() != null && editModel.getOperationSpan() != CalendarManager.OperationSpan.AllEvents) {
            getEditingEvent().startTime = getOriginalInstance().beginTime;
            getEditingEvent().endTime = getOriginalInstance().endTime;
        }

        recognizeResult = GsonHelper.fromJson(data.getStringExtra("recognize_and_nlp_result"), RecognizeAndNlpResult.class);

        // Must precede setUseDefaultTime and applyLoadedData, which use the quick-edit view model
        // created here.
        initViewModels();
        quickEditVM.setUseDefaultTime(forceShow);

        if (editModelHasEvent || hasVoiceResult()) {
            detailedEditVM.setEnabled(false);
        }

        applyLoadedData();

        // Voice input also forces the detailed form, in addition to the cases named below.
        boolean detailedAdd = AccountManager.getDefaultEventAddWay(ApplicationUtils.getAppContext()) == EventAddWay.DETAIL_ADD;
        //如果已经是编辑模式，必须进入详细编辑,otherwise 判断用户默认的启动方式
        if (isInEditMode || hasVoiceResult() || detailedAdd) {

            enterDetailedEdit();
        } else {

            enterQuickEdit();
        }
    }

    private CalendarInstance getOriginalInstance() {
        return editModel.getInstance();
    }

    private CalendarEventModel getEditingEvent() {
        return editModel.getCalendarEvent();
    }

    /**
     * Runs the parse step or steps first and applies default reminders last, so the default chosen
     * follows the event's all-day flag as it stands after parsing.
     */
    private void applyLoadedData() {
        //有开始时间时先应用一次空的解析结果
        if (getEditModel().getStartTime() != null) {
            getQuickEditVM().applyParseResult("", (NlpResult) null);
        }

        if (hasVoiceResult()) {

            getQuickEditVM().applyParseResult(recognizeResult.getRecognizeResult()
                    .getText(), recognizeResult.getNlpResult());

            //记录录音文件地址
            getEditModel().getCalendarEvent().audioUrl = recognizeResult.getRecognizeResult().getAudioPath();
            LogManager.logCalendarEvent(LogRequest.EventLogType.VoiceAdd);

        }

        initDefaultReminders(getEditModel().getCalendarEvent());
    }

    public EditEventModel getEditModel() {
        return editModel;
    }

    public void setEditModel(EditEventModel editModel) {
        this.editModel = editModel;
    }

    public EditEventTopBarViewModel getTopBarVM() {
        return topBarVM;
    }


    /**
     * Each child view model receives a back reference to this one. The quick panel then starts at
     * index 0 and the detailed form at position 4.
     */
    private void initViewModels() {
        topBarVM = new EditEventTopBarViewModel();
        topBarVM.setEventViewModel(EditEventViewModel.this);
        quickEditVM = new QuickEditViewModel();
        quickEditVM.setEditEventVM(this);
        detailedEditVM = new DetailedEditViewModel();
        detailedEditVM.setEditEventViewModel(this);
        applyInitialVisibility();
    }


    private void applyInitialVisibility() {
        getQuickEditVM().setTimePanelIndex(0);
        getDetailedEditVM().setPosition(4);
    }

    public void saveEvent() {
        //隐藏软键盘

        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard(
                        getActivity().getCurrentFocus()
                );
                KeyboardUtils.setSoftInputAlwaysHidden(getActivity());
            }
        });
        if (validateTitle()) {

            // One helper is kept for the screen, so its dialogs are built once and reused across
            // save attempts.
            if (preSaveCheckHelper == null) {
                preSaveCheckHelper = new PreSaveCheckHelper(getActivity());
            }

            preSaveCheckHelper.checkBeforeSave(getEditingEvent(), getOriginalEvent(), isNewEvent(),
                    isSingleInstanceOnly(),
                    new ConsumerC<Boolean>() {

                        @Override
                        public void accept(Boolean isOK) {
                            if (isOK) {
                                completeSave();
                            }
                        }
                    }
            );
        }
    }

    private boolean isEventUnchanged() {
        return getEditingEvent().isUnchanged(getOriginalEvent());
    }

    /**
     * True when the editing copy has any active attendee. completeSave uses it to choose the
     * network path, and persistEvent uses it to decide whether to add the user as organizer.
     */
    private boolean needsInvite() {
        return getEditingEvent().hasActiveAttendee();
    }

    /**
     * In quick mode, the quick editor's location and participants have not been copied into the
     * event yet, so they are flushed before saving. Detailed mode did this already in
     * enterDetailedEdit.
     */
    private void refreshQuickEditPanel() {
        if (!isInEditMode) {
            getQuickEditVM().saveLocation();
            getQuickEditVM().saveParticipants();
        }
    }

    private boolean validateTitle() {
        String text = getEditModel().getCalendarEvent().title;
        if (text == null || TextUtils.isEmpty(text.trim())) {
            //title 不能为空
            showTitleRequiredAlert();
            return false;
        }
        return true;

    }

    /**
     * Runs the confirmations needed before a save and reports the choice through the callback
     * stored by checkBeforeSave. The buttons read that field when clicked, so answers go to the
     * most recent check.
     */
    public static class PreSaveCheckHelper {

        private Activity activity;

        public PreSaveCheckHelper(Activity activity) {
            this.activity = activity;
        }

        private AlertDialog confirmDialog;

        private void showEditorWarning() {

            // Built once with a fixed message and reused. Because the buttons look up callback at
            // click time, a reused dialog still reports to the newest caller.
            if (confirmDialog == null) {
                confirmDialog = new AlertDialog(activity);

                AlertDialogVM viewModel = new AlertDialogVM().setCancelable(false);

                viewModel.setTitle((CharSequence) "日程编辑提示");
                viewModel.setMessage("您不是日程的创建者，编辑的信息不会通知其他参与者，如果创建者修改了日程时间或地点，您的日程也会被修改。");

                viewModel.setNegativeButton(new AlertDialogVM.AlertDialogButtonVM(ResUtils.getString(R.string.cancel), new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog dialog, String text) {
                        callback.accept(false);
                    }
                })).setPositiveButtonText("确认修改", new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog dialog, String text) {

                        callback.accept(true);
                    }
                });

                confirmDialog.setViewModel(viewModel);

            }

            confirmDialog.show();
        }

        private ConsumerC<Boolean> callback;

        private AlertDialog notifyDialog;

        /**
         * Collects which of time/rule and location differ from the original. With no difference it
         * accepts at once without showing a dialog.
         */
        private void showChangeWarning(CalendarEventModel currentModel, CalendarEventModel originalModel) {
            List<String> changedTexts = new ArrayList<>(2);
            if (!currentModel.isSameTimeAndRule(originalModel)) {
                changedTexts.add("时间");
            }
            if (!currentModel.isSameLocation(originalModel)) {
                changedTexts.add("地点");
            }

            if (!changedTexts.isEmpty()) {
                StringBuilder textBuilder = new StringBuilder();
                // Parts are joined as "A、B和C". With two entries the loop body is skipped, giving
                // 时间和地点; with one entry only that entry is used.
                switch (changedTexts.size()) {

                    case 1:
                        textBuilder.append(changedTexts.get(0));
                        break;

                    default:
                        textBuilder.append(changedTexts.get(0));
                        for (int idx = 1; idx < changedTexts.size() - 1; idx++) {
                            textBuilder.append("、");
                            textBuilder.append(changedTexts.get(idx));
                        }

                        textBuilder.append("和");
                        textBuilder.append(changedTexts.get(changedTexts.size() - 1));
                        break;
                }

                showConfirmDialog(textBuilder.toString());
            } else {
                callback.accept(true);
            }
        }

        private void showConfirmDialog(String message) {

            if (notifyDialog == null) {
                notifyDialog = new AlertDialog(activity);
            }

            // A new view model is built on each call so the message names the current changes;
            // only the dialog object is reused.
            AlertDialogVM viewModel = new AlertDialogVM().setCancelable(false);

            viewModel.setTitle((CharSequence) "日程编辑提示");
            viewModel.setMessage("确认修改" + message + "并发送通知吗？");

            viewModel.setNegativeButton(new AlertDialogVM.AlertDialogButtonVM(ResUtils.getString(R.string.cancel), new AlertDialog.OnBtnClickWithInputListener() {
                @Override
                public void onClick(AlertDialog dialog, String text) {
                    callback.accept(false);
                }
            })).setPositiveButtonText(ResUtils.getString(R.string.sure), new AlertDialog.OnBtnClickWithInputListener() {
                @Override
                public void onClick(AlertDialog dialog, String text) {

                    callback.accept(true);
                }
            });
            notifyDialog.setViewModel(viewModel);
            notifyDialog.show();

        }

        /**
         * Save defaults are always applied to the models first. Single-instance-only edits get the
         * editor warning. Otherwise, an existing event with active attendees gets the change
         * warning, and every other case proceeds at once.
         */
        public void checkBeforeSave(CalendarEventModel currentModel, CalendarEventModel originalModel, boolean isNewEvent, boolean isSingleInstanceOnly, ConsumerC<Boolean> callback) {
            EditEventViewModel.applySaveDefaults(currentModel, originalModel, isNewEvent);
            if (isSingleInstanceOnly) {

                this.callback = callback;
                showEditorWarning();
            } else if (!isNewEvent && currentModel.hasActiveAttendee()) {
                this.callback = callback;
                showChangeWarning(currentModel, originalModel);
            } else {
                callback.accept(true);
            }
        }

    }

    /**
     * New events are disabled while logged out; existing ones are disabled when the editing copy
     * is local.
     */
    public boolean isEventDisabled() {
        return isNewEvent()
                ? !AccountManager.isLoggedIn(ApplicationUtils.getAppContext())
                : getEditingEvent().isLocal;
    }

    public boolean isNewEvent() {
        return !hasOriginalEvent();
    }

    public boolean hasOriginalEvent() {
        return getEditModel().getEditedEvent() != null;
    }

    /**
     * Mutates both models. It realigns the repeat end, marks a new event local exactly when logged
     * out, and, when logged in and the event is editable, sets source 5 on it and on the original
     * if one exists.
     */
    public static void applySaveDefaults(CalendarEventModel currentModel, CalendarEventModel originalModel, boolean isNewEvent) {
        adjustRepeatToStart(currentModel);

        if (isNewEvent) {
            if (AccountManager.isLoggedIn(ApplicationUtils.getAppContext())) {
                currentModel.isLocal = false;
            } else {
                currentModel.isLocal = true;
            }
        }

        if (AccountManager.isLoggedIn(ApplicationUtils.getAppContext())) {
            if (currentModel.isEditable()) {
                currentModel.source = 5;
                if (originalModel != null) {
                    originalModel.source = 5;
                }
            }
        }
    }

    /**
     * For a timed repeating event with an until date, the until time of day is moved to the
     * start's time of day. For example, a start at 09:15:00 makes the until 09:15:00 on its own
     * day; subtractOffsetSeconds is applied and the rule is rewritten with that compact value.
     * Events that are all-day, have no rule, have no until, or have repeatType 0 are left
     * unchanged.
     */
    public static void adjustRepeatToStart(CalendarEventModel currentModel) {
        if (currentModel.isAllDay) {
            return;
        }

        RepeatMode repeatMode = parseRepeatMode(currentModel);
        if (repeatMode != null) {
            if (repeatMode.until != null) {
                if (repeatMode.repeatType != 0) {

                    ZXDate start = new ZXDate(currentModel.startTime);
                    ZXDate until = repeatMode.until;

                    // Mutates the until object held by the parsed RepeatMode, which is discarded
                    // once the rule string is rebuilt.
                    until.setHour(start.getHour());
                    until.setMinute(start.getMinute());
                    until.setSecond(start.getSecond());
                    until = new ZXDate(DateTimeUtils.subtractOffsetSeconds(until.getTimeInSeconds()));
                    currentModel.rrule = repeatMode.toEventRecurrence().toRuleWithUntil(until.formatCompact());
                }
            }
        }
    }

    /**
     * 主流程 保存事件
     */
    private void completeSave() {
        refreshQuickEditPanel();
        boolean hasOriginalEvent = hasOriginalEvent();
        boolean needsInvite = needsInvite(); //是否需要邀请参与人
        boolean networkConnected = NetworkUtils.isNetworkConnected();
        // A new event with active attendees takes the network path. When online, a spinner shows,
        // the finish step waits for the sync callback, and a 4-second save alert is armed. When
        // offline, a failure dialog appears and the event is still saved. All other cases save and
        // run the finish step at once without waiting.
        if (needsInvite && !hasOriginalEvent) {
            if (networkConnected) {
                showInvitingProgress();
                persistEvent(new SyncCallback() {

                    @Override
                    public void onCompleted() {

                        // The user may already have left through the save alert or the failure
                        // dialog. In that case the activity is finishing, and the shared finish
                        // step is not run a second time.
                        if (!getActivity().isFinishing()) {
                            getCompletionCallback().onCompleted();
                        }
                        if (getCustomSaveCallback() != null) {
                            getCustomSaveCallback().onCompleted();
                        }
                    }
                });
                scheduleSaveAlert();
            } else {
                showNetworkFailureAlert();
            }
        } else {
            persistEvent(getCustomSaveCallback());
            getCompletionCallback().onCompleted();
        }

        // Logged for every new event, including the offline path.
        if (!hasOriginalEvent) {
            LogManager.logCalendarEvent(LogRequest.EventLogType.AddSucc);
        }
    }

    /**
     * Returns null, so persistEvent hands CalendarManager no callback unless a subclass overrides
     * this.
     */
    public SyncCallback getCustomSaveCallback() {
        return null;
    }

    /**
     * The shared finish step. It hides progress and the save alert, cancels a pending alert, and,
     * for a saved event, opens its detail screen with RESULT_OK and broadcasts
     * EventAddedNotification with the start time. It always finishes the activity at the end.
     */
    public SyncCallback getCompletionCallback() {
        if (completionCallback == null) {
            completionCallback = new SyncCallback() {
                @Override
                public void onCompleted() {

                    Log.d(TAG, "-->Event saved");
                    getActivity().dismissCentralProgress();
                    if (saveAlertDialog != null && saveAlertDialog.isShowing()) {
                        saveAlertDialog.dismiss();
                    }
                    // Both fields are cleared so that a later scheduleSaveAlert builds a fresh
                    // handler and runnable.
                    if (handler != null && showSaveAlertRunnable != null) {
                        handler.removeCallbacks(showSaveAlertRunnable);
                        showSaveAlertRunnable = null;
                        handler = null;
                    }
                    if (savedEventModel != null) {
                        // 保存完成后打开日程详情
                        CalendarInstance instance = CalendarInstance.fromEventModel(savedEventModel);
                        CalendarEventModel event = CalendarManager.getInstance().getEventByInstance(instance);
                        DetailActivityIntentData data = new DetailActivityIntentData(event, instance, null, null, EnterDirection.BOTTOM2TOP);
                        // The allow_auto_show_invite_panel preference is set to true before the
                        // detail screen opens.
                        SharedPreferencesManager.getDefaultPreferences().putBoolean(
                                "allow_auto_show_invite_panel",
                                true
                        );
                        DetailActivity.startWithData(getActivity(), data);
                        getActivity().setResult(Activity.RESULT_OK);

                        Intent addSuccessIntent = new Intent("EventAddedNotification");
                        addSuccessIntent.putExtra("key_event_date", savedEventModel.startTime);
                        LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).sendBroadcast(addSuccessIntent);
                    }
                    getActivity().finish();
                }
            };
        }
        return completionCallback;
    }

    /**
     * 延迟显示保存提示
     */
    private void scheduleSaveAlert() {
        if (showSaveAlertRunnable == null) {
            showSaveAlertRunnable = new Runnable() {

                @Override
                public void run() {
                    // Nothing is shown once the screen is closing, for example after the sync
                    // finished it.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    showSaveAlert();
                }
            };
        }
        getHandler().postDelayed(
                showSaveAlertRunnable, 4000);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the first call must come from a
     * thread that has one.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;

    }

    /**
     * The dialog is built once and shown on every call. The negative button runs the finish step
     * immediately; the sync callback that fires later then sees a finishing activity and skips it.
     * The positive button re-arms the delayed alert.
     */
    public AlertDialog getSaveAlertDialog() {
        if (saveAlertDialog == null) {
            AlertDialogVM viewModel = new AlertDialogVM().setCancelable(false);

            viewModel.setTitle((CharSequence) ResUtils.getString(R.string.event_detail_save_attendee_alert_title)).setMessage(
                    ResUtils.getString(R.string.event_detail_save_attendee_alert_message));
            viewModel.setNegativeButton(new AlertDialogVM.AlertDialogButtonVM(ResUtils.getString(R.string.event_detail_save_attendee_alert_no_btn_title), new AlertDialog.OnBtnClickWithInputListener() {

                @Override
                public void onClick(AlertDialog dialog, String text) {

                    dialog.dismiss();
                    getCompletionCallback().onCompleted();
                }
            }, ResUtils.getColor(R.color.text_btn_positive_default))).setPositiveButtonText(ResUtils.getString(R.string.event_detail_save_attendee_alert_yes_btn_title), new AlertDialog.OnBtnClickWithInputListener() {

                @Override
                public void onClick(AlertDialog dialog, String text) {

                    scheduleSaveAlert();

                }
            });

            saveAlertDialog = new AlertDialog(getActivity());
            saveAlertDialog.setViewModel(viewModel);

        }
        saveAlertDialog.show();
        return saveAlertDialog;
    }

    private void showSaveAlert() {
        getSaveAlertDialog();
    }

    /**
     * The event is saved right after the dialog is shown, without waiting for the user. The
     * dialog's button then runs the finish step.
     */
    private void showNetworkFailureAlert() {
        InformAlertDialog.show(getActivity(),
                ResUtils.getString(R.string.dialog_message_save_event_network_failed_and_invitate_later),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCompletionCallback().onCompleted();
                    }
                }
        );

        persistEvent(getCustomSaveCallback());
    }

    private void showInvitingProgress() {

        getActivity().showCentralProgress(getActivity().getString(
                R.string.progress_message_inviting_friends_when_saving_event));
    }

    /**
     * For a new event with no active attendee, the user is added as an accepted, required
     * organizer. The save result is kept in savedEventModel for the completion callback and the
     * reminder toast.
     */
    private void persistEvent(SyncCallback customCallback) {

        boolean newEvent = isNewEvent() && !needsInvite();
        if (newEvent) {
            // 新建且无需邀请时, 把自己加为参与者
            CalendarAttendeeModel self = new CalendarAttendeeModel(AccountManager.buildSelfContact(ApplicationUtils.getAppContext()), getEditingEvent());
            self.status = CalendarAttendeeModel.STATUS_ACCEPTED;
            self.role = CalendarAttendeeModel.RELATIONSHIP_ORGANIZER;
            self.attendeeType = CalendarAttendeeModel.PARTICIPANT_TYPE_REQUIRED;
            getEditingEvent().addAttendee(self);
        }

        savedEventModel = CalendarManager.getInstance().saveEvent(
                getEditingEvent(),
                getOriginalEvent(),
                getOriginalInstance(),
                editModel.getOperationSpan(),
                customCallback
        );
    }


    /**
     * Built once and reused; confirming runs deleteEventAndFinish.
     */
    public void showDeleteDialog() {
        if (deleteDialog == null) {

            deleteDialog = new AlertDialog(getActivity());


            AlertDialogVM viewModel = new AlertDialogVM().setCancelable(false);
            viewModel.setMessage("确认删除本日程吗？");
            viewModel.setNegativeButtonText(ResUtils.getString(R.string.cancel));
            viewModel.setPositiveButtonText(ResUtils.getString(R.string.sure), new AlertDialog.OnBtnClickWithInputListener() {
                @Override
                public void onClick(AlertDialog dialog, String text) {
                    deleteEventAndFinish();
                }
            });
            deleteDialog = new AlertDialog(getActivity());
            deleteDialog.setViewModel(viewModel);

        }
        deleteDialog.show();
    }

    /**
     * Confirming asks CalendarManager to refuse the event through quitEvent rather than deleting
     * it.
     */
    public void showQuitDialog() {
        if (quitDialog == null) {

            quitDialog = new AlertDialog(getActivity());


            AlertDialogVM viewModel = new AlertDialogVM().setCancelable(false);
            viewModel.setMessage("确认退出并删除此日程吗？");
            viewModel.setNegativeButtonText(ResUtils.getString(R.string.cancel));
            viewModel.setPositiveButtonText(ResUtils.getString(R.string.sure), new AlertDialog.OnBtnClickWithInputListener() {
                @Override
                public void onClick(AlertDialog dialog, String text) {
                    quitEvent();
                }
            });
            quitDialog = new AlertDialog(getActivity());
            quitDialog.setViewModel(viewModel);

        }
        quitDialog.show();
    }

    /**
     * On success it toasts, sets RESULT_OK and finishes. On failure it only hides progress and
     * shows the error toast, leaving the screen open for a retry.
     */
    private void quitEvent() {
        getUI().showCentralProgress("退出日程中");
        CalendarManager.getInstance().refuseEvent(getEditModel().getCalendarEvent(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                getUI().dismissCentralProgress();
                Toast.makeText(getUI(), ResUtils.getString(R.string.toast_has_quit_event), Toast.LENGTH_SHORT)
                        .show();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getUI().dismissCentralProgress();
                HttpErrorHandler.showErrorToast(error);
            }
        });
    }

    /**
     * With both an original event and an instance, it deletes using the current span, passes no
     * callback to CalendarManager, and finishes with RESULT_OK right away. A new event simply
     * finishes without a result.
     */
    private void deleteEventAndFinish() {

        if (getOriginalEvent() != null && getOriginalInstance() != null) {
            SyncCallback callback = new SyncCallback() {

                @Override
                public void onCompleted() {

                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            };
            CalendarManager.getInstance().deleteEvent(getOriginalEvent(), getOriginalInstance(), editModel.getOperationSpan(), null);
            callback.onCompleted();
        } else {
            getActivity().finish();
        }

    }

    public void showTitleRequiredAlert() {

        // In quick mode, closing the alert re-arms the text-input request; in detailed mode no
        // listener is attached.
        View.OnClickListener listener = isInEditMode ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleShowQuickEdit();
            }
        };

        InformAlertDialog.show(getActivity(),
                ResUtils.getString(R.string.please_input_theme),
                listener
        );
    }

    /**
     * True for an existing event that is neither local nor owned by the user. Such edits get the
     * editor warning and a one-group calendar filter.
     */
    public boolean isSingleInstanceOnly() {

        CalendarEventModel event = getEditingEvent();

        return hasOriginalEvent()
                && !event.isLocal
                && !event.isOwnEvent()
                ;
    }

    /**
     * Builds a fresh quick-style chooser on each call, unlike showCalendarChooser, which caches
     * its detailed one.
     */
    public ChooseCalendarViewModel createQuickCalendarVM() {
        ChooseCalendarViewModel viewModel = Factory.createCalendarViewModel(EditEventViewModel.this, ChooseCalendarViewModel.Style.QUICK, new VisibilityProvider() {
                    @Override
                    public int getVisibility() {
                        return View.VISIBLE;
                    }
                },
                getCalendarFilterForEvent());
        return viewModel;
    }

    /**
     * 获取日历过滤器
     */
    public ElementFilter<Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>>> getCalendarFilterForEvent() {
        ElementFilter<Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>>> filter = null;

        if (hasOriginalEvent()) {

            if (getEditingEvent().isEditable()) {
                if (isSingleInstanceOnly()) {
                    filter = new ElementFilter<Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>>>() {
                        @Override
                        public boolean accept(Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>> element) {
                            return "Velrizo" == element.getKey();
                        }
                    };
                } else {
                    filter = new ElementFilter<Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>>>() {
                        @Override
                        public boolean accept(Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>> element) {
                            return "Velrizo" == element.getKey()
                                    || "Shared" == element.getKey();
                        }
                    };
                }
            } else if (getEditingEvent().isSubscriptionSource()) {
                filter = new ElementFilter<Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>>>() {
                    @Override
                    public boolean accept(Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>> element) {
                        // 只显示共享日历
                        return "Shared" == element.getKey();
                    }
                };
            }
        }

        return filter == null ? getDefaultCalendarFilter() : filter;
    }

    /**
     * Opening a panel cancels a pending text-input request. In quick mode it toggles top bar
     * expansion and swaps the quick panel between indexes 4 and 0. In detailed mode it opens the
     * calendar chooser or hides the current fragment.
     */
    public void setPanelShowing(boolean panelShowing) {
        isPanelShowing = panelShowing;
        if (isPanelShowing) {
            cancelScheduledShow();
        }
        if (!isInEditMode) {
            topBarVM.setExpanded(panelShowing);
            quickEditVM.setTimePanelIndex(panelShowing ? 4 : 0);
        } else {
            if (panelShowing) {
                showCalendarChooser();
            } else {
                dismissFragment();
            }
        }
    }

    /**
     * Returns hideFragment's result; the repeat-rule editor uses it to apply a mode only when
     * something was hidden.
     */
    private boolean dismissFragment() {
        return getActivity().hideFragment();
    }


    /**
     * Built once and requires the activity's top bar view. The close and save buttons first
     * collapse an open panel, and only when no panel is open do they go back or save.
     */
    public TopBarViewModel getTopBarViewModel() {

        if (topBarViewModel == null) {

            topBarViewModel = new TopBarViewModel();

            // left
            TopBarItemVM.TopBarIconItemVM left = new TopBarItemVM.TopBarIconItemVM(
                    R.drawable.icon_close_gray,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!dismissPanelIfShowing()) {
                                getTopBarVM().getEventViewModel().goBack();
                            }
                        }
                    }
            );

            topBarViewModel.setLeftItem(left);

            // center
            final EditEventTopBarView topBarView = getUI().getTopBarView();

            topBarView.bindViewModel(getTopBarVM());

            TopBarItemVM.TopBarCustomControlItemVM center = new TopBarItemVM.TopBarCustomControlItemVM(
                    topBarView,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The view's listener is looked up at click time, so a listener set on
                            // the view after this point is still used.
                            topBarView.getOnClickListener().onClick(v);
                        }
                    }
            );
            topBarViewModel.setTitleItem(center);


            // right
            TopBarItemVM.TopBarIconItemVM right = new TopBarItemVM.TopBarIconItemVM(
                    R.drawable.icon_save_blue,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!dismissPanelIfShowing()) {
                                getTopBarVM().getEventViewModel().saveEvent();
                            }
                        }
                    }
            );
            topBarViewModel.setRightItem(right);
        }

        return topBarViewModel;
    }

    private boolean dismissPanelIfShowing() {
        if (isPanelShowing) {
            setPanelShowing(false);
            release();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static builders that turn CalendarHolder data into chooser view models bound back to an
     * EditEventViewModel.
     */
    public static final class Factory {

        private static final float TYPE_COLOR_ALPHA = 0.07F;

        /**
         * Creates one item per listed event type, in array order. Each item takes the type's
         * calendar color, applied through setPosition and as its background, and its text color is
         * that color with 0.07 alpha.
         */
        private static ChooseTypeViewModel createTypeViewModel(EditEventViewModel editVM) {
            final List<TypeViewModel> items = new ArrayList<>();

            int color;

            final EventType[] importantEventType = {
                    EventType.Work,
                    EventType.Ent,
                    EventType.Study,
                    EventType.Sport,
                    EventType.Travel,
                    EventType.Todo,
                    EventType.Activities,
                    EventType.Family,
                    EventType.Personal,
                    EventType.Anniversary
            };
            int idx;

            for (idx = 0; idx < importantEventType.length; ++idx) {
                EventType type = importantEventType[idx];
                color = CalendarColorUtils.getCalendarColor(type.getLabel());

                TypeViewModel item = new TypeViewModel();
                item.setLabel(CalendarHolder.findChannelOrDefault(type.getLabel()).getSummary());
                item.setPosition(color);

                item.setIcon(com.velrizo.base.utils.CalendarColorUtils.createSolidDrawable(color));
                item.setTextColor(XsColorUtils.applyAlpha(color, TYPE_COLOR_ALPHA));
                item.setBackgroundColor(color);
                item.setType(type);

                items.add(item);
            }

            return new ChooseTypeViewModel(items, editVM);
        }

        /**
         * Walks every channel group from CalendarHolder and skips groups that are empty or
         * rejected by the filter, so the filter must not be null. Only channels that are synced,
         * owned, visible and editable become items. A group with at least one item contributes a
         * header, its items and a divider for the chosen style.
         */
        public static ChooseCalendarViewModel createCalendarViewModel(
                EditEventViewModel editVM, ChooseCalendarViewModel.Style style,
                VisibilityProvider visibilityProvider,
                ElementFilter<Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>>> filter) {
            final List items = new ArrayList<>();

            final List channelItems = new ArrayList<>();

            final ChooseCalendarViewModel viewModel = new ChooseCalendarViewModel(editVM, visibilityProvider, style);

            final boolean useRipple = (style == ChooseCalendarViewModel.Style.DETAIL);

            for (Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>> groupEntry :
                    CalendarHolder.getChannelEntries()) {

                if (!groupEntry.getValue().isEmpty() && filter.accept(groupEntry)) {
                    // channelItems is reused across groups, so it is cleared per group; addAll
                    // copies its current references into items.
                    channelItems.clear();

                    for (final CalendarChannelModel channel : groupEntry.getValue().values()) {
                        if (channel.isSynced() && channel.isOwner() &&
                                channel.isCalendarVisible() && channel.canEdit()) {

                            ChooseCalendarItemViewModel itemViewModel = ChooseCalendarItemViewModel
                                    .fromChannel(channel, ChooseCalendarItemViewModel.RightIconStyle.CHECK, null);

                            View.OnClickListener clickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Choosing a channel also marks the quick editor's type as
                                    // changed and sets activity mode 1.
                                    viewModel.selectChannel(channel);
                                    viewModel.getEditEventViewModel().getQuickEditVM().setTypeChanged(true);
                                    viewModel.getEditEventViewModel().setActivityMode(1);
                                }
                            };

                            // Only the detailed style wraps the click with
                            // OnRippleEndClickListener; the quick style uses the listener
                            // directly.
                            itemViewModel.setClickListener(useRipple ?
                                    OnRippleEndClickListener.wrap(clickListener) : clickListener);

                            channelItems.add(itemViewModel);
                        }
                    }

                    if (!channelItems.isEmpty()) {

                        SimpleTextViewModel header = new SimpleTextViewModel(
                                CalendarHolder.getChannelDisplayName(groupEntry.getKey()));

                        items.add(header);
                        items.addAll(channelItems);

                        switch (style) {
                            case DETAIL:
                                items.add(DividerViewModel.Factory
                                        .create(DividerViewModel.Factory.Option.PLAIN_LINE_FULL));
                                break;

                            case QUICK:
                                // Uses 24dp plus an array whose first entry is the group's first
                                // item height and whose last entry is 24dp minus 0.5dp, drawn in
                                // the half-gray divider color.
                                DividerViewModel divider = new DividerViewModel(
                                        UnitUtils.dipToPx(24.0), new int[] {
                                                ((ChooseCalendarItemViewModel) channelItems.get(0)).getHeight(),
                                                0, 0, UnitUtils.dipToPx(24.0) - UnitUtils.dipToPx(0.5) },
                                        ResUtils.getColor(R.color.divider_gray_half), 0);

                                items.add(divider);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }

            viewModel.addItems(items);

            return viewModel;
        }
    }

    private static enum EditType {
        TIME,
        LOCATION,
        TIME_AND_LOCAITON
    }
}
