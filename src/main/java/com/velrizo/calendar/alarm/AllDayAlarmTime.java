/*
 * Holds the alarm offset for an all-day event, either as a preset DefaultAllDayAlarmTime mode or
 * as the Custom mode carrying its own minute count. fromValue maps a minute value onto a mode,
 * getMinutes and getOffsetMinutes resolve the offset, and getDisplayText returns a preset label
 * from resources or builds text from the custom minutes.
 */
package com.velrizo.calendar.alarm;

import com.velrizo.R;
import com.velrizo.account.enums.DefaultAllDayAlarmTime;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.calendar.alarm.abs.AbsAlarmTime;

public class AllDayAlarmTime extends AbsAlarmTime {

    private DefaultAllDayAlarmTime alarmTime;
    private int customMinutes;

    /**
     * Loaded once when the class initializes, so resources must be reachable then; indexed by mode
     * code minus one.
     */
    private static String[] alarmModeNames = ResUtils.getResources().getStringArray(R.array.alarm_mode_all_day_list);

    public AllDayAlarmTime(DefaultAllDayAlarmTime alarmTime) {
        this.alarmTime = alarmTime;
    }

    public AllDayAlarmTime(DefaultAllDayAlarmTime alarmTime, int minutes) {
        this.alarmTime = alarmTime;
        customMinutes = minutes;
    }

    public static DefaultAllDayAlarmTime parseType(int typeValue) {
        return DefaultAllDayAlarmTime.fromCode(typeValue);
    }

    /**
     * Only the Custom mode keeps the raw minutes; preset modes drop them and report their own enum
     * minutes through getMinutes.
     */
    public static AllDayAlarmTime fromValue(int minutes) {
        DefaultAllDayAlarmTime mode = DefaultAllDayAlarmTime.fromMinutes(minutes);
        if (mode == DefaultAllDayAlarmTime.Custom) {
            return new AllDayAlarmTime(mode, minutes);
        } else {
            return new AllDayAlarmTime(mode);
        }
    }

    @Override
    protected int getOffsetMinutes() {
        return getMinutes();
    }

    public int getMinutes() {
        return alarmTime == DefaultAllDayAlarmTime.Custom ? customMinutes : alarmTime.getMinutes();
    }

    public boolean isDefault() {
        return DefaultAllDayAlarmTime.isNone(alarmTime);
    }

    @Override
    public String getDisplayText() {
        if (alarmTime != DefaultAllDayAlarmTime.Custom) {
            // Codes start at 1, so code 1 maps to element 0 of the label array.
            return alarmModeNames[alarmTime.getCode() - 1];
        }
        return formatAlarmText();
    }

    private String formatAlarmText() {
        StringBuilder builder ;
        int minutes;
        // Zero or negative values are read as a clock time on the event day: -570 gives minutes
        // 570, so the text is "当天" followed by " 9点" and "30分".
        if (customMinutes <= 0) {
            builder = new StringBuilder("当天");
           minutes = -customMinutes;
        } else {
            long days = UnitUtils.minutesToDays((long) customMinutes);
            builder = new StringBuilder("提前 ");
            // 1440 minutes per day
            long remainder = customMinutes % 1440L;
            // A partial day becomes a clock time on an earlier day: for 900 the remainder is 900,
            // minutes becomes 540, which prints as 9 o'clock, and days is one more than
            // minutesToDays returned.
            if (remainder != 0) {
                minutes = (int) (1440L - remainder);
                days ++;
            } else {
                minutes = 0;
            }
            // Day counts divisible by 7 use the week unit, so 14 days prints 2 followed by "周".
            if (days % 7 == 0) {
                builder.append(days / 7).append("周");
            } else {
                builder.append(days).append("天");
            }
        }
        int hours = minutes / 60;
        int minute = minutes % 60;
        builder.append(String.format(" %d点", hours));
        // Zero minutes are left out; %2d pads single digits with a space, so 5 prints as " 5分".
        if (minute != 0) {
            builder.append(String.format("%2d分", minute));
        }
        return builder.toString();
    }

    public DefaultAllDayAlarmTime getAlarmTime() {
        return alarmTime;
    }
}
