/*
 * Builds the display state of one calendar message card from a list of CalendarMessageWrapper
 * objects, where the wrapper at index 0 is the one shown and the list size is the message count.
 * updateFromWrappers derives every displayed field from that first wrapper and refresh reruns it
 * after the list changes. User actions go out through CalendarMessageItemHandler; accept and
 * removeWrapper drop the first wrapper and redraw, or ask the handler to dismiss the card when
 * only one is left. The view is attached with bindUi, and release rebinds it so it shows the
 * current fields.
 */
package com.velrizo.message.vm;

import android.support.annotation.NonNull;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.utils.EventRecurrence;
import com.velrizo.message.model.CalendarMessageWrapper;
import com.velrizo.message.widget.EventMessageItemView;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.EventMessage;
import com.velrizo.utils.ZXDate;

import java.util.List;

public class EventMessageItemViewModel implements IViewModel {
    /**
     * onItemClick, onDetailClick and onCalendarClick come from the notify methods, onRejectClick
     * from the reject dialog's confirm button, onAcceptClick from accept, and onDismiss from
     * removeWrapper when the last wrapper is handled.
     */
    public interface CalendarMessageItemHandler {
        void onItemClick(EventMessageItemViewModel carrier);

        void onCalendarClick(CalendarEventModel event);

        void onDetailClick(EventMessageItemViewModel carrier);

        void onRejectClick(EventMessageItemViewModel carrier);

        void onDismiss(EventMessageItemViewModel carrier);

        void onAcceptClick(EventMessageItemViewModel carrier);
    }

    /**
     * Set by bindUi and null until then; showRejectDialog needs it on its first call.
     */
    private EventMessageItemView view;

    public void setView(EventMessageItemView view){
        this.view = view;
    }
    public EventMessageItemView getView() {
        return view;
    }

    /**
     * Chosen from the message type in updateFromWrappers: type 0 gives THREE_BUTTONS, type 1
     * TWO_BUTTONS, any other I_KNOW.
     */
    public enum BottomStyle {
        THREE_BUTTONS,
        TWO_BUTTONS,
        I_KNOW
    }

    private String title;
    private int color;            //显示颜色
    private String location;
    private String dateText;        //日期显示文本

    private String timeText;        //时间显示文本
    private boolean conflicting;
    private String duration;        //持续时间显示文本

    private String recurrence;
    private String remark;
    private String extra;
    private int count;            //信息条数
    private List<CalendarMessageWrapper> wrappers;        //信息包装
    private BottomStyle bottomStyle;        //底部显示样式
    private CalendarMessageItemHandler handler;        //消息操作处理者

    private AlertDialog dialog;        //拒绝提示框

    /**
     * Inserting at index 0 makes the new wrapper the displayed one; refresh recomputes the fields,
     * and the view shows them after the next release().
     */
    public void addWrapper(CalendarMessageWrapper wrapper) {
        getWrappers().add(0, wrapper);
        refresh();
    }

    private EventMessageItemViewModel(String title, int color, String location, String dateText, String timeText, boolean conflicting, String duration, String recurrence, String remark, String extra, int count, BottomStyle bottomStyle, List<CalendarMessageWrapper> wrappers) {
        initialize(title, color, location, dateText, timeText, conflicting, duration, recurrence, remark, extra, count, bottomStyle, wrappers);
    }

    /**
     * Arguments go by position: from updateFromWrappers the type text becomes title, the event
     * title becomes location, the primary location becomes remark and the sender avatar becomes
     * extra.
     */
    private void initialize(String title, int color, String location, String dateText, String timeText, boolean conflicting, String duration, String recurrence, String remark, String extra, int count, BottomStyle bottomStyle, List<CalendarMessageWrapper> wrappers) {
        this.title = title;
        this.color = color;
        this.location = location;
        this.dateText = dateText;
        this.timeText = timeText;
        this.conflicting = conflicting;
        this.duration = duration;
        this.recurrence = recurrence;
        this.remark = remark;
        this.extra = extra;
        this.count = count;
        this.bottomStyle = bottomStyle;
        this.wrappers = wrappers;
    }
    private EventMessageItemViewModel() { }

    /**
     * wrappers must hold at least one element, since updateFromWrappers reads index 0; the list is
     * stored as passed, so addWrapper and removeWrapper change the caller's list.
     */
    public static EventMessageItemViewModel create(List<CalendarMessageWrapper> wrappers, CalendarMessageItemHandler handler) {
        EventMessageItemViewModel viewModel = new EventMessageItemViewModel();
        viewModel.setHandler(handler);
        viewModel.updateFromWrappers(wrappers);
        return viewModel;
    }

    /**
     * Recomputes every field from the current list; count follows the list size.
     */
    public void refresh() {
        updateFromWrappers(getWrappers());
    }

    // Fills all display fields from the first (newest) wrapper.
    private void updateFromWrappers(List<CalendarMessageWrapper> wrappers) {
        boolean isConflicting = false;
        // Throws on an empty list; the conflict flag comes only from this first wrapper.
        CalendarMessageWrapper wrapperTemp = wrappers.get(0);
        if (wrapperTemp.getStatus() == CalendarMessageWrapper.ConflictionStatus.TRUE) {
            isConflicting = true;
        }
        EventMessage eventMessage = wrapperTemp.getEventMessage();
        String typeString = messageTypeText(eventMessage);
        int borderColor = statusColor(eventMessage.getMessageType());
        StringBuilder dateText = new StringBuilder();
        StringBuilder timeText = new StringBuilder();
        StringBuilder duration = new StringBuilder();
        fillDateTexts(eventMessage, dateText, timeText, duration);

        // When fromRrule returns null, recurrence is set to null.
        EventRecurrence eventRecurrence = EventRecurrence.fromRrule(eventMessage.getEventRrule());
        String rruleText = null;
        if (eventRecurrence != null) {
            rruleText = eventRecurrence.getDisplayText();
        }

        BottomStyle bottomStyle;
        switch (eventMessage.getMessageType()) {
            case 0:
                bottomStyle = BottomStyle.THREE_BUTTONS;
                break;
            case 1:
                bottomStyle = BottomStyle.TWO_BUTTONS;
                break;
            default:
                bottomStyle = BottomStyle.I_KNOW;
        }
        initialize(typeString, borderColor, eventMessage.getEventTitle(), dateText.toString(), timeText.toString(), isConflicting, duration.toString(), rruleText, eventMessage.getLocationPrimary(), eventMessage.getSenderAvatar(), wrappers.size(), bottomStyle, wrappers);
    }

    /**
     * Writes its three results into the passed StringBuilders, each receiving exactly one append,
     * which the caller reads with toString.
     */
    private static void fillDateTexts(EventMessage eventMessage, StringBuilder dateText, StringBuilder timeText, StringBuilder duration) {
        boolean isAllDayShow = eventMessage.getEventIsAllDay() == 1;
        long start = eventMessage.getEventStart();
        long end = eventMessage.getEventEnd();
        // All-day times are converted with toUtcSeconds first, and the duration below is taken
        // from the converted values.
        if (isAllDayShow) {
            start = DateTimeUtils.toUtcSeconds(start);
            end = DateTimeUtils.toUtcSeconds(end);
        }
        ZXDate startDate = new ZXDate(start);
        ZXDate endDate = new ZXDate(end);

        String dateString = null;
        String timeString = null;
        if (isAllDayShow) {
            dateString = StringUtils.formatChineseYearMonthWithWeekday(startDate);
            // Backs the end off by one day to find the last day shown: an all-day event from one
            // midnight to the next lands back on the start day and shows the all-day string, while
            // one ending three midnights later shows the date two days after the start.
            long twoHoursBeforeEnd = endDate.getTimeInSeconds() - DateTimeUtils.secondsPerDay;
            ZXDate mTwoHoursBeforeEndDate = new ZXDate(twoHoursBeforeEnd);
            boolean isOneDay = startDate.isSameDay(mTwoHoursBeforeEndDate);
            if (isOneDay) {
                timeString = ResUtils.getString(R.string.all_day);
            } else {
                timeString = StringUtils.formatChineseYearMonthWithWeekday(mTwoHoursBeforeEndDate);
            }
        } else {
            // Timed events within one day show the date plus a start-end time range; events
            // spanning days show full date and time for each end, start in dateText and end in
            // timeText.
            boolean isOneDay = startDate.isSameDay(endDate);
            if (isOneDay) {
                dateString = StringUtils.formatChineseYearMonthWithWeekday(startDate);
                timeString = String.format("%s-%s", StringUtils.formatTimeOf(startDate), StringUtils.formatTimeOf(endDate));
            } else {
                //跨天
                dateString = String.format("%s %s", StringUtils.formatFullDateOf(startDate, StringUtils.FormatStyle.CHINESE), StringUtils.formatTimeOf(startDate));
                timeString = String.format("%s %s", StringUtils.formatFullDateOf(endDate, StringUtils.FormatStyle.CHINESE), StringUtils.formatTimeOf(endDate));
            }
        }
        // Duration is end minus start in seconds, so a one-day all-day event gives secondsPerDay.
        String durationString = StringUtils.formatDuration(endDate.getTimeInSeconds() - startDate.getTimeInSeconds());
        dateText.append(dateString);
        timeText.append(timeString);
        duration.append(durationString);
    }

    /**
     * Types 0 and 2 and any unknown type give blue, 1 gray and 3 red.
     */
    private static int statusColor(int messageType) {
        int ret;
        switch (messageType) {
            case 0:
            case 2:
                ret = ResUtils.getColor(R.color.text_blue);
                break;
            case 1: {
                ret = ResUtils.getColor(R.color.text_gray);
            }
            break;
            case 3:
                ret = ResUtils.getColor(R.color.text_red);
                break;
            default:
                ret = ResUtils.getColor(R.color.text_blue);
        }
        return ret;
    }

    @NonNull
    private static String messageTypeText(EventMessage eventMessage) {
        String typeStirng;
        switch (eventMessage.getMessageType()) {
            case 0:
                typeStirng = ResUtils.getString(R.string.calendar_message_type_string_invite);
                break;
            case 1:
                typeStirng = ResUtils.getString(R.string.calendar_message_type_string_tentative);
                break;
            case 2:
                switch (eventMessage.getUpdateKind()) {
                    case 0: {
                        typeStirng = ResUtils.getString(R.string.calendar_message_type_string_update_time);
                    }
                    break;
                    case 1: {
                        typeStirng = ResUtils.getString(R.string.calendar_message_type_string_update_location);
                    }
                    break;
                    case 2: {
                        typeStirng = ResUtils.getString(R.string.calendar_message_type_string_update_time_location);
                    }
                    break;
                    default:
                        typeStirng = ResUtils.getString(R.string.calendar_message_type_string_update_other);
                }
                break;
            case 3:
                typeStirng = ResUtils.getString(R.string.calendar_message_type_string_cancel);
                break;
            default:
                typeStirng = "未知类型";
        }
        return typeStirng;
    }

    @Override
    public void bindUi(IUI iui) {
        // Only stores the view; a UI that is not an EventMessageItemView throws
        // ClassCastException.
        setView((EventMessageItemView) iui);
    }

    @Override
    public void release() {
        // Not a teardown: it rebinds the attached view to this model so it redraws from the
        // current fields, and does nothing while no view is bound.
        EventMessageItemView view = getView();
        if (view != null) {
            view.bindViewModel(this);
        }
    }

    public void setHandler(CalendarMessageItemHandler handler) {
        this.handler = handler;
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public void notifyItemClick() {
        if (handler != null) {
            handler.onItemClick(this);
        }
    }

    public void notifyEditClick() {
        if (handler != null) {
            handler.onDetailClick(this);
        }
    }

    /**
     * The dialog is built on the first call and reused, so its message keeps the location value
     * from that moment; that first call needs a bound view because the dialog takes its activity
     * from getView().
     */
    public void showRejectDialog() {
        if (dialog == null) {
            AlertDialogVM vm = new AlertDialogVM()
                    .setCancelable(false)
                    .setTitle("确认拒绝此日程？")
                    .setMessage(location)
                    .setNegativeButtonText("取消")
                    .setPositiveButtonText("确认", new AlertDialog.OnBtnClickWithInputListener() {
                        @Override
                        public void onClick(AlertDialog msgBox, String input) {

                            // Confirming only notifies the handler; unlike accept, the wrapper
                            // list stays as it is.
                            if (handler != null) {
                                handler.onRejectClick(EventMessageItemViewModel.this);
                            }
                        }
                    });
            dialog = new AlertDialog(getView().getBaseActivity());
            dialog.setViewModel(vm);
        }
        dialog.show();
    }

    /**
     * The handler hears about the first wrapper before removeWrapper drops it.
     */
    public void accept() {
        if (handler != null) {
            handler.onAcceptClick(this);
        }
        removeWrapper();
    }

    public void removeWrapper() {
        // With 3 wrappers, accept leaves 2, recomputes the fields and rebinds the view; with 1 the
        // list is kept and onDismiss is called instead.
        if (getCount() > 1) {
            wrappers.remove(0);
            refresh();
            release();
        } else {
            if (handler != null) {
                handler.onDismiss(this);
            }
        }
    }

    public void notifyCalendarClick() {
        if (handler != null) {
            // Only the first wrapper's message type is checked; type 3 never reaches
            // onCalendarClick, and with no handler nothing happens.
            CalendarMessageWrapper wrapper = getWrappers().get(0);
            int messageType = wrapper.getEventMessage().getMessageType();
            if (messageType != 3) {
                handler.onCalendarClick(getCalendarEvent());
            }
        }
    }

    /**
     * These setters change fields only; the view shows them after release() rebinds it, and the
     * next refresh overwrites them from the wrappers.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public void setConflicting(boolean conflicting) {
        this.conflicting = conflicting;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setBottomStyle(BottomStyle bottomStyle) {
        this.bottomStyle = bottomStyle;
    }

    public void setWrappers(List<CalendarMessageWrapper> wrappers) {
        this.wrappers = wrappers;
    }

    public void setRecurrence(String recurrence) {
        this.recurrence = recurrence;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public String getLocation() {
        return location;
    }

    public String getDateText() {
        return dateText;
    }

    public String getTimeText() {
        return timeText;
    }

    public boolean isConflicting() {
        return conflicting;
    }

    public String getDuration() {
        return duration;
    }

    public String getRemark() {
        return remark;
    }

    public String getExtra() {
        return extra;
    }

    public int getCount() {
        return count;
    }

    public BottomStyle getBottomStyle() {
        return bottomStyle;
    }

    public List<CalendarMessageWrapper> getWrappers() {
        return wrappers;
    }

    public String getRecurrence() {
        return recurrence;
    }

    public CalendarEventModel getCalendarEvent() {
        // Looks up the stored calendar event by the uid and key of the first wrapper's message.
        CalendarMessageWrapper wrapper = getWrappers().get(0);
        EventMessage eventMessage = wrapper.getEventMessage();
        return CalendarManager.getInstance().getEventByKey(eventMessage.getEventUid(), eventMessage.getEventKey());
    }

    public CalendarMessageItemHandler getHandler() {
        return handler;
    }
}
