/*
 * Adapts a CalendarInstance into a list item model: most getters read straight from the instance,
 * while the time label, detail and colours are computed once in the constructor for a given day.
 * Instances also sort by start time through Comparable, latest start first. Subclasses such as the
 * highlightable variant override title or subtitle.
 */
package com.velrizo.calendar.vm;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

/**
 * Calendar List动态化设计ViewModel
 */
public class EventListItemVMAdapter extends EventListItemViewModel implements Comparable {

    private CalendarInstance instance;

    /**
     * Casts without checking, so comparing against any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        EventListItemVMAdapter model2 = (EventListItemVMAdapter) o;
        return compareStartTime(model2);
    }

    /**
     * The time texts are fixed here for the given date; they are not recomputed if the instance
     * changes later.
     */
    protected EventListItemVMAdapter(CalendarInstance instance, ZXDate date) {
        this.instance = instance;
        updateTimeText(instance, date);
    }

    @Override
    public boolean isHighlighted() {
        return instance.isSelfAttendeeUndecided();
    }

    @Override
    public boolean isSelected() {
        return instance.hasAlarm;
    }

    /**
     * Returns the instance background colour rather than the stored flags field.
     */
    @Override
    public int getFlags() {
        return CalendarColorUtils.getInstanceBackgroundColor(instance);
    }

    @Override
    public Drawable getIcon() {
        return CalendarColorUtils.getInstanceIcon(instance);
    }

    /**
     * Returns null only when the user is logged in and the event does not repeat; otherwise it
     * returns an 11 dp oval in the instance background colour.
     */
    @Override
    public Drawable getSecondaryIcon() {
        return AccountManager.isLoggedIn(ApplicationUtils.getAppContext()) && !instance.isRepeating ? null :
                ViewUtils.createSizedOval(CalendarColorUtils.getInstanceBackgroundColor(instance),
                        UnitUtils.dipToPx(11.0), UnitUtils.dipToPx(11.0));
    }

    //默认放地点
    @Override
    public String getLocation() {
        // Returns organizerAvatarValue only when begin and end differ, the value is non-empty and
        // isKindEight is false; otherwise null.
        return !instance.isSameBeginAndEnd && !TextUtils.isEmpty(instance.organizerAvatarValue)
                && !instance.isKindEight() ? instance.organizerAvatarValue : null;
    }

    @Override
    public CharSequence getSubtitle() {
        return instance.isChannel() ? null : instance.organizerName;
    }

    @Override
    public CharSequence getTitle() {
        return instance.title;
    }

    /**
     * A timed event whose first or last day is this day gets clock texts; an all-day event, or a
     * day strictly inside a multi-day span, gets the all-day label. Example: starting 09:00 and
     * ending 00:00 on the same day gives label 09:00 and detail 24:00; starting here but ending on
     * a later day gives label 09:00 and detail 开始.
     */
    private void updateTimeText(CalendarInstance instance, ZXDate date) {
        int day = date.getJulianDay();
        if (!instance.allDay && (instance.startDay == day || instance.endDay == day)) {
            if (instance.startDay == day && instance.endDay == day) {//同一天
                this.label = StringUtils.formatTime(instance.beginTime * 1000L);
                String end = StringUtils.formatTime(instance.endTime * 1000L);
                if (!end.equals("00:00")) {
                    this.detail = end;
                } else {
                    this.detail = "24:00";
                }
            } else if (instance.startDay == day) {
                this.label = StringUtils.formatTime(instance.beginTime * 1000L);
                this.detail = "开始";
            } else {
                this.label = StringUtils.formatTime(instance.endTime * 1000L);
                this.detail = "结束";
            }
            this.color = ResUtils.getColor(R.color.text_valid);
            this.secondaryColor = ResUtils.getColor(R.color.text_gray);
        } else {
            // This branch leaves secondaryColor untouched, so it keeps whatever value it already
            // had.
            this.label = ResUtils.getString(R.string.calendar_list_all_day);
            this.color = CalendarColorUtils.getInstanceBackgroundColor(instance);
            this.detail = null;
        }
    }

    /**
     * 排序
     */
    public int compareStartTime(EventListItemVMAdapter vm2) {
        // The key is the negated start time, so later starts sort first: begin 1000 against begin
        // 2000 gives -1000 - (-2000) = 1000, placing the 1000 item after.
        return (int) (this.getSortKey() - vm2.getSortKey());
    }

    private long getSortKey() {
        return -getStartTime();
    }

    private long getStartTime() {
        return instance.beginTime;
    }

    public int getStartDayIndex() {
        // beginTime is kept in seconds, so it is converted to milliseconds before being turned
        // into a day index.
        return DateTimeUtils.toDayIndex(UnitUtils.secondsToMillis(instance.beginTime));
    }
}
