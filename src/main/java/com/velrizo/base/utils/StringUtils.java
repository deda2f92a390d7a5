/*
 * Static helpers that turn timestamps, day offsets, money, file sizes and colours into display
 * strings, plus small string checks and transforms. The date formatters build on one another: the
 * millisecond and day-index entry points convert to a ZXDate (seconds) or a Calendar from
 * DateTimeUtils, then one of the FormatStyle switches picks the separator. The range formatters
 * for calendar instances combine those pieces, treating an all-day end date as exclusive and
 * subtracting one day before comparing. Two mutable static fields are shared: the soft-cached URL
 * pattern and the unit table that formatFileSize reads.
 */
package com.velrizo.base.utils;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Patterns;

import com.velrizo.R;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.Timezone;
import com.velrizo.utils.ZXDate;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.lang.RandomStringUtils;

/**
 * 字符串相关的一些常用方法
 */
public class StringUtils {


    /**
     * Prefix added by formatYuanWithSymbol.
     */
    private static final String CURRENCY_SYMBOL = "￥";

    /**
     * Only URLs containing this marker get one of the image suffixes below appended.
     */
    private static final String IMAGE_HOST_MARK = "img-cn-hangzhou";
    private static final String THUMBNAIL_SUFFIX = "@!thumbnail";
    private static final String BANNER_SUFFIX = "@!banner";
    private static final String LIST_SUFFIX = "@!list";
    private static final String CROP_SUFFIX = "@436w_208h_1e_1c";


    /**
     * Display width used by truncate(String); lowercase Latin letters and digits count as half, so
     * up to twice as many of them fit.
     */
    public static final int DEFAULT_LENGTH = 6;

    public static Calendar getCalendar() {
        return DateTimeUtils.getCalendar();
    }

    /**
     * 不足两位的整数前面补0, i.e. 4 -> "04"
     */
    public static String padTwoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }


    /**
     * 取以毫秒为单位的本地月份日期(即 "10月01日") + 时间部分(即15:11)
     */
    public static String formatMonthDayTime(long millis) {
        // Calendar.MONTH is zero-based, hence the +1; e.g. 1 October 15:11 gives "10月01日 15:11".
        Calendar cal = getCalendar();
        cal.setTimeInMillis(millis);
        return String.format("%02d月%02d日 %02d:%02d", cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }


    /**
     * 格式化全年份(即2001.), 注意这里的 dot 是一个抽象符号, 表示年分后的区分符
     */
    public static String formatFullYear(ZXDate date, FormatStyle style) {
        String format;
        // DOT and any other style fall to the default branch, so only BACKSLASH and CHINESE change
        // the separator.
        switch (style) {
            case BACKSLASH:
                format = "%04d/";
                break;
            case CHINESE:
                format = "%4d年";
                break;
            default:
                format = "%04d.";
        }
        return String.format(format, date.getYear());
    }


    /**
     * 格式化短年份(即16.)
     */
    public static String formatShortYear(ZXDate date, FormatStyle style) {
        String format;
        switch (style) {
            case BACKSLASH:
                format = "%02d/";
                break;
            case CHINESE:
                // %2d pads with a space rather than a zero, unlike the other two branches.
                format = "%2d年";
                break;
            default:
                format = "%02d.";
        }
        // Keeps the last two digits, e.g. 2016 becomes 16 and gives "16." in DOT style.
        return String.format(format, date.getYear() % 100);
    }


    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so index 0 is Sunday.
     */
    private static final String[] CHINESE_WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * 格式化中文星期, i.e. "周一", SUNDAY对应"周日", 周二-周六同理
     */
    public static String formatDateWeekday(ZXDate date) {
        // ZXDate holds seconds while formatWeekday needs milliseconds.
        return formatWeekday(UnitUtils.secondsToMillis(date.getTimeInSeconds()));
    }


    public static String formatWeekday(long millis) {
        Calendar cal = getCalendar();
        cal.setTimeInMillis(millis);
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so SUNDAY gives "周日" and MONDAY gives "周一".
        return String.format("周%s", CHINESE_WEEKDAYS[cal.get(Calendar.DAY_OF_WEEK) - 1]);

    }

    public static String formatChineseDateWithWeekday(ZXDate date) {
        return formatMonthDayWithWeekday(date, FormatStyle.CHINESE);
    }

    /**
     * 格式化带星期的月日, i.e. 10.11 周五
     */
    public static String formatMonthDayWithWeekday(ZXDate date, FormatStyle style) {
        // E.g. DOT style gives "10.11 周五".
        return formatMonthDayOf(date, style) + " " + formatDateWeekday(date);
    }

    public static String formatChineseYearMonthWithWeekday(ZXDate date) {
        return formatYearMonthWithWeekday(date, FormatStyle.CHINESE);
    }

    public static String formatYearMonthWithWeekday(ZXDate date, FormatStyle style) {
        // Uses the full four-digit year date, e.g. CHINESE gives "2016年10月27日 周四".
        return formatFullDateOf(date, style) + " " + formatDateWeekday(date);
    }

    /**
     * 格式化时间部分 i.e. 20:01
     */
    public static String formatTime(long millis) {
        return formatHourMinute(millis);
    }


    /**
     * format time i.e. 07:30
     */
    private static String formatHourMinute(long millis) {
        // Each field is zero-padded by hand to two digits, e.g. 7:05 becomes "07:05".
        final Calendar cal = getCalendar();
        cal.setTimeInMillis(millis);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        StringBuilder builder = new StringBuilder();
        if (hour < 10) builder.append('0');
        builder.append(hour);

        builder.append(":");

        if (minute < 10) builder.append('0');
        builder.append(minute);
        return builder.toString();
    }


    public static String formatTimeOf(ZXDate date) {
        // getTimeInSeconds() is scaled by 1000 here, matching the constructors in this class that take
        // millis / 1000.
        return formatTime(date.getTimeInSeconds() * 1000L);
    }

    public static String formatTimeOfDate(Date date) {
        return formatTime(date.getTime());
    }


    /**
     * 格式化为月日(即10.27)
     */
    public static String formatFullYearByOffset(int dayIndex, FormatStyle style) {
        // Despite its name this produces month and day only; the day index is first turned into
        // milliseconds.
        return formatMonthDay(DateTimeUtils.unitToMillis(dayIndex), style);
    }


    public static String formatMonthDay(long millis, FormatStyle style) {
        // Drops the sub-second part, since ZXDate is built from seconds.
        return formatMonthDayOf(new ZXDate(millis / 1000), style);
    }

    public static String formatMonthDayOf(ZXDate date, FormatStyle style) {
        String format;
        switch (style) {
            case BACKSLASH:
                format = "%02d/%02d";
                break;
            case CHINESE:
                format = "%02d月%02d日";
                break;
            default:
                format = "%02d.%02d";
        }

        // Month and day come straight from ZXDate, e.g. DOT gives "10.27", CHINESE gives "10月27日".
        return String.format(format, date.getMonth(), date.getDay());
    }

    /**
     * 格式化完整日期(即2014.02.12)
     */
    public static String formatShortYearByOffset(int dayIndex, FormatStyle style) {
        // Despite its name this produces the full four-digit year date, via formatFullDate.
        return formatFullDate(DateTimeUtils.unitToMillis(dayIndex), style);
    }


    /**
     * 格式化为"2000.11.12" 的形式
     */
    public static String formatFullDate(long millis, FormatStyle style) {
        return formatDateWithLength(millis, style, Length.LONG);
    }

    public static String formatDateWithLength(long millis, FormatStyle style, Length length) {
        String format;
        ZXDate date = new ZXDate(millis / 1000);
        int totalWidth;
        int year;
        // SHORT keeps two year digits with width 2; any other length keeps the full year with
        // width 4, e.g. 2016 LONG BACKSLASH gives "2016/10/27" and SHORT gives "16/10/27".
        switch (length) {
            case SHORT:
                totalWidth = 2;
                year = date.getYear() % 100;
                break;
            default:
                totalWidth = 4;
                year = date.getYear();
        }
        // The format string is assembled so the year width from the previous switch sits in front
        // of the style's separators.
        switch (style) {
            case BACKSLASH:
                format = "%" + totalWidth + "d/%02d/%02d";
                break;
            case CHINESE:
                format = "%" + totalWidth + "d年%02d月%02d日";
                break;
            default:
                format = "%" + totalWidth + "d.%02d.%02d";
        }
        return String.format(format, year, date.getMonth(), date.getDay());
    }

    public static String formatShortDate(long millis, FormatStyle style) {
        String format;
        ZXDate date = new ZXDate(millis / 1000);
        switch (style) {
            case BACKSLASH:
                format = "%02d/%02d/%02d";
                break;
            case CHINESE:
                format = "%02d年%02d月%02d日";
                break;
            default:
                format = "%02d.%02d.%02d";
        }
        // Always uses the two-digit year, zero-padded, e.g. "16.10.27".
        return String.format(format, date.getYear() % 100, date.getMonth(), date.getDay());
    }

    /**
     * 格式化为"2000.11" 的形式
     */
    public static String formatYearMonth(long millis, FormatStyle style) {
        return formatYearMonthOf(new ZXDate(millis / 1000), style);
    }

    /**
     * 格式化为"2000.11" 的形式
     */
    public static String formatYearMonthOf(ZXDate date, FormatStyle style) {
        String format;
        switch (style) {
            case BACKSLASH:
                format = "%4d/%02d";
                break;
            case CHINESE:
                format = "%4d年%02d月";
                break;
            default:
                format = "%4d.%02d";
        }
        // The format has only two placeholders, so the day argument is not printed; e.g. DOT gives
        // "2016.10".
        return String.format(format, date.getYear(), date.getMonth(), date.getDay());
    }

    public static String formatFullDateOf(ZXDate date, FormatStyle style) {
        return formatDateOfWithLength(date, style, Length.LONG);
    }

    public static String formatDateOfWithLength(ZXDate date, FormatStyle style, Length length) {
        // Converts the ZXDate seconds back to milliseconds for formatDateWithLength.
        return formatDateWithLength(date.getTimeInSeconds() * 1000L, style, length);
    }

    public static String formatDuration(long seconds) {


        // Peels off whole days, then whole hours from the remainder, then whole minutes; leftover
        // seconds are not shown.
        long day = seconds / DateTimeUtils.secondsPerDay;
        seconds = seconds - day * DateTimeUtils.secondsPerDay;
        long hour = seconds / DateTimeUtils.secondsPerHour;
        seconds = seconds - hour * DateTimeUtils.secondsPerHour;
        long minute = seconds / DateTimeUtils.secondsPerMinute;

        StringBuilder st = new StringBuilder(12);
        // Zero units are skipped, so an input under one minute yields an empty string and one of
        // exactly two hours yields only the hour part.
        if (day > 0) st.append(day + ResUtils.getString(R.string.day_tian));
        if (hour > 0) st.append(hour + ResUtils.getString(R.string.hour));
        if (minute > 0) st.append(minute + ResUtils.getString(R.string.minute));
        return st.toString();
    }

    /**
     * 格式化时间，只取最大单位(天、小时或分钟)
     */
    public static String formatLargestUnit(long millis) {
        // Only the largest non-zero unit is returned; anything under one minute gives "".
        int days = UnitUtils.millisToDays(millis);
        long remaining = millis - UnitUtils.daysToMillis(days);
        int hour = UnitUtils.millisToHours(remaining);
        remaining = remaining - UnitUtils.secondsToMillis(hour);
        int minute = UnitUtils.millisToMinutes(remaining);
        if (days > 0) {
            return days + ResUtils.getString(R.string.day_tian);
        } else if (hour > 0) {
            return hour + ResUtils.getString(R.string.hour);
        } else if (minute > 0) {
            return minute + ResUtils.getString(R.string.minute);
        }
        return "";
    }


    public static String formatDateByMillis(long millis, FormatStyle style) {
        // Reduces the timestamp to a day index so it can be compared with today's index.
        return formatRelativeDate(DateTimeUtils.toDayIndex(millis), style);
    }

    public static String formatRelativeDate(int offset, FormatStyle style) {
        // Today, yesterday and tomorrow are returned as words and skip the year check below.
        String result = formatRelativeDay(offset);
        if (!TextUtils.isEmpty(result)) return result;
        // 与今天同一年, 则显示*月*日
        // 否则显示完整日期
        Calendar calendar = getCalendar();

        // Both the current year and the target year are read from the same Calendar, reset between
        // reads.
        calendar.setTimeInMillis(UnitUtils.daysToMillis(DateTimeUtils.getTodayIndex()));
        int currYear = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(UnitUtils.daysToMillis(offset));
        int year = calendar.get(Calendar.YEAR);
        if (year == currYear) {
            // Same year: month and day only (formatFullYearByOffset yields month-day); other
            // years: the four-digit year date.
            result = formatFullYearByOffset(offset, style);
        } else {
            result = formatShortYearByOffset(offset, style);
        }
        return result;
    }

    public static String formatRelativeDay(int offset) {
        String result;
        long todayDayIndex = DateTimeUtils.getTodayIndex();
        // Only offsets of -1, 0 and +1 from today produce a word; every other day returns null,
        // which formatRelativeDate tests with TextUtils.isEmpty.
        if (offset == todayDayIndex) {
            result = ResUtils.getString(R.string.today);
        } else if (offset == todayDayIndex - 1) {
            result = ResUtils.getString(R.string.yesterday);
        } else if (offset == todayDayIndex + 1) {
            result = ResUtils.getString(R.string.tomorrow);
        } else {
            result = null;
        }
        return result;
    }


    public static Pattern getUrlPattern() {
        // The compiled pattern sits behind a SoftReference, so the garbage collector may drop it
        // under memory pressure; a null from get() triggers recompilation on the next call.
        Pattern pattern = urlPatternCache == null ? null : urlPatternCache.get();
        if (pattern == null) {
            // Matches either scheme-prefixed URLs (http, https, ftp) or hosts starting with three
            // w's, each with an optional port and at most one path character after the slash.
            urlPatternCache = new SoftReference<Pattern>(pattern = Pattern.compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&+?:_/=<>])?)|([wW]{3}.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&+?:_/=<>])?)"));
        }
        return pattern;
    }

    private static SoftReference<Pattern> urlPatternCache;

    public static String md5(String string) {
        // Null or empty input is returned unchanged, as is any input whose hashing throws.
        if (!TextUtils.isEmpty(string)) {
            try {
                byte[] bytes;
                bytes = string.getBytes(getCharsetName());
                MessageDigest instance = MessageDigest.getInstance("MD5");
                byte[] digest = instance.digest(bytes);
                // Signum 1 makes the digest read as positive; toString(16) omits leading zeros, so
                // the hex string can be shorter than 32 characters.
                string = new BigInteger(1, digest).toString(16);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return string;
    }

    @NonNull
    private static String getCharsetName() {
        return "UTF-8";
    }


    public static String formatDateRange(ZXDate startDate, ZXDate endDate, boolean isAllDay) {
        String result;
        if (isAllDay) {
            // An all-day end is exclusive, so one day is removed first; an event on 27 October
            // ending 28 October gives "10月27日 全天".
            ZXDate endDateExclusive = endDate.addDays(-1); // endDate 是 Exclusive 的
            if (startDate.isSameDay(endDateExclusive)) {
                result = startDate.format("MM月dd日 全天");
            } else {
                result = String.format("%s-%s", startDate.format("MM月dd日"), endDateExclusive.format("MM月dd日"));
            }
        } else {
            // Timed ranges show only the start date and time; the end is not used.
            result = startDate.format("MM月dd日 HH:mm");
        }
        return result;
    }

    public static String formatInstanceRange(CalendarInstance instance) {
        return formatDateRange(instance.getStartDate(), instance.getEndDate(), instance.allDay);
    }

    public static String formatInstanceDetail(CalendarInstance instance) {
        return formatDateRangeDetail(instance.getStartDate(), instance.getEndDate(), instance.allDay);
    }

    public static String formatDateRangeDetail(ZXDate startDate, ZXDate endDate, boolean isAllDay) {
        StringBuilder sb = new StringBuilder();
        ZXDate nowDate = new ZXDate();
        // Year prefixes: the start gets one only if its year differs from now, the end only if its
        // year differs from the start; otherwise these are "".
        String startDateDifferingDate = formatDifferingDate(startDate, nowDate);
        String endDateDifferingDate = formatDifferingDate(endDate, startDate);
        if (isAllDay) {

            // All-day dates are passed through DateTimeUtils.toUtcSeconds before comparing days,
            // and the exclusive end is pulled back one day.
            ZXDate fixedStartDate =
                    new ZXDate(DateTimeUtils.toUtcSeconds(startDate.getTimeInSeconds()));
            ZXDate fixedEndDate =
                    new ZXDate(DateTimeUtils.toUtcSeconds(endDate.getTimeInSeconds())).addDays(-1);
            // A single all-day day prints once; otherwise start and end are joined by " - ".
            if (fixedStartDate.isSameDay(fixedEndDate)) {
                sb.append(startDateDifferingDate);
                sb.append(formatChineseDateWithWeekday(fixedStartDate));
            } else {
                sb.append(startDateDifferingDate);
                sb.append(formatChineseDateWithWeekday(fixedStartDate));
                sb.append(" - ");
                sb.append(endDateDifferingDate);
                sb.append(formatChineseDateWithWeekday(fixedEndDate));
            }

        } else {
            sb.append(startDateDifferingDate);
            sb.append(formatChineseDateWithWeekday(startDate));
            sb.append(" ");
            sb.append(formatTimeOf(startDate));
            sb.append(" - ");
            // The end date is repeated only when it falls on a different day; a same-day event
            // ends with just the end time.
            if (!startDate.isSameDay(endDate)) {
                sb.append(endDateDifferingDate);
                sb.append(formatChineseDateWithWeekday(endDate));
                sb.append(" ");
            }
            sb.append(formatTimeOf(endDate));
        }
        return sb.toString();
    }

    /**
     * 格式化日程时间范围，紧凑类型，不含有人类化口语化时间，比如明天，刚才等
     */
    public static String formatInstanceCompact(CalendarInstance instance) {
        return formatDateRangeCompact(instance.getStartDate(), instance.getEndDate(), instance.allDay);
    }

    public static String formatDateRangeCompact(ZXDate startDate, ZXDate endDate, boolean isAllDay) {
        StringBuilder sb = new StringBuilder();
        if (isAllDay) {
            ZXDate fixedStartDate =
                    new ZXDate(DateTimeUtils.toUtcSeconds(startDate.getTimeInSeconds()));
            ZXDate fixedEndDate =
                    new ZXDate(DateTimeUtils.toUtcSeconds(endDate.getTimeInSeconds())).addDays(-1);

            // Keeps the pulled-back end from falling before the start, so a zero-length all-day
            // range prints as one day.
            if (fixedEndDate.getTimeInSeconds() < fixedStartDate.getTimeInSeconds()) {
                // 处理endDate < startDate的情况
                fixedEndDate.setTimeInSeconds(fixedStartDate.getTimeInSeconds());
            }

            if (fixedStartDate.isSameDay(fixedEndDate)) {
                // All-day dates use four-digit years with slashes, e.g. "2016/10/27 周四".
                sb.append(formatDateOfWithLength(fixedStartDate, FormatStyle.BACKSLASH, Length.LONG));
                sb.append(" ");
                sb.append(formatDateWeekday(fixedStartDate));
            } else {
                sb.append(formatDateOfWithLength(fixedStartDate, FormatStyle.BACKSLASH, Length.LONG));
                sb.append(" ");
                sb.append(formatDateWeekday(fixedStartDate));
                sb.append(" - ");
                sb.append(formatDateOfWithLength(fixedEndDate, FormatStyle.BACKSLASH, Length.LONG));
                sb.append(" ");
                sb.append(formatDateWeekday(fixedEndDate));
            }

        } else {
            // Timed ranges use two-digit years; the weekday is added only when start and end fall
            // on the same day.
            sb.append(formatDateOfWithLength(startDate, FormatStyle.BACKSLASH, Length.SHORT));
            sb.append(" ");
            if (startDate.isSameDay(endDate)) {
                sb.append(formatDateWeekday(startDate));
                sb.append(" ");
            }
            sb.append(formatTimeOf(startDate));
            sb.append(" - ");
            // For a multi-day timed range the end date precedes the end time, e.g. "16/10/27 09:00
            // - 16/10/28 18:00".
            if (!startDate.isSameDay(endDate)) {
                sb.append(formatDateOfWithLength(endDate, FormatStyle.BACKSLASH, Length.SHORT));
                sb.append(" ");
            }
            sb.append(formatTimeOf(endDate));
        }
        return sb.toString();
    }

    /**
     * 格式化差异日期, 年份不同时才输出年份
     */
    public static String formatDifferingDate(ZXDate date, ZXDate compare) {
        return formatDifferingDateWithStyle(date, compare, FormatStyle.CHINESE, Length.LONG);
    }

    public static String formatDifferingDateWithStyle(ZXDate date, ZXDate compare, FormatStyle style, Length length) {
        String result;
        // Emits a year only when the years differ, e.g. 2015 against 2016 in CHINESE LONG gives
        // "2015年"; equal years give "".
        if (date.getYear() != compare.getYear()) {
            switch (length) {
                case SHORT:
                    result = formatShortYear(date, style);
                    break;
                default:
                    result = formatFullYear(date, style);
            }
        } else {
            result = "";
        }
        return result;

    }

    /**
     * 输出月日 + 时间, 跟今年不同时才带上年份
     */
    public static String formatDateRelativeToToday(ZXDate date) {
        // Compares with the current date, so the year appears only for dates outside this year.
        return formatDateRangeWithWeekday(date, new ZXDate());
    }

    public static String formatDateRangeWithWeekday(ZXDate startDate, ZXDate endDate) {
        return formatDateRangeChinese(startDate, endDate) + " " + formatTimeOf(startDate);
    }

    @NonNull
    public static String formatDateRangeChinese(ZXDate startDate, ZXDate endDate) {
        // Year prefix (only when years differ) followed by month and day, e.g. "2015年10月27日" or
        // "10月27日".
        return formatDifferingDate(startDate, endDate) + formatMonthDayOf(startDate, FormatStyle.CHINESE);
    }


    public static String formatDifferingDateWithWeekday(ZXDate date, ZXDate compareDate) {
        String diffDate = formatDifferingDate(date, compareDate);
        StringBuilder sb = new StringBuilder();
        // The space separator is added only when a year prefix exists.
        if (!TextUtils.isEmpty(diffDate)) {
            sb.append(diffDate).append(" ");
        }
        sb.append(formatChineseDateWithWeekday(date));
        return sb.toString();
    }


    /**
     * Index offset-1 picks the word for +1 and +2 days.
     */
    private static final int[] FUTURE_DAY_RES = {R.string.tomorrow, R.string
            .the_day_after_tommorrow};
    /**
     * Index -offset-1 picks the word for -1 and -2 days.
     */
    private static final int[] PAST_DAY_RES = {R.string.yesterday, R.string
            .the_day_before_yesterday};



    public static String formatDayOffsetOrToday(int offset) {
        String result = formatDayOffset(offset);
        // Offset 0 gives an empty string from formatDayOffset, which is replaced here by "今天".
        return TextUtils.isEmpty(result) ?  "今天" : result;
    }

    /**
     * 将offset表示的时间差, 按照类似友好时钟的方式输出
     * <p/>
     * 对于1-2的正差, 显示明天和后天, 更远的显示"*天后"
     * 对于1-2的负差, 显示昨天和前天, 更远的显示"*天前"
     */
    public static String formatDayOffset(int offset) {
        // Offset 0 returns ""; 1 and 2 use the word table; 3 gives "3" plus the days_after string;
        // -1 and -2 use the past table; -5 gives "5" plus days_before.
        return offset == 0 ? "" : (offset > 0 ? (offset <= 2 ? ResUtils.getString(FUTURE_DAY_RES[offset - 1]) : (offset + ResUtils.getString(R.string.days_after))) : (offset >= -2 ? (ResUtils.getString(PAST_DAY_RES[-1 * offset - 1])) : (-1 * offset + ResUtils.getString(R.string.days_before))));
    }


    /**
     * The prefix length is phone.length() minus the length after index 3, i.e. the first three
     * characters; characters 3 to 6 become "****". Returns null when isPhoneNumber rejects the
     * input.
     */
    public static String maskPhone(@NonNull String phone) {
        // 将第4到第7位替换为****
        return LibStringUtils.isPhoneNumber(phone) ? phone.substring(0, phone.length() - phone.substring(3).length())
                + "****" + phone.substring(7) : null;
    }


    public static boolean isWebUrl(String cover) {
        // Strings starting with "/" are rejected before the pattern test; find() accepts a match
        // anywhere in the rest.
        return !TextUtils.isEmpty(cover) && !cover.startsWith("/") && Patterns.WEB_URL.matcher(cover).find();
    }

    /**
     * 将以分为单位的金额格式化为元单位
     */
    public static String formatYuan(int cents) {

        // Splits into yuan and the two fractional digits, e.g. 1234 gives "12.34", 1230 gives
        // "12.3", 1205 gives "12.05" and 1200 gives "12".
        int yuan = cents / 100;
        int remaining = cents % 100;
        StringBuilder sb = new StringBuilder();
        sb.append(yuan);
        if (remaining != 0) {
            sb.append(".");
            int jiao = remaining / 10;
            sb.append(jiao);
            int fen = remaining % 10;
            // A trailing zero fen is dropped, but a zero jiao is kept when fen is non-zero.
            if (fen != 0) {
                sb.append(fen);
            }
        }
        return sb.toString();
    }


    public static String formatYuanWithSymbol(int cents) {
        return CURRENCY_SYMBOL + formatYuan(cents);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * 把不能出现在文件名中的字符（路径分隔符、冒号、问号等）换成下划线，用作本地文件名。
     */
    public static String sanitize(String s) {
        // Replaces backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
        // pipe and any whitespace with "_"; null becomes "".
        return s == null ? "" : s.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    public static String truncate(String s) {
        return truncateToLength(s, DEFAULT_LENGTH);
    }

    /**
     * 将字符串截断成一定长度, 如果大于这个长度则用省略号代替多余的字符
     *
     * @param maxLength 截断后最大长度
     * @return 返回截断后最终的字符串
     */
    public static String truncateToLength(String str, int maxLength) {
        // Uses the one-character ELLIPSIS as the suffix.
        return truncateWithSuffix(str, maxLength, ELLIPSIS);
    }

    /**
     * 截取字符串指定长度, 超出部分用省略号或者自定义的后置符号代替
     */
    public static String truncateWithSuffix(String str, int maxLength, String suffix) {
        // Null or empty input is returned as given, and a non-positive limit gives "".
        if (TextUtils.isEmpty(str)) return str;
        if (maxLength <= 0) return "";

        // Strings with no more chars than maxLength are never cut; longer ones may still be kept
        // whole if their widths sum to at most maxLength.
        if (str.length() > maxLength) {

            // index is the last kept char and currLength the width used so far; each step advances
            // by one char, or two for a surrogate-pair emoji.
            int index = -1; // 已保留的最后一个char的位置
            float currLength = 0;
            while (true) {
                int charLengthAdvance = 1; // 当前字符占用的char个数, 两个char的emoji为2
                float baseWidth = 1.0F; // 常用字符的长度为1
                int next = index + 1;
                if (next >= str.length()) {
                    break;
                }
                // Only width 2 (a surrogate-pair emoji or a keycap sequence) advances two chars;
                // single-char symbols that return 1 keep the normal width.
                if (getEmojiWidth(str, next) == 2) {
                    charLengthAdvance = 2;
                } else if (isDigitOrLowerLatin(str, next)) {
                    // Digits and lowercase Latin letters count as half width, so more of them fit.
                    baseWidth = 1 - 0.5F; // 英文/數字會縮小以容納更多文本
                }
                // 保证emoji不会被拦腰截断
                if (index + charLengthAdvance >= str.length() || currLength + baseWidth > maxLength + 0.01F) {
                    break;
                }
                index += charLengthAdvance;
                currLength += baseWidth;
            }
            // If chars remain after the last kept one, the string is cut after it and the suffix
            // appended, e.g. "abcd…"; if all chars fit by width, it is returned unchanged.
            if (index + 1 < str.length()) {
                index++;
                str = str.substring(0, index) + suffix;
            }
        }
        return str;
    }

    private static boolean isLatinPair(String str, int index) {
        // True only when both the char at index and the one after it are Latin.
        return index + 1 < str.length() && isLatinChar(str.charAt(index)) && isLatinChar(str.charAt(index + 1));
    }

    private static boolean isDigitOrLowerLatin(String str, int index) {
        // Any Unicode digit counts, but letters must be lowercase and in a Latin block.
        return index < str.length() &&
                (Character.isDigit(str.charAt(index)) || (Character.isLowerCase(str.charAt(index)) && isLatinChar(str.charAt(index))));
    }

    private static boolean isLatinChar(char ch) {
        final Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        // Covers Basic Latin, Latin-1 Supplement, Latin Extended-A, -B and Extended Additional.
        return block == Character.UnicodeBlock.BASIC_LATIN
                || block == Character.UnicodeBlock.LATIN_1_SUPPLEMENT
                || block == Character.UnicodeBlock.LATIN_EXTENDED_A
                || block == Character.UnicodeBlock.LATIN_EXTENDED_B
                || block == Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL;
    }

    public static boolean isEmojiAt(String str, int index) {
        // Width 1 or 2 counts as an emoji; the not-an-emoji result is -1.
        return getEmojiWidth(str, index) > 0;
    }

    public static int getEmojiWidth(String str, int index) {
        char ch = str.charAt(index);
        if (0xD800 <= ch && ch <= 0xDBFF) { // surrogate-pair
            // Character Ranges: 1D000-1F77F
            if (index + 1 < str.length()) {
                // Combines the high and low surrogate into a code point, e.g. 0xD83D followed by
                // 0xDE00 gives 0x1F600, which lies in range and returns 2.
                int uc = ((ch - 0xD800) * 0x400) + (((int) str.charAt(index + 1)) - 0xDC00) + 0x10000;
                if (0x1D000 <= uc && uc <= 0x1F77F) return 2;
            }
        } else if (0x2100 <= ch && ch <= 0x27FF) {
            // Misc symbols and Dingbats:
            return 1;
        } else if (0x2B05 <= ch && ch <= 0x2B07) {
            // arrows
            return 1;
        } else if (0x2934 <= ch && ch <= 0x2935) {
            // supplemental arrows
            return 1;
        } else if (0x3297 <= ch && ch <= 0x3299) {
            // enclosed CJK ideographs
            return 1;
        } else if (ch == 0xA9 || ch == 0xAE || ch == 0x303D || ch == 0x3030
                || ch == 0x2B55 || ch == 0x2B1C || ch == 0x2B1B
                || ch == 0x2B50) {
            // other single symbols
            return 1;
        } else if (index + 1 < str.length() && ((int) str.charAt(index + 1)) == 0x20E3) {
            // Combining Enclosing Keycap: 0+20E3
            return 2;
        }
        // Also reached for a high surrogate at the string end or one whose code point falls
        // outside the range.
        return -1; // not a emoji
    }

    public static CharSequence ellipsizeText(String text, TextPaint textPaint, float maxWidth) {
        // Shortens by pixel width measured with the given paint, replacing the end with an
        // ellipsis; null or empty text gives "".
        return TextUtils.isEmpty(text) ? "" : TextUtils.ellipsize(text, textPaint, maxWidth, TextUtils.TruncateAt.END);
    }


    public static boolean isBlank(String s) {
        // True for null, empty or whitespace-only strings.
        return null == s || TextUtils.isEmpty(s.trim());
    }


    public static StringBuilder formatRelativeDateRange(ZXDate startDate,
                                                        ZXDate endDate, boolean isAllDay) {
        ZXDate nowDate = new ZXDate();
        if (isAllDay) {
            // All-day end dates are exclusive, so the last day is one before.
            endDate = endDate.addDays(-1);
        }
        boolean isSameDay = startDate.daysSince(endDate) == 0;
        StringBuilder startDateBuilder = new StringBuilder();
        // The start's offset from now feeds the today/tomorrow/N-days wording.
        int dayIndexOffset = nowDate.daysSince(startDate);
        if (isSameDay) {
            // On a single day, today yields an empty prefix; across days the start always gets a
            // word, including "今天".
            startDateBuilder.append(formatDayOffset(dayIndexOffset));
        } else {
            startDateBuilder.append(formatDayOffsetOrToday(dayIndexOffset));
        }

        // Times are shown only for timed events, separated from any day word by a space.
        if (!isAllDay) {
            if (!TextUtils.isEmpty(startDateBuilder)) {
                startDateBuilder.append(" ");
            }
            startDateBuilder.append(formatTimeOf(startDate));
        }

        StringBuilder endDateBuilder = new StringBuilder();
        // The end gets a day word only when it is on a different day from the start.
        if (!isSameDay) {
            endDateBuilder.append(formatDayOffsetOrToday(nowDate.daysSince(endDate)));
        }
        if (!isAllDay) {
            if (!TextUtils.isEmpty(endDateBuilder)) {
                endDateBuilder.append(" ");
            }
            endDateBuilder.append(formatTimeOf(endDate));
        }

        // 防止结果中前后都是空的情况
        if (TextUtils.isEmpty(startDateBuilder)) {
            startDateBuilder.append("今天");
        }

        // 结束部分非空时才拼接
        if (!TextUtils.isEmpty(endDateBuilder)) {
            startDateBuilder.append(" - ");
            startDateBuilder.append(endDateBuilder);
        }
        return startDateBuilder;
    }

    public static String formatDateRangeForZone(ZXDate startDate, ZXDate endDate, String timezoneString) {
        ZXDate now = new ZXDate();
        // When the zone equals Timezone.defaultId, the end is pulled back one day and no times are
        // printed; any other zone prints times.
        boolean isDefaultTimezone = Timezone.defaultId.equals(timezoneString);
        if (isDefaultTimezone) {
            endDate = endDate.addDays(-1);
        }
        boolean isSameDay = startDate.daysSince(endDate) == 0;
        StringBuilder startDateBuilder = new StringBuilder();
        // The start shows the year only when it differs from now; the end only when it differs
        // from the start.
        if (startDate.getYear() == now.getYear()) {
            startDateBuilder.append(formatMonthDayOf(startDate, FormatStyle.CHINESE));
        } else {
            startDateBuilder.append(formatFullDateOf(startDate, FormatStyle.CHINESE));
        }
        if (!isDefaultTimezone) {
            startDateBuilder.append(formatTimeOf(startDate));
        }

        StringBuilder endDateBuilder = new StringBuilder();
        // On the same day with the default zone the end part stays empty, so only the start date
        // is returned.
        if (!isSameDay) {
            if (startDate.getYear() == endDate.getYear()) {
                endDateBuilder.append(formatMonthDayOf(endDate, FormatStyle.CHINESE));
            } else {
                endDateBuilder.append(formatFullDateOf(endDate, FormatStyle.CHINESE));
            }
        }
        if (!isDefaultTimezone) {
            endDateBuilder.append(formatTimeOf(endDate));
        }

        // 结束部分非空时才拼接
        if (!TextUtils.isEmpty(endDateBuilder)) {
            startDateBuilder.append(" - ");
            startDateBuilder.append(endDateBuilder);
        }
        return startDateBuilder.toString();
    }

    /**
     * The single horizontal-ellipsis character, used as the default truncation suffix.
     */
    public static final String ELLIPSIS = new String(new char[]{0x2026});

    /**
     * Sorted powers of 1000 mapped to unit letters; formatFileSize takes the largest key not above
     * the value.
     */
    private static final NavigableMap<Long, String> UNIT_SUFFIXES;

    static {
        UNIT_SUFFIXES = new TreeMap<>();
        UNIT_SUFFIXES.put(1L, "B");
        UNIT_SUFFIXES.put(1000L, "K");
        UNIT_SUFFIXES.put(1000000L, "M");
        UNIT_SUFFIXES.put(1000000000L, "G");
        UNIT_SUFFIXES.put(1000000000000L, "T");
        UNIT_SUFFIXES.put(1000000000000000L, "P");
        UNIT_SUFFIXES.put(1000000000000000000L, "E");
    }

    public static String withThumbnailSuffix(String url) {
        // Appends the suffix only for web URLs containing IMAGE_HOST_MARK that do not already end
        // with it, so repeated calls add it once; other input, including null, is returned
        // unchanged.
        if (isWebUrl(url) && url.contains(IMAGE_HOST_MARK) && !url.endsWith(THUMBNAIL_SUFFIX)) {
            return url + THUMBNAIL_SUFFIX;
        }
        return url;
    }

    public static String withBannerSuffix(String url) {
        if (isWebUrl(url) && url.contains(IMAGE_HOST_MARK) && !url.endsWith(BANNER_SUFFIX)) {
            return url + BANNER_SUFFIX;
        }
        return url;
    }

    public static String withListSuffix(String url) {
        if (isWebUrl(url) && url.contains(IMAGE_HOST_MARK) && !url.endsWith(LIST_SUFFIX)) {
            return url + LIST_SUFFIX;
        }
        return url;
    }

    public static String withCropSuffix(String url) {
        if (isWebUrl(url) && url.contains(IMAGE_HOST_MARK) && !url.endsWith(CROP_SUFFIX)) {
            return url + CROP_SUFFIX;
        }
        return url;
    }


    public static String urlEncode(String string) {
        String encoded = "";
        try {
            // On an encoding failure the exception is logged and "" is returned.
            encoded = URLEncoder.encode(string, "utf-8");
        } catch (UnsupportedEncodingException ee) {
            CrashUtils.logException(ee);
        }
        return encoded;
    }

    /**
     * 比较两个字符串是否相等
     */
    public static boolean equalsSafely(String a, String b) {
        // Delegates the comparison to LibStringUtils.isEqual.
        return LibStringUtils.isEqual(a,b);
    }


    //判断包含
    public static boolean containsIgnoreCase(String originStr, String str) {
        // An empty source returns false even when the search string is also empty; otherwise an
        // empty search string returns true.
        if(TextUtils.isEmpty(originStr)){
            return false;
        }
        if(TextUtils.isEmpty(str)){
            return  true;
        }
        // Both sides are lowercased with the default locale before the substring test.
        String lowerOriginStr = originStr.toLowerCase();
        String lowerSubStr  = str.toLowerCase();
        return lowerOriginStr.contains(lowerSubStr);
    }

    public static String formatFileSize(long value) {
        // Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatFileSize(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + formatFileSize(-value);
        // After the sign is handled, only zero reaches this line and prints as "0".
        if (value < 1) return Long.toString(value); //deal with zero and simple numbers

        Map.Entry<Long, String> e = UNIT_SUFFIXES.floorEntry(value);

        AppDebugLog.logFileFeed((Object) ("formatFileSize() called with: " + "value = [" + value + "]" + ", e = [" + e + "]"));
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // quotient is the value in tenths of the unit; for bytes the divisor 1 is below 10, so the
        // value is multiplied by 10 instead. E.g. 5821 gives 58, 10500 gives 105 and 5 gives 50.
        long quotient = divideBy < 10 ? 10 * value : value / (divideBy / 10);

        // One decimal is shown only below 10 units with a non-zero tenth: 58 gives "5.8K", 50
        // gives "5B" and 105 gives "10K".
        String result = ((quotient < 100) && (quotient / 10.0 != quotient / 10)) //true if there is a non-zero decimal digit, false otherwise
                ? quotient / 10.0 + suffix
                : quotient / 10 + suffix;
        return result;
    }

    public static void runFormatFileSizeTest() {
        // The two arrays are paired by index; each mismatch throws an AssertionError after
        // printing the pair.
        final long[] SIZES = new long[]{0, 5, 999, 1000, -5821, 10500, -101800, 2000000, -7800000, 92150000, 123200000, 9999999, 999999999999999999L, 1230000000000000L, Long.MIN_VALUE, Long.MAX_VALUE};
        final String[] HUMAN_SIZES = new String[]{"0", "5B", "999B", "1K", "-5.8K", "10K", "-101K", "2M", "-7.8M", "92M", "123M", "9.9M", "999P", "1.2P", "-9.2E", "9.2E"};

        for (int i = 0; i < SIZES.length; i++) {
            final long size = SIZES[i];
            String humanReadable = formatFileSize(size);
            System.out.println(size + " => " + humanReadable);
            if (!humanReadable.equals(HUMAN_SIZES[i])) {
                throw new AssertionError("Expected: " + HUMAN_SIZES[i] + " but found: " + humanReadable);
            }
        }
    }

    public static String randomToken() {
        // Five random alphanumeric characters followed by the current Unix time in seconds.
        return RandomStringUtils.randomAlphanumeric(5) + System.currentTimeMillis() / 1000;
    }

    /**
     * @see #formatHexPadded(int, int)
     */
    public static String formatHexColor(int value, int digits) {
        return formatHexPadded(value, digits);
    }

    /**
     * 创建指定位数的16进制字符串, 不足位数时补0, 超出位数时只保留低位
     *
     * @param byteLength 16进制的位数
     */
    public static String formatHexFilled(int value, int byteLength) {
        // byteLength is a count of hex digits; e.g. 2 builds the mask 0xFF, so value 0x1234 gives
        // "#34".
        String format = "#%0" + byteLength + "X";
        // 每个16进制位占4bit, 按位数构建 bitmask
        int bitMask = 0x0;
        while (byteLength-- > 0) {
            bitMask += 0xF << byteLength * 4;
        }
        return String.format(Locale.US, format, bitMask & value);
    }

    /**
     * 创建指定位数的16进制字符串, 不足位数时补0, 超出位数时只保留低位
     *
     * @param byteLength 16进制的位数, 最多为8
     */
    public static String formatHexMasked(int value, int byteLength) {
        // An int holds at most eight hex digits.
        if (byteLength > 8) throw new IllegalArgumentException("You may need long instead of int.");
        String format = "#%0" + byteLength + "X";
        // int 最多容纳8个16进制位
        final int totalByteLength = 8;
        // 每个16进制位占4bit, 获取 bitmask
        int bitMask = byteLength == totalByteLength ? 0xffffffff : (1 << byteLength * 4) - 1;
        return String.format(Locale.US, format, bitMask & value);
    }

    /**
     * 创建指定位数的16进制字符串, 不足位数时补0, 超出位数时只保留低位
     *
     * @param byteLength 16进制的位数, 最多为8
     */
    public static String formatHexPadded(int value, int byteLength) {
        if (byteLength > 8) throw new IllegalArgumentException("You may need long instead of int.");
        StringBuilder sb = new StringBuilder("#");
        // toHexString of a negative int gives all eight digits of its two's-complement form.
        final String hexPadded = Integer.toHexString(value).toUpperCase();
        final int delta = hexPadded.length() - byteLength;
        // E.g. 0x12345678 with 6 digits drops two leading digits, giving "#345678"; 0xFF with 4
        // digits pads to "#00FF".
        if (delta > 0) {
            // 截掉高位, 保留低位
            sb.append(hexPadded, delta, hexPadded.length());
        } else {
            // 補 padding
            for (int i = delta; i < 0; i++) sb.append('0');
            sb.append(hexPadded);
        }
        return sb.toString();
    }

    /**
     * 时间格式的模式
     * DOT : 用点(.)分隔 (2016.10.27)
     * BACKSLASH:用斜线(/)分隔(2016/10/27)
     * CHINESE: 中文(2016年10月27日)
     */
    public enum FormatStyle {
        /**
         * The default branch in each style switch, so it also covers any unmatched style.
         */
        DOT,
        BACKSLASH,
        CHINESE
    }

    public enum Length {
        /**
         * SHORT selects a two-digit year in the date formatters; LONG or any other value selects
         * the full year.
         */
        SHORT,
        LONG
    }
}
