/*
 * Turns an RRULE string into fields with parse, writes them back with toString, and expands them
 * into occurrence starts with expand. expand steps through periods from the start: days, weeks,
 * months or years times the interval. For each period it asks candidates for the starts inside it,
 * and it stops at UNTIL, COUNT or the range end. candidates relies on addMonth and hasDay for
 * BYMONTHDAY, BYDAY and ordinal weekdays. getDescription and getDisplayText pass the rule to
 * RepeatMode for text.
 */
package com.velrizo.calendar.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * An RFC 2445 RRULE ("FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,WE;UNTIL=20261231T000000Z") as fields, and
 * the expansion of a rule into occurrence start times. freq uses 4..7 for daily, weekly, monthly
 * and yearly; BYDAY days are the flags SU = 0x10000 .. SA = 0x400000.
 */
public class EventRecurrence {
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    /**
     * Each flag is SU shifted left by the day's index in DAY_NAMES; dayFlag builds flags this way
     * and day2TimeDay reads them back.
     */
    public static final int SU = 0x010000;
    public static final int MO = 0x020000;
    public static final int TU = 0x040000;
    public static final int WE = 0x080000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    /**
     * Indexed by freq value, so indexes 4 to 7 line up with DAILY to YEARLY. Index 0 is empty, so
     * a freq of 0 matches no name.
     */
    private static final String[] FREQ_NAMES = {"", "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};

    /**
     * Stays 0 until parse finds a known FREQ name, and parse returns null if it is still 0.
     */
    public int freq;
    public int interval;
    public String until;
    /**
     * 0 means no COUNT: expand applies no count limit and toString writes no COUNT part.
     */
    public int count;
    /**
     * Defaults to Monday; toString writes WKST only when the value is neither MO nor 0.
     */
    public int wkst = MO;
    public int[] byday;
    /**
     * Holds the ordinal of the BYDAY entry at the same index, or 0 when there is none: "-1FR"
     * gives -1 with FR, and "2MO" gives 2 with MO.
     */
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;

    /** Parses a rule; null for an empty or unreadable one. */
    public static EventRecurrence parse(String rrule) {
        if (TextUtils.isEmpty(rrule)) {
            return null;
        }
        EventRecurrence r = new EventRecurrence();
        r.interval = 1; // RFC 5545 default; toString() leaves INTERVAL=1 out
        // Strips a leading "RRULE:" so the property form and the bare value both parse.
        String rule = rrule.startsWith("RRULE:") ? rrule.substring(6) : rrule;
        for (String part : rule.split(";")) {
            int eq = part.indexOf('=');
            // Parts with no '=' or with an empty key are skipped rather than rejected.
            if (eq <= 0) {
                continue;
            }
            // Only the key is upper-cased. The value is compared as given, so "FREQ=weekly"
            // matches no name and the whole rule parses to null.
            String key = part.substring(0, eq).trim().toUpperCase();
            String value = part.substring(eq + 1).trim();
            try {
                if (key.equals("FREQ")) {
                    // A name not in the table leaves freq unchanged, and a later FREQ part
                    // overwrites an earlier one.
                    for (int i = 1; i < FREQ_NAMES.length; i++) {
                        if (FREQ_NAMES[i].equals(value)) {
                            r.freq = i;
                        }
                    }
                } else if (key.equals("INTERVAL")) {
                    r.interval = Integer.parseInt(value);
                } else if (key.equals("COUNT")) {
                    r.count = Integer.parseInt(value);
                } else if (key.equals("UNTIL")) {
                    r.until = value;
                } else if (key.equals("WKST")) {
                    r.wkst = dayFlag(value);
                } else if (key.equals("BYDAY")) {
                    // For each entry the last two characters are the day and anything before them
                    // is the ordinal, with the plus sign removed: "+3TU" gives 3. An entry shorter
                    // than two characters or with an unknown day throws, and the catch below turns
                    // that into null.
                    String[] days = value.split(",");
                    r.bydayCount = days.length;
                    r.byday = new int[days.length];
                    r.bydayNum = new int[days.length];
                    for (int i = 0; i < days.length; i++) {
                        String d = days[i].trim();
                        String num = d.substring(0, d.length() - 2);
                        r.bydayNum[i] = num.isEmpty() || num.equals("+") ? 0 : Integer.parseInt(num.replace("+", ""));
                        r.byday[i] = dayFlag(d.substring(d.length() - 2));
                    }
                } else if (key.equals("BYMONTHDAY")) {
                    String[] days = value.split(",");
                    r.bymonthdayCount = days.length;
                    r.bymonthday = new int[days.length];
                    for (int i = 0; i < days.length; i++) {
                        r.bymonthday[i] = Integer.parseInt(days[i].trim());
                    }
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return r.freq == 0 ? null : r;
    }

    public static EventRecurrence fromRrule(String rrule) {
        return parse(rrule);
    }

    private static int dayFlag(String name) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (DAY_NAMES[i].equals(name)) {
                return SU << i;
            }
        }
        // Unknown names throw IllegalArgumentException, which parse catches and turns into a null
        // result.
        throw new IllegalArgumentException(name);
    }

    /** A BYDAY flag as Time.weekDay / Calendar-style 0 (Sunday) .. 6 (Saturday). */
    public static int day2TimeDay(int flag) {
        for (int i = 0; i < 7; i++) {
            if (flag == (SU << i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        // Parts are written in a fixed order whatever the input order was, and default values are
        // left out. For example "FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,WE" comes back as
        // "FREQ=WEEKLY;BYDAY=MO,WE".
        StringBuilder sb = new StringBuilder("FREQ=").append(freq > 0 && freq < FREQ_NAMES.length ? FREQ_NAMES[freq] : "");
        if (interval > 1) {
            sb.append(";INTERVAL=").append(interval);
        }
        if (wkst != MO && wkst != 0) {
            sb.append(";WKST=").append(DAY_NAMES[day2TimeDay(wkst)]);
        }
        if (until != null) {
            sb.append(";UNTIL=").append(until);
        }
        if (count > 0) {
            sb.append(";COUNT=").append(count);
        }
        if (bydayCount > 0) {
            sb.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                // Ordinals are signed, so -1 prints as "-1FR", while positive ordinals print
                // without a '+'.
                if (bydayNum != null && bydayNum[i] != 0) {
                    sb.append(bydayNum[i]);
                }
                sb.append(DAY_NAMES[day2TimeDay(byday[i])]);
            }
        }
        if (bymonthdayCount > 0) {
            sb.append(";BYMONTHDAY=");
            for (int i = 0; i < bymonthdayCount; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(bymonthday[i]);
            }
        }
        return sb.toString();
    }

    /** The rule ending at the given compact date-time (COUNT gives way to UNTIL). */
    public String toRuleWithUntil(String untilValue) {
        // Swaps in the new until and a zero count, renders the rule, then restores both fields, so
        // the object keeps its parsed values afterwards.
        String oldUntil = until;
        int oldCount = count;
        until = untilValue;
        count = 0;
        String rule = toString();
        until = oldUntil;
        count = oldCount;
        return rule;
    }

    public String getDescription() {
        return new RepeatMode(this).getDescription();
    }

    /**
     * When RepeatMode has an end date, it is appended after a full-width comma as year, month and
     * day joined by hyphens.
     */
    public String getDisplayText() {
        RepeatMode mode = new RepeatMode(this);
        String text = mode.getDescription();
        if (mode.until != null) {
            text += "，" + mode.until.getYear() + "-" + mode.until.getMonth() + "-" + mode.until.getDay();
        }
        return text;
    }

    // ---- expansion ----

    /**
     * The UNTIL value in seconds: a date-time with Z is UTC, one without is in the given zone, a
     * bare date includes that whole day. Long.MAX_VALUE when there is no UNTIL.
     */
    public long untilSeconds(TimeZone zone) {
        if (TextUtils.isEmpty(until)) {
            return Long.MAX_VALUE;
        }
        String u = until;
        boolean utc = u.endsWith("Z");
        Calendar c = Calendar.getInstance(utc ? TimeZone.getTimeZone("UTC") : zone);
        c.clear();
        // Fields are set on a cleared Calendar, so unset fields are zero. The month is 1-based in
        // the string and 0-based in Calendar, hence the minus one.
        c.set(Integer.parseInt(u.substring(0, 4)), Integer.parseInt(u.substring(4, 6)) - 1, Integer.parseInt(u.substring(6, 8)));
        // A date-time needs at least 15 characters in the form yyyyMMddTHHmmss, and a trailing Z
        // picks UTC above.
        if (u.length() >= 15 && u.charAt(8) == 'T') {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(u.substring(9, 11)));
            c.set(Calendar.MINUTE, Integer.parseInt(u.substring(11, 13)));
            c.set(Calendar.SECOND, Integer.parseInt(u.substring(13, 15)));
            return c.getTimeInMillis() / 1000;
        }
        // For a bare date the result is the last second of that day: one day is added to midnight
        // and one second taken off.
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis() / 1000 - 1;
    }

    /**
     * Start times (seconds) of the occurrences that begin before rangeEnd and end after
     * rangeBegin, counted from dtstart, honouring INTERVAL, COUNT, UNTIL, BYDAY and BYMONTHDAY.
     * All-day events are expanded in UTC, others in the event's zone.
     */
    public List<Long> expand(long dtstart, long duration, TimeZone zone, long rangeBegin, long rangeEnd) {
        List<Long> out = new ArrayList<>();
        // An interval of 0 or less is treated as 1.
        int step = interval > 0 ? interval : 1;
        long untilSec = untilSeconds(zone);
        Calendar start = Calendar.getInstance(zone);
        start.setTimeInMillis(dtstart * 1000);
        // Calendar numbers Sunday as 1, so the 0-based index from day2TimeDay is shifted by one. A
        // wkst of 0 falls back to Monday.
        start.setFirstDayOfWeek(wkst == 0 ? Calendar.MONDAY : day2TimeDay(wkst) + 1);
        int emitted = 0;
        // Each period is computed from a fresh clone of the start rather than by stepping the
        // previous one. The loop also stops after 100000 periods.
        for (int period = 0; period < 100000; period++) {
            Calendar base = (Calendar) start.clone();
            switch (freq) {
                case DAILY:
                    base.add(Calendar.DAY_OF_MONTH, period * step);
                    break;
                case WEEKLY:
                    base.add(Calendar.WEEK_OF_YEAR, period * step);
                    break;
                case MONTHLY:
                    // Monthly and yearly bases move to day 1 before adding months or years, so the
                    // period lands in the intended month; candidates then picks the real day.
                    base.set(Calendar.DAY_OF_MONTH, 1);
                    base.add(Calendar.MONTH, period * step);
                    break;
                case YEARLY:
                    base.set(Calendar.DAY_OF_MONTH, 1);
                    base.add(Calendar.YEAR, period * step);
                    break;
                // Any freq other than the four supported ones yields an empty list.
                default:
                    return out;
            }
            List<Long> candidates = candidates(base, start);
            Collections.sort(candidates);
            for (long t : candidates) {
                // Candidates before dtstart, such as earlier days of the first week or month, are
                // skipped and do not count toward COUNT.
                if (t < dtstart) {
                    continue;
                }
                // UNTIL is inclusive. Occurrences before rangeBegin still use up COUNT, because
                // emitted grows before the overlap test: with COUNT=3, daily from day 0 and a
                // range starting on day 1, only days 1 and 2 come back.
                if (t > untilSec || (count > 0 && emitted >= count) || t >= rangeEnd) {
                    return out;
                }
                emitted++;
                // An occurrence is kept when it ends after rangeBegin; a zero-length one must
                // start at or after rangeBegin.
                if (t + duration > rangeBegin || (duration == 0 && t >= rangeBegin)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /**
     * Returns the occurrence starts inside the period that base stands for. base is a clone of the
     * start, so every candidate keeps the start's time of day.
     */
    private List<Long> candidates(Calendar base, Calendar start) {
        List<Long> list = new ArrayList<>();
        int year = base.get(Calendar.YEAR);
        int month = base.get(Calendar.MONTH);
        switch (freq) {
            case DAILY:
                list.add(base.getTimeInMillis() / 1000);
                break;
            case WEEKLY:
                if (bydayCount == 0) {
                    list.add(base.getTimeInMillis() / 1000);
                } else {
                    // Walks back to the first day of the week set from wkst, then tests the seven
                    // days. With WKST=MO and BYDAY=MO,WE, a Thursday start gives that week's
                    // Monday and Wednesday, which expand then drops as earlier than dtstart.
                    Calendar weekStart = (Calendar) base.clone();
                    while (weekStart.get(Calendar.DAY_OF_WEEK) != weekStart.getFirstDayOfWeek()) {
                        weekStart.add(Calendar.DAY_OF_MONTH, -1);
                    }
                    for (int d = 0; d < 7; d++) {
                        Calendar day = (Calendar) weekStart.clone();
                        day.add(Calendar.DAY_OF_MONTH, d);
                        if (hasDay(day.get(Calendar.DAY_OF_WEEK) - 1, 0, day)) {
                            list.add(day.getTimeInMillis() / 1000);
                        }
                    }
                }
                break;
            case MONTHLY:
                addMonth(list, base, start, year, month);
                break;
            case YEARLY:
                // Without BYDAY or BYMONTHDAY, a yearly rule repeats the start's month and day; a
                // day missing that year, such as 29 February, is skipped.
                if (bydayCount == 0 && bymonthdayCount == 0) {
                    Calendar day = (Calendar) base.clone();
                    day.set(Calendar.MONTH, start.get(Calendar.MONTH));
                    if (start.get(Calendar.DAY_OF_MONTH) <= day.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        day.set(Calendar.DAY_OF_MONTH, start.get(Calendar.DAY_OF_MONTH));
                        list.add(day.getTimeInMillis() / 1000);
                    }
                } else {
                    // Otherwise BYDAY and BYMONTHDAY are applied within the start's month only.
                    Calendar m = (Calendar) base.clone();
                    m.set(Calendar.MONTH, start.get(Calendar.MONTH));
                    addMonth(list, m, start, year, start.get(Calendar.MONTH));
                }
                break;
            default:
                break;
        }
        return list;
    }

    private void addMonth(List<Long> list, Calendar base, Calendar start, int year, int month) {
        // BYMONTHDAY takes precedence over BYDAY when both are present.
        int max = base.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (bymonthdayCount > 0) {
            for (int i = 0; i < bymonthdayCount; i++) {
                // Negative days count from the end: -1 in a 30-day month gives 30 + 1 - 1 = 30.
                // Days outside 1..max, such as 31 in a 30-day month, are skipped.
                int d = bymonthday[i] > 0 ? bymonthday[i] : max + 1 + bymonthday[i];
                if (d >= 1 && d <= max) {
                    Calendar day = (Calendar) base.clone();
                    day.set(Calendar.DAY_OF_MONTH, d);
                    list.add(day.getTimeInMillis() / 1000);
                }
            }
        } else if (bydayCount > 0) {
            for (int d = 1; d <= max; d++) {
                Calendar day = (Calendar) base.clone();
                day.set(Calendar.DAY_OF_MONTH, d);
                // Passing the month length lets hasDay check ordinals such as 2MO or -1FR.
                if (hasDay(day.get(Calendar.DAY_OF_WEEK) - 1, max, day)) {
                    list.add(day.getTimeInMillis() / 1000);
                }
            }
        } else if (start.get(Calendar.DAY_OF_MONTH) <= max) {
            Calendar day = (Calendar) base.clone();
            day.set(Calendar.DAY_OF_MONTH, start.get(Calendar.DAY_OF_MONTH));
            list.add(day.getTimeInMillis() / 1000);
        }
    }

    /** Whether BYDAY names this weekday (with its ordinal in the month when monthLength > 0). */
    private boolean hasDay(int weekDay, int monthLength, Calendar day) {
        for (int i = 0; i < bydayCount; i++) {
            if (day2TimeDay(byday[i]) != weekDay) {
                continue;
            }
            // fromStart counts the weekday's occurrence from the month's start, and fromEnd counts
            // it negatively from the end. On the 29th of a 31-day month, fromStart = 28 / 7 + 1 =
            // 5 and fromEnd = -((31 - 29) / 7 + 1) = -1, so a Friday there matches both 5FR and
            // -1FR.
            int num = bydayNum == null ? 0 : bydayNum[i];
            // Weekly rules pass a month length of 0, so ordinals are ignored there.
            if (num == 0 || monthLength == 0) {
                return true;
            }
            int dom = day.get(Calendar.DAY_OF_MONTH);
            int fromStart = (dom - 1) / 7 + 1;
            int fromEnd = -((monthLength - dom) / 7 + 1);
            if (num == fromStart || num == fromEnd) {
                return true;
            }
        }
        return false;
    }
}
