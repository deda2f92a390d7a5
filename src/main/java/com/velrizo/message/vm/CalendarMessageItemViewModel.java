/*
 * Drives one card that stacks calendar messages and shows only the first. create and refresh
 * rebuild every display field from the head of the wrapper list through updateFromList. That
 * method derives the title, color, date and time texts, repeat rule and button layout from the
 * message type. User actions are forwarded to the CalendarMessageItemHandler. confirm and
 * dismissCurrent pop the head and rebind the view, or report the last removal to the handler. The
 * view comes from bindView and is redrawn only when attachView calls its bind.
 */
package com.velrizo.message.vm;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.utils.EventRecurrence;
import com.velrizo.message.model.CalendarMessageWrapper;
import com.velrizo.message.widget.CalendarMessageItemView;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.EventMessage;
import com.velrizo.utils.ZXDate;

import java.util.List;

public class CalendarMessageItemViewModel  implements IViewModel {

    private CalendarMessageItemView itemView;
    private String title;
    private int color;
    private String summary;

    private String dateText;
    private String timeText;
    /**
     * Despite its name, updateFromList fills this with the head message's conflict flag, not with
     * the event's all-day flag.
     */
    private boolean allDay;
    /**
     * updateFromList fills this with the formatted duration from fillTexts, not with a place.
     */
    private String locationText;
    /**
     * Holds the repeat-rule description, or null when the rule does not parse.
     */
    private String extraText;

    private String startText;
    private String endText;
    /**
     * This is the list size as of the last update. dismissCurrent uses it to decide whether
     * another message remains.
     */
    private int messageCount;
    private BottomStyle bottomStyle;
    /**
     * The caller's list is kept as passed to create, and index 0 is the message on show.
     * addMessage and dismissCurrent change this list in place.
     */
    private List<CalendarMessageWrapper> wrappers;
    CalendarMessageItemHandler handler;

    /**
     * The new message goes to the front, so it becomes the one shown. refresh updates the fields
     * but does not rebind the view; attachView does that.
     */
    public void addMessage(CalendarMessageWrapper wrapper) {
        getWrappers().add(0, wrapper);
        refresh();
    }


    /**
     * updateFromList picks the style from the message type: 0 gives THREE_BUTTONS, 1 gives
     * TWO_BUTTONS, and any other type gives I_KNOW.
     */
    public static enum BottomStyle {
        THREE_BUTTONS, TWO_BUTTONS, I_KNOW
    }

    private void init(String title,
                      int color,
                      String summary,
                      String dateText,
                      String timeText,
                      boolean allDay,
                      String locationText,
                      String extraText,
                      String startText,
                      String endText,
                      int messageCount,
                      BottomStyle bottomStyle,
                      List<CalendarMessageWrapper> wrappers) {
        this.title = title;
        this.color = color;
        this.summary = summary;
        this.dateText = dateText;
        this.timeText = timeText;
        this.allDay = allDay;
        this.locationText = locationText;
        this.extraText = extraText;
        this.startText = startText;
        this.endText = endText;
        this.messageCount = messageCount;
        this.bottomStyle = bottomStyle;
        this.wrappers = wrappers;
    }

    private CalendarMessageItemViewModel(String title, int color, String summary, String dateText, String timeText, boolean allDay, String locationText, String extraText, String startText, String endText, int messageCount, BottomStyle bottomStyle, List<CalendarMessageWrapper> wrappers) {
        init(title, color, summary, dateText, timeText, allDay, locationText, extraText, startText, endText, messageCount, bottomStyle, wrappers);
    }

    private CalendarMessageItemViewModel() {
    }

    /**
     * The list must hold at least one wrapper, because updateFromList reads index 0.
     */
    public static CalendarMessageItemViewModel create(List<CalendarMessageWrapper> calendarMessageWrappers, CalendarMessageItemHandler handler) {
        CalendarMessageItemViewModel vm = new CalendarMessageItemViewModel();
        vm.setHandler(handler);
        vm.updateFromList(calendarMessageWrappers);
        return vm;
    }

    public void refresh() {
        updateFromList(getWrappers());
    }

    /**
     * Every field is overwritten from the first wrapper, except messageCount, which takes the size
     * of the whole list.
     */
    private void updateFromList(List<CalendarMessageWrapper> calendarMessageWrappers) {
        // 只显示第一条消息
        CalendarMessageWrapper wrapper = calendarMessageWrappers.get(0);
        boolean hasConfliction = wrapper.getConflictionStatus() == CalendarMessageWrapper.ConflictionStatus.TRUE;

        EventMessage eventMessage = wrapper.getEventMessage();
        String title = getTypeText(eventMessage);
        int color = getBottomColor(eventMessage.getType());
        StringBuilder dateStringBuilder = new StringBuilder();
        StringBuilder timeStringBuilder = new StringBuilder();
        StringBuilder locationStringBuilder = new StringBuilder();
        fillTexts(eventMessage, dateStringBuilder, timeStringBuilder, locationStringBuilder);

        // recurrence
        String repeatDescription = null;
        // When parse returns null, the extra text stays null.
        EventRecurrence eventRecurrence = EventRecurrence.parse(eventMessage.getEventRrule());
        if(null != eventRecurrence){
            repeatDescription = eventRecurrence.getDescription();
        }

        int type = eventMessage.getType();

        BottomStyle bottomStyle;
        switch (type) {
            case 0:
                bottomStyle = BottomStyle.THREE_BUTTONS;
                break;
            case 1:
                bottomStyle = BottomStyle.TWO_BUTTONS;
                break;
            default:
                bottomStyle = BottomStyle.I_KNOW;
                break;
        }

        // The argument order must match init's parameters. Several slots carry values other than
        // their names suggest: the conflict flag goes into allDay and the duration into
        // locationText.
        init(title,
                color,                  // 底下 颜色条 的颜色
                eventMessage.getEventTitle(),
                dateStringBuilder.toString(),
                timeStringBuilder.toString(),
                hasConfliction,         // 会议是否有冲突: 这个是 消息的属性, 不是事件本身的属性
                locationStringBuilder.toString(),
                repeatDescription,                           // (额外加的内容: 重复规则)
                eventMessage.getStartText(),
                eventMessage.getEndText(),
                calendarMessageWrappers.size(),         // 消息总数
                bottomStyle,                            // 底部动作
                calendarMessageWrappers                 // 所有的消息
        );
    }

    /**
     * Writes three texts from the event span into the builders. For a same-day timed event from
     * 09:00 to 10:30, the date text is the start's month and day, the time text is the two
     * formatted times joined by a dash, and the third text is the formatted 90-minute duration.
     */
    private static void fillTexts(EventMessage eventMessage, StringBuilder dateStringBuilder, StringBuilder timeStringBuilder, StringBuilder locationStringBuilder) {
        String date;
        String dateSpan;
        String minutes;
        boolean isFullday = eventMessage.getEventIsAllDay() == 1;
        long startTime;
        long endTime;
        startTime = eventMessage.getEventStart();
        endTime = eventMessage.getEventEnd();
        if (isFullday) {
            // 全天日程的时间需要先转换
            startTime = DateTimeUtils.toUtcSeconds(startTime);
            endTime = DateTimeUtils.toUtcSeconds(endTime);
        }

        ZXDate startDate = new ZXDate(startTime);
        ZXDate endDate = new ZXDate(endTime);
        if (isFullday) {
            date = StringUtils.formatMonthDayOf(startDate, StringUtils.FormatStyle.CHINESE);
            // The all-day end is treated as exclusive and moved back by one day. Start on the 5th
            // and end on the 8th shows the 7th. Start on the 5th and end on the 6th gives the 5th,
            // the same day as the start, so the all-day string is shown instead.
            ZXDate endDate1 = new ZXDate(endDate.getTimeInMillis() - DateTimeUtils.millisPerDay);
            dateSpan = startDate.isSameDay(endDate1) ? ResUtils.getString(R.string.time_all_day) : StringUtils.formatMonthDayOf(endDate1, StringUtils.FormatStyle.CHINESE);
        } else if (startDate.isSameDay(endDate)) {
            date = StringUtils.formatMonthDayOf(startDate, StringUtils.FormatStyle.CHINESE);
            String startDateStr = StringUtils.formatTime(startDate);
            String endDateStr = StringUtils.formatTime(endDate);

            dateSpan = String.format("%s-%s", startDateStr, endDateStr);
        } else {
            // Timed events spanning several days show both month-day and time at each end.
            date = String.format("%s %s", StringUtils.formatMonthDayOf(startDate, StringUtils.FormatStyle.CHINESE), StringUtils.formatTime(startDate));
            dateSpan = String.format("%s %s", StringUtils.formatMonthDayOf(endDate, StringUtils.FormatStyle.CHINESE), StringUtils.formatTime(endDate));
        }

        // The duration runs from the start to the end as given, without the one-day step back used
        // for the all-day date text.
        minutes = StringUtils.formatDuration(endDate.getTimeInMillis() - startDate.getTimeInMillis());


        dateStringBuilder.append(date);
        timeStringBuilder.append(dateSpan);
        locationStringBuilder.append(minutes);
    }

    /**
     * Types 0 and 2, and any type not listed, share the default schedule color. Type 1 is orange
     * and type 3 is red.
     */
    private static int getBottomColor(int type) {
        int color;
        switch(type){
            case 0:
            case 2:
                color = ResUtils.getColor(R.color.schedule_color);
                break;
            case 1:
                color = ResUtils.getColor(R.color.schedule_color_orange);
                break;
            case 3:
                color = ResUtils.getColor(R.color.schedule_color_red);
                break;

            default:
                color = ResUtils.getColor(R.color.schedule_color);
                break;
        }
        return color;
    }

    @NonNull
    private static String getTypeText(EventMessage eventMessage) {
        String type;
        switch (eventMessage.getType()) {
            case 0:
                type = ResUtils.getString(R.string.calendar_message_type_string_invite);
                break;
            case 1:
                type = ResUtils.getString(R.string.calendar_message_type_string_tentative);
                break;
            case 2:
                switch (eventMessage.getReplyStatus()) {
                    case 0:
                        type = ResUtils.getString(R.string.calendar_message_type_string_update_time);
                        break;
                    case 1:
                        type = ResUtils.getString(R.string.calendar_message_type_string_update_location);
                        break;
                    case 2:
                        type = ResUtils.getString(R.string.calendar_message_type_string_update_time_location);
                        break;
                    default:
                        type = ResUtils.getString(R.string.calendar_message_type_string_update_other);
                }

                break;
            case 3:
                type = ResUtils.getString(R.string.calendar_message_type_string_cancel);
                break;
            default:
                // An unrecognised type falls back to a fixed literal instead of a string resource.
                type = "未知类型";

        }
        return type;
    }

    public void setItemView(CalendarMessageItemView CalendarMessageItemView) {
        this.itemView = CalendarMessageItemView;
    }

    public CalendarMessageItemView getItemView() {
        return itemView;
    }

    @Override
    public void bindView(IUI iui) {
        // The cast requires the UI passed in to be a CalendarMessageItemView.
        setItemView((CalendarMessageItemView)iui);
    }

    @Override
    public void attachView() {
        // Does nothing until bindView has supplied a view.
        if (this.itemView != null) {
            this.itemView.bind(this);
        }
    }

    @Override
    public IUI getView() {
        return getItemView();
    }

    public void setHandler(CalendarMessageItemHandler handler) {
        this.handler = handler;
    }

    public static interface CalendarMessageItemHandler {

        /**
         * 此消息 所代表的 会议, 被接受
         *
         * @param vm 所代表的 会议
         */
        public void onAccept(CalendarMessageItemViewModel vm);

        /**
         * 打开日程
         *
         * @param calendarEvent 要打开的日程
         */
        public void onOpenEvent(CalendarEventModel calendarEvent);

        /**
         * 此消息 所代表的 会议, 被拒绝
         *
         * @param vm 所代表的 会议
         */
        public void onReject(CalendarMessageItemViewModel vm);

        /**
         * 确认拒绝
         *
         * @param vm
         */
        public void onConfirmReject(CalendarMessageItemViewModel vm);

        /**
         * 最后一条消息 经过处理, 移除了
         *
         * @param vm
         */
        public void onLastRemoved(CalendarMessageItemViewModel vm);

        /**
         * 把此消息处理了
         *
         * @param vm corresponding  当前消息
         */
        public void onAcceptClicked(CalendarMessageItemViewModel vm);
    }

    /**
     * 点击 接受按钮... 的事件的处理方法
     */
    public void onAccept() {
        if (this.handler != null) {
            this.handler.onAccept(this);
        }
    }

    /**
     * 点击 拒绝按钮（ 第一步 ）
     */
    public void onReject() {
        if (this.handler != null) {
            this.handler.onReject(this);
        }
    }

    private AlertDialog dialog;
    private String dialogSummary;

    /**
     * 点击 拒绝按钮（ 第二步 ）
     */
    public void showRejectDialog() {
        // Reused until the summary changes. The message text is the summary at build time, and itemView
        // must be bound, because its host context is used.
        if (dialog == null || !TextUtils.equals(dialogSummary, summary)) {
            dialogSummary = summary;
            AlertDialogVM vm = new AlertDialogVM().setCancelable(false)
                    .setTitle((CharSequence) "确认拒绝此日程？").setMessage(summary).setNegativeButtonText("取消")
                    .setPositiveButtonText("确认", new AlertDialog.OnBtnClickWithInputListener() {
                @Override
                public void onClick(AlertDialog alertDialog, String msg) {
                    // The handler is read when the button is clicked, so a handler set after the
                    // dialog was built is still used.
                    if (handler != null) {
                        handler.onConfirmReject(CalendarMessageItemViewModel.this);
                    }
                }

            });
            dialog = new AlertDialog(getItemView().getHostContext());
            dialog.setViewModel(vm);
        }

        dialog.show();
    }

    /**
     * item 的按钮 点击事件
     */
    public void confirm() {
        // The handler is told while the clicked message is still at index 0, and only afterwards
        // is it removed.
        if (handler != null) {
            handler.onAcceptClicked(this);
        }
        dismissCurrent();
    }

    /**
     * 移除当前显示的一条消息; 如果已经是最后一条, 则通过 handler 进行通知
     */
    public void dismissCurrent() {
        // With two messages, index 0 is removed, refresh recounts the list to 1, and attachView
        // rebinds the view to the remaining message.
        if (getMessageCount() > 1) {
            wrappers.remove(0);
            refresh();
            attachView();
        } else {
            // The last message stays in the list. Taking the card away is left to the handler.
            if (this.handler != null) {
                this.handler.onLastRemoved(CalendarMessageItemViewModel.this);
            }
        }

    }

    /**
     * 点击 消息 主要内容
     */
    public void openDetail() {
        // Messages of type 3, which getTypeText labels with the cancel string, do not open an
        // event.
        if (handler != null &&
                ((CalendarMessageWrapper) this.getWrappers().get(0)).getEventMessage().getType() != 3) {
            handler.onOpenEvent(getCalendarEvent());
        }
    }

    // ========================= getter & setter ===================================



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public String getStartText() {
        return startText;
    }

    public void setStartText(String startText) {
        this.startText = startText;
    }

    public String getEndText() {
        return endText;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public BottomStyle getBottomStyle() {
        return bottomStyle;
    }

    public void setBottomStyle(BottomStyle bottomStyle) {
        this.bottomStyle = bottomStyle;
    }

    public List<CalendarMessageWrapper> getWrappers() {
        return wrappers;
    }

    public void setWrappers(List<CalendarMessageWrapper> wrappers) {
        this.wrappers = wrappers;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public CalendarEventModel getCalendarEvent() {
        // The head message's event is looked up through CalendarManager on every call, using its
        // calendar id and event id; nothing is cached here.
        EventMessage eventMessage = ((CalendarMessageWrapper) this.getWrappers().get(0)).getEventMessage();
        return CalendarManager.getInstance(ApplicationUtils.getAppContext()).getEvent(eventMessage.getCalendarId(),    //calendarId
                eventMessage.getCalendarEventId()        //eventID
        );
    }

    public CalendarMessageItemHandler getHandler() {
        return handler;
    }
}
