/*
 * Holds the display strings for one row of an official account's activity list and opens the
 * detail screen for it. fromInstance derives every string from an ActInstance up front.
 * ActItemView reads the strings through the getters when it binds and registers itself back
 * through setView. That link lets refresh ask the view to rebind and lets openDetail reach its
 * Activity.
 */
package com.velrizo.officialaccount.vm;

import android.app.Activity;
import android.text.TextUtils;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.officialaccount.widget.ActItemView;
import com.velrizo.utils.Timezone;
import com.velrizo.utils.ZXDate;

public class ActItemViewModel implements IViewModel {

    /**
     * As built by fromInstance, title holds the instance's getHeadImageUrl() value and subtitle
     * holds the instance title.
     */
    private String time;
    private String dateText;
    private String title;
    private String subtitle;
    private String extraLabel;
    private String dateLabel;
    private ActItemView view;
    private ActInstance instance;

    /**
     * Only an ActItemView can be bound; any other IUI throws ClassCastException at this cast.
     */
    @Override
    public void bindUi(IUI ui) {
        setView((ActItemView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public ActItemViewModel(String time, String dateText, String title, String subtitle, String dateLabel, String extraLabel, ActInstance instance) {
        this.time = time;
        this.dateText = dateText;
        this.title = title;
        this.subtitle = subtitle;
        this.dateLabel = dateLabel;
        this.extraLabel = extraLabel;
        this.instance = instance;
    }

    public void setView(ActItemView view) {
        this.view = view;
    }

    public ActItemView getView() {
        return view;
    }

    @Override
    public void release() {
    }

    /**
     * Does nothing when no view has been set.
     */
    public void refresh() {
        if (view != null) {
            view.onUiRefresh();
        }
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    private String getTitle() {
        return title;
    }

    /**
     * The plain title getter is private, so views see the title only after
     * StringUtils.withListSuffix.
     */
    public String getFormattedTitle() {
        return StringUtils.withListSuffix(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getExtraLabel() {
        return extraLabel;
    }

    public void setExtraLabel(String extraLabel) {
        this.extraLabel = extraLabel;
    }

    public String getDateLabel() {
        return dateLabel;
    }

    public void setDateLabel(String dateLabel) {
        this.dateLabel = dateLabel;
    }

    public ActInstance getInstance() {
        return instance;
    }

    public void setInstance(ActInstance instance) {
        this.instance = instance;
    }

    public static ActItemViewModel fromInstance(ActInstance instance) {
        // start is in seconds, as the later *1000 conversions show, and timestamp is the same
        // moment in milliseconds.
        long timestamp = UnitUtils.secondsToMillis(instance.getStart());

        String dateText = StringUtils.formatTime(timestamp);
        String title = instance.getHeadImageUrl();
        String subtitle = instance.getTitle();
        ZXDate date = new ZXDate(instance.getStart());
        ZXDate today = new ZXDate();
        // A relative-day label from the start's day index; when that is empty, the full date in
        // BACKSLASH style is used instead.
        String time  = StringUtils.formatRelativeDay(DateTimeUtils.toDayIndex(instance.getStart() * 1000l));

        if(TextUtils.isEmpty(time))
            time = StringUtils.formatFullDate(instance.getStart() * 1000l,StringUtils.FormatStyle.BACKSLASH);
        String dateLabel;

        // Same day and timezone equal to Timezone.defaultId gives the today string. Same day in
        // another timezone gives the formatted start time. Any other day gives the day number
        // followed by the day_label string, so day 7 becomes "7" plus that suffix.
        if (date.isSameDay(today)) {
            if (Timezone.defaultId.equals(instance.getTimezone())) {
                dateLabel = ResUtils.getString(R.string.today_label);
            } else {
                dateLabel = StringUtils.formatTime(timestamp);
            }
        } else {
            dateLabel = date.getDay() + ResUtils.getString(R.string.day_label);
        }

        // Only the first participant is used. A non-empty name gets the subtitle label and a
        // full-width colon as a prefix, an empty name is kept without a prefix, and no
        // participants leaves extraLabel null.
        boolean haveParticipants = instance.getParticipantCount() > 0;
        String extraLabel = null;
        if (haveParticipants) {
            extraLabel = instance.getParticipant(0).displayName;
            if (!TextUtils.isEmpty(extraLabel)) {
                extraLabel = ResUtils.getString(R.string.moment_act_list_subtitle_label) + "：" + extraLabel;
            }
        }

        return new ActItemViewModel(time, dateText, title, subtitle, dateLabel, extraLabel, instance);
    }

    public void openDetail() {
        startDetailActivity();
    }

    /**
     * Needs a bound view whose context is an Activity; with no view set, getView() returns null
     * and this line throws.
     */
    private void startDetailActivity() {
        Activity context = (Activity) getView().getAndroidView().getContext();
        CalendarEventModel event = instance.resolveCalendarEvent();

        DetailActivity.start(context,
                event,CalendarInstance.fromEventModel(event),
                instance, null, EnterDirection.RIGHT2LEFT);


    }

}
