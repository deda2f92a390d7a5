package com.velrizo.utils;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * Chinese lunar calendar for ZXDate: lunar year / month (negative for a leap month) / day of a
 * date, the names of lunar months and days, solar, lunar and week festivals and the statutory
 * public holidays. The lunar arithmetic comes from the platform's ChineseCalendar.
 */
final class LunarCalendar {
    private static final String[] MONTH_NAMES = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private LunarCalendar() {
    }

    private static ChineseCalendar chinese(Calendar c) {
        ChineseCalendar cc = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone(c.getTimeZone().getID()));
        cc.clear();
        // the lunar date of the calendar day shown, whatever the time of day
        java.util.GregorianCalendar day = new java.util.GregorianCalendar(c.getTimeZone());
        day.clear();
        day.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
        cc.setTimeInMillis(day.getTimeInMillis());
        return cc;
    }

    /** Lunar year (the Gregorian year in which it begins), month 1..12 (negative when leap), day. */
    static int get(Calendar c, int field) {
        ChineseCalendar cc = chinese(c);
        switch (field) {
            case ZXDate.LUNAR_YEAR_FIELD:
                return cc.get(ChineseCalendar.EXTENDED_YEAR) - 2637;
            case ZXDate.LUNAR_MONTH_FIELD:
                int month = cc.get(ChineseCalendar.MONTH) + 1;
                return cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? -month : month;
            default:
                return cc.get(ChineseCalendar.DAY_OF_MONTH);
        }
    }

    /** Moves c to the given lunar date (negative month = leap month), keeping the time of day. */
    static void set(Calendar c, int lunarYear, int lunarMonth, int lunarDay) {
        ChineseCalendar cc = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone(c.getTimeZone().getID()));
        cc.clear();
        cc.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + 2637);
        cc.set(ChineseCalendar.MONTH, Math.abs(lunarMonth) - 1);
        cc.set(ChineseCalendar.IS_LEAP_MONTH, lunarMonth < 0 ? 1 : 0);
        cc.set(ChineseCalendar.DAY_OF_MONTH, lunarDay);
        moveDate(c, cc.getTimeInMillis());
    }

    static void add(Calendar c, int field, int amount) {
        ChineseCalendar cc = chinese(c);
        cc.add(field == ZXDate.LUNAR_YEAR_FIELD ? ChineseCalendar.EXTENDED_YEAR
                : field == ZXDate.LUNAR_MONTH_FIELD ? ChineseCalendar.MONTH : ChineseCalendar.DAY_OF_MONTH, amount);
        moveDate(c, cc.getTimeInMillis());
    }

    private static void moveDate(Calendar c, long millis) {
        Calendar day = Calendar.getInstance(c.getTimeZone());
        day.setTimeInMillis(millis);
        c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        c.getTimeInMillis();
    }

    static String monthName(int month) {
        return month >= 1 && month <= 12 ? MONTH_NAMES[month - 1] : "";
    }

    static String dayName(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return day >= 1 && day <= 30 ? DAY_TENS[day / 10] + DIGITS[day % 10] : "";
    }

    /** Day of the Qingming solar term in April (21st century rule). */
    private static int qingmingDay(int year) {
        int y = year % 100;
        return (int) (y * 0.2422 + 4.81) - y / 4;
    }

    static String solarFestival(Calendar c) {
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        switch (m * 100 + d) {
            case 101: return "元旦";
            case 214: return "情人节";
            case 308: return "妇女节";
            case 312: return "植树节";
            case 401: return "愚人节";
            case 501: return "劳动节";
            case 504: return "青年节";
            case 601: return "儿童节";
            case 701: return "建党节";
            case 801: return "建军节";
            case 910: return "教师节";
            case 1001: return "国庆节";
            case 1224: return "平安夜";
            case 1225: return "圣诞节";
            default:
                return m == 4 && d == qingmingDay(c.get(Calendar.YEAR)) ? "清明节" : "";
        }
    }

    static String lunarFestival(Calendar c) {
        ChineseCalendar cc = chinese(c);
        if (cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
            return "";
        }
        int m = cc.get(ChineseCalendar.MONTH) + 1;
        int d = cc.get(ChineseCalendar.DAY_OF_MONTH);
        if (m == 12 && d == cc.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)) {
            return "除夕";
        }
        switch (m * 100 + d) {
            case 101: return "春节";
            case 115: return "元宵节";
            case 202: return "龙抬头";
            case 505: return "端午节";
            case 707: return "七夕";
            case 715: return "中元节";
            case 815: return "中秋节";
            case 909: return "重阳节";
            case 1208: return "腊八节";
            case 1223: return "小年";
            default: return "";
        }
    }

    static String weekFestival(Calendar c) {
        int m = c.get(Calendar.MONTH) + 1;
        int dow = c.get(Calendar.DAY_OF_WEEK);
        int nth = (c.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1;
        if (m == 5 && dow == Calendar.SUNDAY && nth == 2) {
            return "母亲节";
        }
        if (m == 6 && dow == Calendar.SUNDAY && nth == 3) {
            return "父亲节";
        }
        if (m == 11 && dow == Calendar.THURSDAY && nth == 4) {
            return "感恩节";
        }
        return "";
    }

    /**
     * Statutory public holidays: New Year's Day, Spring Festival (eve to the sixth day), Qingming,
     * Labour Day (1-5 May), Dragon Boat, Mid-Autumn and National Day (1-7 October).
     */
    static boolean isHoliday(Calendar c) {
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        if ((m == 1 && d == 1) || (m == 5 && d <= 5) || (m == 10 && d <= 7)
                || (m == 4 && d == qingmingDay(c.get(Calendar.YEAR)))) {
            return true;
        }
        ChineseCalendar cc = chinese(c);
        if (cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
            return false;
        }
        int lm = cc.get(ChineseCalendar.MONTH) + 1;
        int ld = cc.get(ChineseCalendar.DAY_OF_MONTH);
        return (lm == 1 && ld <= 6) || (lm == 12 && ld == cc.getActualMaximum(ChineseCalendar.DAY_OF_MONTH))
                || (lm == 5 && ld == 5) || (lm == 8 && ld == 15);
    }

    /**
     * A weekend day worked in exchange for a holiday: the Saturday or Sunday right before or after
     * a run of holidays of three days or more.
     */
    static boolean isAdjustedWorkday(Calendar c) {
        int dow = c.get(Calendar.DAY_OF_WEEK);
        if ((dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) || isHoliday(c)) {
            return false;
        }
        for (int dir = -1; dir <= 1; dir += 2) {
            Calendar next = (Calendar) c.clone();
            int run = 0;
            next.add(Calendar.DAY_OF_MONTH, dir);
            while (isHoliday(next) && run < 10) {
                run++;
                next.add(Calendar.DAY_OF_MONTH, dir);
            }
            if (run >= 5) {
                return true;
            }
        }
        return false;
    }
}
