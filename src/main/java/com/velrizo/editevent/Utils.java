/*
 * Static helpers for the event editing screens: converting sp and dp sizes to pixels, comparing
 * ZXDate values by calendar day, and turning dates, times and durations into display strings built
 * from string resources. formatEventTime calls isSameDay, which calls daysBetween, to choose
 * between one-day and multi-day layouts. The other helpers stand alone, and none of them keeps
 * state.
 */
package com.velrizo.editevent;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import com.velrizo.R;
import com.velrizo.utils.ZXDate;

import java.util.Iterator;
import java.util.List;

public class Utils {
    public static String TAG = "SettingsUtils";

    /**
     * Multiplies by the font scale and adds 0.5 before the int cast, so positive results round to
     * nearest: 13sp at a scaledDensity of 1.5 is 19.5, and adding 0.5 gives 20.
     */
    public static int spToPx(Context context, float sp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * Rounds the same way as spToPx but uses the display density, so the user's font size setting
     * has no effect here: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Unlike dpToPx, this casts the converted float without adding 0.5, so the fraction is
     * dropped: 3dip at density 1.5 gives 4.5 and returns 4.
     */
    public static int dipToPx(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) dip, context.getResources()
                        .getDisplayMetrics());
    }

    @Deprecated
    public static boolean isSameYearMonthDay(ZXDate day1, ZXDate day2) {
        Log.d("See day1", day1.toString());
        Log.d("See day2", day2.toString());
        return (day1.getYear() == day2.getYear()
                && day1.getMonth() == day2.getMonth() && day1.getDay() == day2
                .getDay());
    }

    @Deprecated
    public static String formatDateWithWeekday(ZXDate date, Context context) {

        // The year is cut to its last two digits with no padding, so 2023 gives 23 and 2005 gives
        // 5. The weekday name is read at getWeekDay() - 1, so getWeekDay must be 1-based and
        // within the WeekDays array.
        return (date.getYear() % 100) + "/" + date.getMonth() + "/"
                + date.getDay() + " "
                + context.getResources().getStringArray(R.array.WeekDays)
                [date.getWeekDay() - 1];
    }

    @Deprecated
    public static String formatTimeRange(ZXDate start, ZXDate end) {
        // Hours and minutes below 10 get a leading zero, so 9:05 to 14:30 renders as 09:05 -
        // 14:30.
        String time1 = (start.getHour() < 10 ? "0" + start.getHour() :
                start.getHour()) + ":"
                + (start.getMinute() < 10 ? "0" + start.getMinute() :
                start.getMinute());
        String time2 = (end.getHour() < 10 ? "0" + end.getHour() : end
                .getHour())
                + ":"
                + (end.getMinute() < 10 ? "0" + end.getMinute() : end
                .getMinute());
        return time1 + " - " + time2;
    }

    public static String formatDurationText(Context context, ZXDate start,
                                            ZXDate end) {
        String durationText = "";
        int hour, minute;
        // The difference in seconds is reduced by integer division, so leftover seconds are
        // dropped; a 90 minute span gives hour 1 and minute 30.
        int difMinutes = (int) ((end.getTimeInSeconds() - start
                .getTimeInSeconds()) / ZXDate.SECONDS_PER_MINUTE);
        hour = difMinutes / 60;
        minute = difMinutes % 60;
        // A span under one minute leaves both values at zero, and the method returns an empty
        // string. The three branches below are mutually exclusive, so exactly one suffix follows
        // the leading label: hours only, hours and minutes, or minutes only.
        if (hour != 0 || minute != 0) {
            durationText += context.getString(R.string.last);
            if (hour != 0 && minute == 0) {
                durationText += hour + context.getString(R.string.hour);
            }
            if (hour != 0 && minute != 0) {
                durationText += hour + context.getString(R.string.hour)
                        + minute + context.getString(R.string.minute);
            }
            if (hour == 0) {
                durationText += minute + context.getString(R.string.minute);
            }
        }
        return durationText;
    }

    public static int daysBetween(ZXDate day1, ZXDate day2, boolean isAllDay) {
        // Both dates are rebuilt at midnight, so the time of day cannot affect the result: 23:00
        // on the 1st and 01:00 on the 2nd give 1, not 0. The result is signed and positive when
        // day2 is later.
        ZXDate firstDay = new ZXDate(day1.getYear(), day1.getMonth(), day1.getDay(), 0, 0, 0);
        ZXDate secondDay = new ZXDate(day2.getYear(), day2.getMonth(), day2.getDay(), 0, 0, 0);

        return (int) ((secondDay.getTimeInSeconds() - firstDay.getTimeInSeconds()) / ZXDate.SECONDS_PER_DAY);
    }

    public static boolean isSameDay(ZXDate day1, ZXDate day2, boolean isAllDay) {
        if (daysBetween(day1, day2, isAllDay) == 0) {
            return true;
        }
        return false;
    }


    public static int[] toIntArray(List<Integer> integerList) {
        // Null and empty input both return null rather than an empty array.
        if (integerList == null || integerList.size() == 0) {
            return null;
        }

        int[] intArr = new int[integerList.size()];
        Iterator<Integer> iterator = integerList.iterator();
        // The iterator walks the list once in order, and each element is unboxed into its slot, so
        // elements must not be null.
        for (int i = 0; i < intArr.length; i++) {
            intArr[i] = iterator.next();
        }
        return intArr;
    }

    @Deprecated
    public static String buildInviteMessage(Context context,
                                            String calendarName, String inviterName) {
        return context.getString(R.string.from) + calendarName
                + context.getString(R.string.wechat_message_title_event_invite)
                + inviterName;
    }

    public static String formatEventTime(Context context, long dtstart,
                                         long dtend, boolean isAllDay) {
        ZXDate start = new ZXDate(dtstart);
        ZXDate end = new ZXDate(dtend);
        String timeTV;

        // Chooses one of four layouts. An all-day event on one day shows its date and the all-day
        // label. An all-day event across days shows a date range. A timed event on one day shows
        // its date and a start-end time. A timed event across days shows both dates with their
        // times.
        if (isAllDay) {// 全天
            if (isSameDay(start, end, isAllDay)) { // 不跨天
                timeTV = start.getMonth() + context.getResources().getString(R.string.month) + start.getDay()
                        + context.getResources().getString(R.string.day) + " " + context.getResources().getString(R.string.all_day);
            } else { // 跨天
                timeTV = start.getMonth() + context.getResources().getString(R.string.month) + start.getDay()
                        + context.getResources().getString(R.string.day)
                        + " - "
                        + end.getMonth() + context.getResources().getString(R.string.month)
                        + end.getDay() + context.getResources().getString(R.string.day);
            }
        } else { // 非全天
            if (isSameDay(start, end, isAllDay)) { // 不跨天
                // Minutes are padded to two digits but hours are not, so a meeting from 9:05 to
                // 10:30 reads as 9:05 - 10:30 after the date.
                timeTV = (start.getMonth() + context.getResources().getString(R.string.month) +

                        start.getDay() + context.getResources().getString(R.string.day) + " " +
                        start.getHour() + ":" + ((start.getMinute() >= 10 ? start.getMinute() : "0" + start.getMinute())) + " - "
                        + end.getHour() + ":" + ((end.getMinute() >= 10 ? end.getMinute() : "0" + end.getMinute())));
            } else {// 跨天
                timeTV = (start.getMonth() + context.getResources().getString(R.string.month) +

                        start.getDay() + context.getResources().getString(R.string.day) + " " +
                        start.getHour() + ":" + ((start.getMinute() >= 10 ? start.getMinute() : "0" + start.getMinute())) + " - " + end.getMonth() +

                        context.getResources().getString(R.string.month) + end.getDay() + context.getResources().getString(R.string.day) +
                        end.getHour() + ":" + ((end.getMinute() >= 10 ? end.getMinute() : "0" + end.getMinute())));
            }
        }

        return "时间：" + timeTV;
    }
}
