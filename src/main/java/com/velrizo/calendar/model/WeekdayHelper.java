/*
 * Maps week-view column positions to localized weekday names and workday flags, rotated by the
 * first-weekday setting. getInstance caches one instance behind a SoftReference. A rebuilt
 * instance reloads the first weekday from account settings and the names from resources.
 */
package com.velrizo.calendar.model;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.enums.CalendarFirstWeekday;
import com.velrizo.base.utils.ApplicationUtils;

import java.lang.ref.SoftReference;

public class WeekdayHelper {

    private static SoftReference<WeekdayHelper> instanceRef;

    public static WeekdayHelper getInstance() {
        // The soft reference can be cleared under memory pressure, and the rebuilt instance drops
        // any values set through setFirstWeekday or setWeekDays.
        WeekdayHelper instance = instanceRef == null ? null : instanceRef.get();
        if (instance == null) {
            instance = new WeekdayHelper(AccountManager.getFirstWeekday(ApplicationUtils.getAppContext()));
            instanceRef = new SoftReference<>(instance);
        }

        return instance;
    }

    // 本地化的周日、周一、……、周六
    private String[] weekDays;

    private WeekdayHelper(CalendarFirstWeekday firstWeekday) {
        this.weekDays = ApplicationUtils.getAppContext().getResources().getStringArray(R.array.WeekDays);
        this.firstWeekday = firstWeekday;
    }

    // weekdayIndex的取值为：0：周日，1：周一，……， 6：周六
    private CalendarFirstWeekday firstWeekday; // 周一为第一天、周日为第一天

    public CalendarFirstWeekday getFirstWeekday() {
        return firstWeekday;
    }

    public void setFirstWeekday(CalendarFirstWeekday firstWeekday) {
        this.firstWeekday = firstWeekday;
    }

    public void setFirstWeekdayIndex(int firstWeekdayIndex) {
        this.firstWeekday = CalendarFirstWeekday.fromCode(firstWeekdayIndex);
    }

    public void setWeekDays(String[] weekDays) {
        // Requiring exactly seven names keeps the modulo-7 rotation index in bounds.
        if (weekDays == null || weekDays.length != 7) {
            throw new IllegalArgumentException("weekDayStrings must be an array of 7 Strings!");
        }
        this.weekDays = weekDays;
    }

    public String getWeekDay(int index) {
        // For a non-negative index, (code + index - 1) % 7 falls in 0–6; for example a code of 2
        // with index 6 gives 7 % 7 = 0.
        int weekDayIndex = (this.firstWeekday.getCode() + index - 1) % 7;
        return weekDays[weekDayIndex];
    }

    public int getWeekDayCount() {
        return weekDays.length;
    }

    public boolean isWorkday(int index) {
        int weekDayIndex = (this.firstWeekday.getCode() + index - 1) % 7;
        // Only rotated positions 1 through 5 count as workdays; positions 0 and 6 do not.
        return weekDayIndex > 0 && weekDayIndex < 6; // 周一为第一天，周日为第一天的情况下均适用
    }
}
