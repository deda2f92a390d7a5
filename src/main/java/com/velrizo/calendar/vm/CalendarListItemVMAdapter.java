/*
 * Builds a list row model from one CalendarInstance for a given day. The constructor computes the
 * title, subtitle and their colours once from the instance's start and end days. The overridden
 * getters read the instance live for all-day, highlight, icons, location and texts. Rows compare
 * by start time, with later starts first.
 */
package com.velrizo.calendar.vm;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.EventTypeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

/**
 * 日程列表项ViewModel的简单适配器
 */
public class CalendarListItemVMAdapter extends CalendarListItemViewModel implements Comparable {
    private CalendarInstance instance;

    @Override
    public int compareTo(Object o) {
        // The cast assumes every compared object is an adapter row; any other type throws
        // ClassCastException.
        CalendarListItemVMAdapter model = (CalendarListItemVMAdapter) o;
        return compareByStartTime(model);
    }

    protected CalendarListItemVMAdapter(CalendarInstance instance, ZXDate zxDate) {
        this.instance = instance;
        bindInstance(instance, zxDate);
    }

    @Override
    public boolean isAllDay() {
        return instance.allDay;
    }

    @Override
    public boolean isHighlighted() {
        return instance.highlighted;
    }

    @Override
    public int getIconRes() {
        return EventTypeUtils.getInstanceColorIndex(instance);
    }

    @Override
    public Drawable getLeftIcon() {
        return EventTypeUtils.getInstanceDrawable(instance);
    }

    @Override
    public Drawable getRightIcon() {
        boolean loggedIn = AccountManager.isLoggedIn(ApplicationUtils.getAppContext());
        // When the user is logged in, rows not linked to the account get no right icon; when
        // logged out, every row gets one.
        if (loggedIn && !instance.linkedToAccount)
            return null;

        int colorIndex = EventTypeUtils.getInstanceColorIndex(this.instance);
        // The icon is an 11dp by 11dp oval tinted by the instance colour index.
        Drawable rightIconDrawable = ViewUtils.createSizedOval(colorIndex, UnitUtils.dipToPx(11.0), UnitUtils.dipToPx(11.0));

        return rightIconDrawable;
    }

    @Override
    public String getLocation() {
        // The organizer name shows as the location only when the instance isn't hidden, has a
        // non-empty organizer name and has no custom location; otherwise the result is null.
        if (instance.hidden || TextUtils.isEmpty(instance.organizerName))
            return null;
        if (instance.hasCustomLocation())
            return null;
        return instance.organizerName;
    }

    @Override
    public CharSequence getEndText() {
        return instance.endText;
    }

    @Override
    public CharSequence getStartText() {
        return instance.startText;
    }

    private void bindInstance(CalendarInstance instance, ZXDate zxDate) {
        int dayKey = zxDate.getJulianDay();
        // dayKey is the Julian day of the row's date. An all-day instance, or one that neither
        // starts nor ends on that day (it spans through it), shows the all-day label with no
        // subtitle and uses the colour index as its title colour.
        if (instance.allDay || (instance.startDay != dayKey && instance.endDay != dayKey)) {
            this.title = ResUtils.getString(R.string.event_all_day);
            this.titleColor = EventTypeUtils.getInstanceColorIndex(instance);
            this.subtitle = null;
            return;
        }

        // 开始结束都在同一天
        if (instance.startDay == dayKey && instance.endDay == dayKey) {
            // beginTime and endTime are in seconds and are multiplied by 1000 to get milliseconds
            // before formatting.
            this.title = StringUtils.formatTime(instance.beginTime * 1000L);

            String endTimeStr = StringUtils.formatTime(instance.endTime * 1000L);
            // An end at midnight formats as 00:00 and is shown as 24:00, so an entry from 22:00 to
            // midnight reads 22:00 to 24:00 rather than appearing to end before it starts.
            if (!endTimeStr.equals("00:00")) {
                this.subtitle = endTimeStr;
            } else {
                this.subtitle = "24:00";
            }

            this.titleColor = ResUtils.getColor(R.color.schedule_new_sub_title_text_main_color);
            this.subtitleColor = ResUtils.getColor(R.color.schedule_new_sub_title_text_main_color_3);
            return;
        }

        // 开始于同一天
        if (instance.startDay == dayKey) {
            this.title = StringUtils.formatTime(instance.beginTime * 1000L);
            this.subtitle = "开始";
            this.titleColor = ResUtils.getColor(R.color.schedule_new_sub_title_text_main_color);
            this.subtitleColor = ResUtils.getColor(R.color.schedule_new_sub_title_text_main_color_3);
            return;
        }

        // 结束于同一天
        this.title = StringUtils.formatTime(instance.endTime * 1000L);
        this.subtitle = "结束";
        this.titleColor = ResUtils.getColor(R.color.schedule_new_sub_title_text_main_color);
        this.subtitleColor = ResUtils.getColor(R.color.schedule_new_sub_title_text_main_color_3);
    }

    public int compareByStartTime(CalendarListItemVMAdapter viewModel2) {
        // Sort keys are negated start times. For starts 100 and 200, the result is -100 - (-200) =
        // 100, so the row starting at 200 sorts first.
        return (int) (this.getSortKey() - viewModel2.getSortKey());
    }

    private long getSortKey() {
        return -this.getStartTime() ;
    }

    private long getStartTime() {
        return this.instance.beginTime;
    }

    public int getDateLabel() {
        // Gives the day index of the start time, converted from seconds to milliseconds first.
        return DateTimeUtils.toDayIndex(UnitUtils.secondsToMillis(instance.beginTime));
    }

}
