/*
 * Turns reminder minute offsets into alarm-time objects that sort by offset, and from them builds
 * either a display string or a preset index. The all-day flag picks which subclass interprets the
 * minutes: AllDayAlarmTime or NonAllDayAlarmTime. describeEventAlarms hands off to
 * describeReminders, which converts the reminders, sorts them and then joins their display texts.
 * getReminderIndex does a single conversion instead and maps it to a zero-based preset position.
 */
package com.velrizo.calendar.alarm.abs;

import android.support.annotation.Nullable;

import com.velrizo.account.enums.DefaultAlarmTime;
import com.velrizo.account.enums.DefaultAllDayAlarmTime;
import com.velrizo.calendar.alarm.AllDayAlarmTime;
import com.velrizo.calendar.alarm.NonAllDayAlarmTime;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarReminderModel;

import java.util.Arrays;
import java.util.List;

public abstract class AbsAlarmTime implements  Comparable {

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException if the argument is not an AbsAlarmTime, so only
        // instances of this hierarchy should be sorted together.
        return compareOffset((AbsAlarmTime)another);
    }

    public int compareOffset(AbsAlarmTime another){
        // Orders by ascending offset: offsets of 10 and 30 give -20, so the 10-minute alarm comes
        // first.
        return this.getOffsetMinutes() - another.getOffsetMinutes();
    }

    /**
     * 获取闹铃的偏移时间（分钟）
     */
    protected abstract int getOffsetMinutes();

    /**
     * 获取Alarm时间的字符串描述
     */
    public abstract String getDisplayText();

    public static String describeEventAlarms(CalendarEventModel event) {
        // Returns null when the event has no reminders, which matches what describeReminders
        // returns for a null or empty list.
        if (!event.hasReminders())
            return null;
        return describeReminders(event.isAllDay, event.reminders);
    }

    /**
     * 获取Reminder的字符串描述
     */
    public static String describeReminders(boolean isAllDay, List<CalendarReminderModel> reminders) {
        String alarmTimeDescriber = null;
        if (reminders != null && reminders.size() >= 1) {
            StringBuilder reminderNameBuilder = new StringBuilder();
            // The array holds one entry per reminder, in list order, until it is sorted below.
            AbsAlarmTime[] alarmTimes = new AbsAlarmTime[reminders.size()];
            for (int i = 0; i < alarmTimes.length; i++) {
                CalendarReminderModel reminder = reminders.get(i);
                if (isAllDay) {
                    alarmTimes[i] = AllDayAlarmTime.fromValue(reminder.getMinutes());
                } else {
                    alarmTimes[i] = NonAllDayAlarmTime.fromValue(reminder.getMinutes());
                }
            }

            // Sorting uses compareTo, so the text lists alarms by offset no matter how the
            // reminder list was ordered.
            Arrays.sort(alarmTimes);
            if (alarmTimes.length > 0) {
                for (int i = 0; i <alarmTimes.length; i++) {
                    // A one-character separator goes before every item, and substring(1) then
                    // drops the leading one, so two alarms A and B yield "A、B".
                    reminderNameBuilder.append("、");
                    reminderNameBuilder.append(alarmTimes[i].getDisplayText());
                }
                alarmTimeDescriber = reminderNameBuilder.substring(1);
            }
        }
        return alarmTimeDescriber;
    }

    /**
     * 根据提醒决定事件的闹铃Index值
     */
    @Nullable
    public static Integer getReminderIndex(Boolean isAllDay, CalendarReminderModel reminder){
        // Stays null when the minutes resolve to the Custom preset, so callers must handle a
        // missing index.
        Integer alarmTimeIndex = null;
        if (isAllDay){
            AllDayAlarmTime benchmark = AllDayAlarmTime.fromValue(reminder.getMinutes());
            if (benchmark.getAlarmTime() != DefaultAllDayAlarmTime.Custom) {
                // Preset codes are offset by one to form the index: a code of 3 gives index 2.
                alarmTimeIndex = benchmark.getAlarmTime().getCode() - 1;
            }
        }
        else{
            NonAllDayAlarmTime benchmark = NonAllDayAlarmTime.fromValue(reminder.getMinutes());
            if (benchmark.getAlarmTime() != DefaultAlarmTime.Custom) {
                alarmTimeIndex = benchmark.getAlarmTime().getCode() - 1;
            }
        }
        return alarmTimeIndex;
    }

}
