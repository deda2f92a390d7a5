/*
 * Holds the alarm offset for a timed event, either as a preset DefaultAlarmTime mode or as the
 * Custom mode with its own minutes. fromValue picks the mode, getMinutes and getOffsetMinutes
 * resolve the offset, and getDisplayText returns a preset label from resources or text built from
 * the custom minutes.
 */
package com.velrizo.calendar.alarm;

import com.velrizo.R;
import com.velrizo.account.enums.DefaultAlarmTime;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.calendar.alarm.abs.AbsAlarmTime;

public class NonAllDayAlarmTime extends AbsAlarmTime {

    private DefaultAlarmTime alarmTime;
    private int customMinutes;

    /**
     * Read once at class load from resources; indexed by mode code minus one, so code 1 is element
     * 0.
     */
    private static String[] alarmModeNames = ResUtils.getResources().getStringArray(R.array.alarm_mode_list);

    public NonAllDayAlarmTime(DefaultAlarmTime alarmTime){
        this.alarmTime = alarmTime;
    }

    public NonAllDayAlarmTime(DefaultAlarmTime alarmTime, int minutes) {
        this.alarmTime = alarmTime;
        customMinutes = minutes;
    }
    public static DefaultAlarmTime parseType(int typeValue){
        return DefaultAlarmTime.fromCode(typeValue);
    }
    /**
     * Preset modes discard the argument and later report their enum minutes; only Custom stores
     * it.
     */
    public static NonAllDayAlarmTime fromValue(int minutes) {
        DefaultAlarmTime mode =  DefaultAlarmTime.fromMinutes(minutes);
        if (mode == DefaultAlarmTime.Custom) {
            return new NonAllDayAlarmTime(mode, minutes);
        } else {
            return new NonAllDayAlarmTime(mode);
        }
    }
    public int getMinutes() {
        return alarmTime == DefaultAlarmTime.Custom ? customMinutes : alarmTime.getMinutes();
    }

    public boolean isDefault() {
        return DefaultAlarmTime.isNone(alarmTime);
    }

    @Override
    public String getDisplayText() {
        if (alarmTime != DefaultAlarmTime.Custom) {
            // Codes start at 1, so each preset label sits one position before its code in the
            // array.
            return alarmModeNames[alarmTime.getCode() - 1];
        }
        return formatAlarmText();
    }

    @Override
    protected int getOffsetMinutes() {
        return getMinutes();
    }

    // 10080 minutes per week, 1440 per day, 60 per hour
    private String formatAlarmText() {
        // Checks run from the largest unit down, so each value takes the largest unit that divides
        // it: 20160 gives "提前 2周", 2880 gives "提前 2天" and 120 gives "提前 2小时".
        if (customMinutes == 0) {
            return ResUtils.getString(R.string.alarm_mode_on_time);
        } else if (customMinutes % 10080L == 0L) {
            return String.format("提前 %d周", customMinutes / 10080L);
        } else if (customMinutes % 1440L == 0L) {
            return String.format("提前 %d天", customMinutes / 1440L);
        } else if (customMinutes % 60L == 0L) {
            return String.format("提前 %d小时", customMinutes / 60L);
        } else if (customMinutes > 0) {
            return "提前 " + StringUtils.formatDuration(UnitUtils.hoursToMinutes((long) customMinutes));
        }
        return ResUtils.getString(R.string.alarm_mode_none);
    }

    public DefaultAlarmTime getAlarmTime() {
        return alarmTime;
    }
}
