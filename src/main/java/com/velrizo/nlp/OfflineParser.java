/*
 * Turns one sentence into an event draft without a network. parse tries the date patterns in a
 * fixed order and keeps only the first that hits, then one part-of-day word, then a clock time or
 * time range. Each hit is recorded as a Span, so later patterns and contact names cannot claim the
 * same characters. The day, period and hours are combined against the reference time into start
 * and end calendars, the uncovered text becomes the title, and everything is written out as one
 * JSON string. isSchedule is a cheaper yes/no test over the same patterns, and every member is
 * static.
 */
package com.velrizo.nlp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The offline half of NaturalLanguageProcessor: finds the date and time words of a sentence
 * (Chinese or English: 今天/明天/后天, 下周三, 3月5日, 下午3点半, 3点到5点, tomorrow, next Friday,
 * March 5, 3:30pm, from 2pm to 4pm, in 3 days ...), the contacts it names, and gives the rest as
 * the title, as the NlpResult JSON (start/end as year, month 1-12, day, hour, minute, second).
 */
public final class OfflineParser {
    /**
     * Matches digits or Chinese numerals, which cnNumber reads back to an int; 十 and 两 are
     * included so words such as 二十五 and 两 match.
     */
    private static final String CN_NUM = "[0-9零〇一二两三四五六七八九十]+";
    /**
     * Index 0 is Sunday, which the English weekday lookup maps to 7, and the rest keep their index
     * 1..6.
     */
    private static final String[] EN_WEEKDAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    /**
     * Three-letter prefixes whose index is the zero-based Calendar month that monthIndex returns.
     */
    private static final String[] EN_MONTHS = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};

    /**
     * Groups are an optional four-digit year, the month and the day; month and day may be Chinese
     * numerals, and the 日 or 号 suffix is optional.
     */
    private static final Pattern CN_DATE = Pattern.compile("(?:(\\d{4})年)?(" + CN_NUM + ")月(" + CN_NUM + ")[日号]?");
    private static final Pattern ISO_DATE = Pattern.compile("(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})");
    /**
     * The lookarounds stop it matching inside a longer number, after a colon, or before another
     * slash, so the first two parts of 12/25/2024 are not taken.
     */
    private static final Pattern SLASH_DATE = Pattern.compile("(?<![\\d:])(\\d{1,2})/(\\d{1,2})(?![\\d/])");
    /**
     * Alternation order matters: 大后天 is tried before 后天 so the longer word wins.
     */
    private static final Pattern CN_RELATIVE_DAY = Pattern.compile("大后天|后天|明天|明日|今天|今日|今晚|明晚|昨天");
    private static final Pattern CN_DAYS_LATER = Pattern.compile("(" + CN_NUM + ")天[以之]?后");
    /**
     * Group 1 is the week prefix (下下 two weeks on, 下 one, 上 one back, 这 or 本 this week) and group
     * 2 the day, where 日, 天 and 7 mean Sunday.
     */
    private static final Pattern CN_WEEKDAY = Pattern.compile("(下下|下个?|这个?|本|上个?)?(?:周|星期|礼拜)([一二三四五六日天1-7])");
    private static final Pattern CN_PERIOD = Pattern.compile("凌晨|早上|早晨|上午|中午|下午|午后|傍晚|晚上|夜里|今晚|明晚");
    /**
     * Group 1 is the hour, followed by at most one of: group 2 minutes, 3 半 (30), 4 一刻 (15), 5 三刻
     * (45), 6 整 (on the hour). ':' is accepted too, so parse applies this only to text containing
     * Chinese characters.
     */
    private static final Pattern CN_TIME = Pattern.compile("(" + CN_NUM + ")[点时:：](?:(" + CN_NUM + ")分?|(半)|(一刻)|(三刻)|(整))?");
    /**
     * Tried only right after a first time with lookingAt, so the connector must directly follow
     * it.
     */
    private static final Pattern CN_RANGE = Pattern.compile("(到|至|-|~|—)");
    private static final Pattern EN_RELATIVE_DAY = Pattern.compile("(?i)\\b(the day after tomorrow|tomorrow|today|tonight)\\b");
    private static final Pattern EN_IN_DAYS = Pattern.compile("(?i)\\bin (\\d+) days?\\b");
    private static final Pattern EN_WEEKDAY = Pattern.compile("(?i)\\b(?:(next|this|on) )?(sun|mon|tues?|wed(?:nes)?|thu(?:rs?)?|fri|sat(?:ur)?)(?:day)?\\b");
    private static final Pattern EN_MONTH_DATE = Pattern.compile("(?i)\\b(?:on )?(jan|feb|mar|apr|may|jun|jul|aug|sep|sept|oct|nov|dec)[a-z]*\\.? (\\d{1,2})(?:st|nd|rd|th)?\\b");
    private static final Pattern EN_DATE_MONTH = Pattern.compile("(?i)\\b(\\d{1,2})(?:st|nd|rd|th)? (?:of )?(jan|feb|mar|apr|may|jun|jul|aug|sep|sept|oct|nov|dec)[a-z]*\\b");
    /**
     * Three alternatives: groups 1-3 are an hour with optional minutes and am/pm, groups 4-5 a
     * bare H:MM, and group 6 noon or midnight; enTime reads whichever set is filled.
     */
    private static final Pattern EN_TIME = Pattern.compile("(?i)\\b(?:at |from )?(\\d{1,2})(?::(\\d{2}))? ?(am|pm|a\\.m\\.|p\\.m\\.)|\\b(?:at |from )?(\\d{1,2}):(\\d{2})\\b|\\b(noon|midnight)\\b");
    private static final Pattern EN_PERIOD = Pattern.compile("(?i)\\b(this |in the )?(morning|afternoon|evening|night)\\b");
    /**
     * Anchored with ^ and used with lookingAt on the text after a first time, allowing spaces
     * around the connector.
     */
    private static final Pattern EN_RANGE = Pattern.compile("(?i)^\\s*(to|until|till|-|~)\\s*");
    /** Words that tell an event's type (calendar/model/EventType codes); a title with none is Work (1). */
    private static final int[] TYPE_CODES = {10, 4, 3, 5, 2, 8, 6};
    /**
     * Parallel to TYPE_CODES: eventType returns the code at the index of the first pattern that
     * finds a word, so earlier rows win; for example, "birthday game" gives 10, not 2.
     */
    private static final Pattern[] TYPE_WORDS = {
            Pattern.compile("(?i)纪念日|生日|周年|birthday|anniversary"),
            Pattern.compile("(?i)运动|跑步|健身|游泳|球|瑜伽|爬山|\\b(gym|run|yoga|football|tennis|swim)"),
            Pattern.compile("(?i)学习|上课|课|考试|复习|作业|\\b(class|study|exam|lecture)"),
            Pattern.compile("(?i)旅行|旅游|出差|航班|机场|火车|\\b(trip|flight|travel)"),
            Pattern.compile("(?i)电影|唱歌|KTV|游戏|演唱会|\\b(movie|game|concert)"),
            Pattern.compile("(?i)家人|家庭|爸|妈|孩子|家长会|\\b(family|kids)"),
            Pattern.compile("(?i)待办|提醒我|\\b(todo|to-do)"),
    };

    private OfflineParser() {
    }

    /** A stretch of the text taken as a date/time word. */
    private static final class Span {
        /**
         * A half-open character range [start, end) of the input.
         */
        final int start;
        final int end;
        /**
         * "nt" marks date and time words and "nh" contact names; parse sorts them into nts and
         * nhs.
         */
        final String type;

        Span(int start, int end, String type) {
            this.start = start;
            this.end = end;
            this.type = type;
        }
    }

    static boolean isSchedule(String text) {
        // Null gives false. Only date and clock patterns count, so a part-of-day word alone such
        // as 下午, or a slash date such as 5/6, does not make a sentence a schedule.
        if (text == null) {
            return false;
        }
        return CN_RELATIVE_DAY.matcher(text).find() || CN_DAYS_LATER.matcher(text).find() || CN_WEEKDAY.matcher(text).find()
                || CN_DATE.matcher(text).find() || CN_TIME.matcher(text).find() || ISO_DATE.matcher(text).find()
                || EN_RELATIVE_DAY.matcher(text).find() || EN_IN_DAYS.matcher(text).find() || EN_WEEKDAY.matcher(text).find()
                || EN_MONTH_DATE.matcher(text).find() || EN_DATE_MONTH.matcher(text).find() || EN_TIME.matcher(text).find();
    }

    static int cnNumber(String s) {
        if (s.matches("\\d+")) {
            return Integer.parseInt(s);
        }
        // Each 十 adds the pending digit (or 1 when there is none) times ten, and a later digit
        // stays pending. For example, 二十五 gives 2*10 + 5 = 25, 十二 gives 10 + 2 = 12, and 两 gives
        // 2; characters outside the digit string leave the pending digit unchanged.
        String digits = "零一二三四五六七八九";
        int value = 0;
        int current = 0;
        for (char c : s.toCharArray()) {
            if (c == '十') {
                value += (current == 0 ? 1 : current) * 10;
                current = 0;
            } else if (c == '两') {
                current = 2;
            } else if (c == '〇') {
                current = 0;
            } else {
                int d = digits.indexOf(c);
                current = d < 0 ? current : d;
            }
        }
        return value + current;
    }

    private static boolean free(List<Span> spans, int start, int end) {
        for (Span s : spans) {
            // Overlap test for half-open ranges: spans that only touch end to start, such as [0,2)
            // and [2,4), count as free.
            if (start < s.end && end > s.start) {
                return false;
            }
        }
        return true;
    }

    /** Parses; "" when no date or time word and no contact is found. */
    public static String parse(String text, String now, String[] contactNames) {
        // The reference time must be in the form yyyy-MM-dd HH:mm:ss; a null or unparsable value
        // leaves the device's current time.
        Calendar base = Calendar.getInstance();
        try {
            base.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(now));
        } catch (ParseException | NullPointerException e) {
            // the current time stays
        }
        List<Span> spans = new ArrayList<>();
        // day starts as a copy of now and is only shifted by whole days or set to a date; its time
        // of day is replaced when the result is built.
        Calendar day = (Calendar) base.clone();
        boolean dateFound = false;
        int period = -1; // 0 early morning, 1 morning, 2 noon, 3 afternoon, 4 evening
        Matcher m;

        // ---- dates ----
        m = ISO_DATE.matcher(text);
        // Date patterns run in priority order, each guarded by !dateFound, so only the first hit
        // sets the day; ISO dates come first and always carry their year.
        if (m.find()) {
            day.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
            spans.add(new Span(m.start(), m.end(), "nt"));
            dateFound = true;
        }
        m = CN_DATE.matcher(text);
        if (!dateFound && m.find()) {
            int year = m.group(1) != null ? Integer.parseInt(m.group(1)) : base.get(Calendar.YEAR);
            day.set(year, cnNumber(m.group(2)) - 1, cnNumber(m.group(3)));
            // Without an explicit year, a month and day already before today moves to next year.
            // Comparing with the start of today keeps today itself in this year, since day still
            // holds the current time of day.
            if (m.group(1) == null && day.before(startOfDay(base))) {
                day.add(Calendar.YEAR, 1);
            }
            spans.add(new Span(m.start(), m.end(), "nt"));
            dateFound = true;
        }
        Matcher md = EN_MONTH_DATE.matcher(text);
        Matcher dm = EN_DATE_MONTH.matcher(text);
        // Month-first ("March 5") is preferred over day-first ("5th of March") when both appear.
        boolean monthFirst = md.find();
        if (!dateFound && (monthFirst || dm.find())) {
            Matcher hit = monthFirst ? md : dm;
            String month = monthFirst ? md.group(1) : dm.group(2);
            int dom = Integer.parseInt(monthFirst ? md.group(2) : dm.group(1));
            day.set(base.get(Calendar.YEAR), monthIndex(month), dom);
            if (day.before(startOfDay(base))) {
                day.add(Calendar.YEAR, 1);
            }
            spans.add(new Span(hit.start(), hit.end(), "nt"));
            dateFound = true;
        }
        m = SLASH_DATE.matcher(text);
        if (!dateFound && m.find()) {
            // Slash dates are read as month/day, so 5/6 is the sixth of May, rolled into next year
            // when already past.
            day.set(base.get(Calendar.YEAR), Integer.parseInt(m.group(1)) - 1, Integer.parseInt(m.group(2)));
            if (day.before(startOfDay(base))) {
                day.add(Calendar.YEAR, 1);
            }
            spans.add(new Span(m.start(), m.end(), "nt"));
            dateFound = true;
        }
        m = CN_RELATIVE_DAY.matcher(text);
        if (!dateFound && m.find()) {
            String w = m.group();
            // Day offsets from now are 大后天 3, 后天 2, 明天/明日/明晚 1, 昨天 -1, and 今天/今日/今晚 0; the 晚 forms
            // also set the evening period.
            int offset = w.equals("大后天") ? 3 : w.equals("后天") ? 2 : w.startsWith("明") ? 1 : w.equals("昨天") ? -1 : 0;
            day.add(Calendar.DAY_OF_MONTH, offset);
            if (w.endsWith("晚")) {
                period = 4;
            }
            spans.add(new Span(m.start(), m.end(), "nt"));
            dateFound = true;
        }
        m = CN_DAYS_LATER.matcher(text);
        if (!dateFound && m.find()) {
            // N天后 adds N days; for example, 三天后 adds 3.
            day.add(Calendar.DAY_OF_MONTH, cnNumber(m.group(1)));
            spans.add(new Span(m.start(), m.end(), "nt"));
            dateFound = true;
        }
        m = CN_WEEKDAY.matcher(text);
        if (!dateFound && m.find()) {
            String prefix = m.group(1) == null ? "" : m.group(1);
            String d = m.group(2);
            // Maps the day character to 1 = Monday .. 7 = Sunday, as moveToWeekday expects; the
            // remaining case gives 6, Saturday.
            int weekday = "日天7".contains(d) ? 7 : "一1".contains(d) ? 1 : "二2".contains(d) ? 2 : "三3".contains(d) ? 3
                    : "四4".contains(d) ? 4 : "五5".contains(d) ? 5 : 6;
            // A bare weekday rolls forward a week once it has passed, while 这 or 本 keep the
            // current Monday-first week even if that day is gone.
            int weeks = prefix.startsWith("下下") ? 2 : prefix.startsWith("下") ? 1 : prefix.startsWith("上") ? -1 : 0;
            moveToWeekday(day, base, weekday, weeks, prefix.isEmpty());
            spans.add(new Span(m.start(), m.end(), "nt"));
            dateFound = true;
        }
        m = EN_RELATIVE_DAY.matcher(text);
        if (!dateFound && m.find()) {
            String w = m.group(1).toLowerCase(Locale.US);
            day.add(Calendar.DAY_OF_MONTH, w.startsWith("the day after") ? 2 : w.equals("tomorrow") ? 1 : 0);
            if (w.equals("tonight")) {
                period = 4;
            }
            spans.add(new Span(m.start(), m.end(), "nt"));
            dateFound = true;
        }
        m = EN_IN_DAYS.matcher(text);
        if (!dateFound && m.find()) {
            day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
            spans.add(new Span(m.start(), m.end(), "nt"));
            dateFound = true;
        }
        m = EN_WEEKDAY.matcher(text);
        if (!dateFound && m.find()) {
            // The first three letters are enough to find the weekday, and Sunday at index 0
            // becomes 7.
            String w = m.group(2).toLowerCase(Locale.US).substring(0, 3);
            int weekday = 0;
            for (int i = 0; i < 7; i++) {
                if (EN_WEEKDAYS[i].startsWith(w)) {
                    weekday = i == 0 ? 7 : i;
                }
            }
            String prefix = m.group(1) == null ? "" : m.group(1).toLowerCase(Locale.US);
            // "next" adds a week without rolling, "this" stays in the current week, and a bare day
            // or "on" rolls forward when the day has passed.
            moveToWeekday(day, base, weekday, prefix.equals("next") ? 1 : 0, !prefix.equals("next") && !prefix.equals("this"));
            spans.add(new Span(m.start(), m.end(), "nt"));
            dateFound = true;
        }

        // ---- part of day ----
        m = CN_PERIOD.matcher(text);
        // Takes the first part-of-day word not inside an earlier span; for example, 今晚 already
        // taken by the relative-day pattern is skipped here. Only one period word is used.
        while (m.find()) {
            if (!free(spans, m.start(), m.end())) {
                continue;
            }
            String w = m.group();
            // Period codes are 凌晨 0, 早* or 上午 1, 中午 2, 下午 or 午后 3, and 傍晚, 晚上, 夜里, 今晚 or 明晚 4.
            period = w.equals("凌晨") ? 0 : w.startsWith("早") || w.equals("上午") ? 1 : w.equals("中午") ? 2
                    : w.equals("下午") || w.equals("午后") ? 3 : 4;
            if (w.equals("明晚") && !dateFound) {
                day.add(Calendar.DAY_OF_MONTH, 1);
                dateFound = true;
            } else if (w.equals("今晚")) {
                dateFound = true;
            }
            spans.add(new Span(m.start(), m.end(), "nt"));
            break;
        }
        m = EN_PERIOD.matcher(text);
        // English periods apply only when no Chinese one was found; evening and night both give 4.
        if (period < 0 && m.find()) {
            String w = m.group(2).toLowerCase(Locale.US);
            period = w.equals("morning") ? 1 : w.equals("afternoon") ? 3 : 4;
            spans.add(new Span(m.start(), m.end(), "nt"));
        }

        // ---- times ----
        int[] startTime = null;
        int[] endTime = null;
        boolean marked = false;
        // CN_TIME also matches H:MM, so it is tried only when the text has a CJK ideograph;
        // otherwise the English rules read the time.
        boolean chinese = text.matches("(?s).*[\\u4e00-\\u9fa5].*");
        m = CN_TIME.matcher(text);
        if (chinese && m.find() && free(spans, m.start(), m.end())) {
            startTime = cnTime(m, period);
            int spanStart = m.start();
            int spanEnd = m.end();
            Matcher range = CN_RANGE.matcher(text);
            range.region(m.end(), text.length());
            // A range needs the connector right after the first time; a period word after the
            // connector, as in 下午3点到晚上9点, sets the second time's period.
            if (range.lookingAt()) {
                Matcher second = CN_TIME.matcher(text);
                second.region(range.end(), text.length());
                int p2 = period;
                Matcher pm = CN_PERIOD.matcher(text);
                pm.region(range.end(), text.length());
                int timeFrom = range.end();
                if (pm.lookingAt()) {
                    String w = pm.group();
                    // p2 is 下午 3, 晚* 4 and 上午 1; any other period word keeps the first time's
                    // period.
                    p2 = w.equals("下午") ? 3 : w.startsWith("晚") ? 4 : w.equals("上午") ? 1 : period;
                    second.region(pm.end(), text.length());
                    timeFrom = pm.end();
                }
                if (second.lookingAt()) {
                    // With no period known, a first hour of 12 or more makes the end afternoon, so
                    // 15点到5点 gives 15:00 to 17:00.
                    endTime = cnTime(second, p2 >= 0 ? p2 : (startTime[0] >= 12 ? 3 : -1));
                    spanEnd = second.end();
                } else if (timeFrom == range.end()) {
                    spanEnd = m.end();
                }
            }
            // The span covers the whole range when a second time matched, otherwise only the first
            // time.
            spans.add(new Span(spanStart, spanEnd, "nt"));
        }
        if (startTime == null) {
            m = EN_TIME.matcher(text);
            if (m.find() && free(spans, m.start(), m.end())) {
                startTime = enTime(m, period);
                // marked means an explicit am/pm or noon/midnight, which later stops the
                // bare-morning-hour shift.
                marked = m.group(3) != null || m.group(6) != null;
                int spanEnd = m.end();
                Matcher range = EN_RANGE.matcher(text);
                range.region(m.end(), text.length());
                if (range.lookingAt()) {
                    Matcher second = EN_TIME.matcher(text);
                    second.region(range.end(), text.length());
                    if (second.lookingAt()) {
                        endTime = enTime(second, period);
                        spanEnd = second.end();
                        // "2:00-4pm": the first hour takes the second's half of the day
                        if (m.group(3) == null && m.group(6) == null && endTime[0] >= 12 && startTime[0] < 12
                                && startTime[0] + 12 <= endTime[0]) {
                            // For example, 2:00 becomes 14:00 against 4pm = 16:00, but 10:00-1pm
                            // stays at 10:00 because 22 > 13.
                            startTime[0] += 12;
                        }
                    }
                }
                spans.add(new Span(m.start(), spanEnd, "nt"));
            }
        }

        // ---- contacts ----
        List<String> participants = new ArrayList<>();
        List<Span> people = new ArrayList<>();
        if (contactNames != null) {
            for (String name : contactNames) {
                if (name == null || name.isEmpty()) {
                    continue;
                }
                // Only the first occurrence of each name is tried; a name overlapping a date or
                // time span, or listed twice, is skipped. Names are not tested against each other,
                // so overlapping names can both be kept.
                int at = text.indexOf(name);
                if (at >= 0 && free(spans, at, at + name.length()) && !participants.contains(name)) {
                    participants.add(name);
                    people.add(new Span(at, at + name.length(), "nh"));
                }
            }
        }

        if (spans.isEmpty() && participants.isEmpty()) {
            // The empty string tells the caller nothing was found.
            return "";
        }

        // ---- result ----
        boolean allDay = startTime == null && period < 0;
        // allDay means neither a clock time nor a part-of-day word was found.
        Calendar start = (Calendar) day.clone();
        Calendar end;
        if (startTime == null && period >= 0) {
            // A period word without a clock time picks a default hour: 凌晨 6:00, morning 9:00, noon
            // 12:00, afternoon 15:00, evening 20:00.
            startTime = new int[]{period == 0 ? 6 : period == 1 ? 9 : period == 2 ? 12 : period == 3 ? 15 : 20, 0};
        }
        if (allDay) {
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            end = (Calendar) start.clone();
            // An all-day event runs from midnight to the next midnight.
            end.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            start.set(Calendar.HOUR_OF_DAY, startTime[0]);
            start.set(Calendar.MINUTE, startTime[1]);
            start.set(Calendar.SECOND, 0);
            end = (Calendar) start.clone();
            if (endTime != null) {
                end.set(Calendar.HOUR_OF_DAY, endTime[0]);
                end.set(Calendar.MINUTE, endTime[1]);
                // An end not after the start crosses midnight, so 22点到1点 ends at 1:00 the next
                // day.
                if (!end.after(start)) {
                    end.add(Calendar.DAY_OF_MONTH, 1);
                }
            } else {
                // Without an end time, the event lasts one hour.
                end.add(Calendar.HOUR_OF_DAY, 1);
            }
            // a bare morning hour already gone today ("3点" at ten) means the afternoon
            if (!dateFound && period < 0 && !marked && start.before(base) && start.get(Calendar.HOUR_OF_DAY) < 12) {
                start.add(Calendar.HOUR_OF_DAY, 12);
                end.add(Calendar.HOUR_OF_DAY, 12);
            }
            // a bare time still gone today means the next day
            if (!dateFound && start.before(base)) {
                start.add(Calendar.DAY_OF_MONTH, 1);
                end.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        // all, sorted by position, feeds the output arrays and includes the contact spans.
        List<Span> all = new ArrayList<>(spans);
        all.addAll(people);
        java.util.Collections.sort(all, (a, b) -> Integer.compare(a.start, b.start));
        StringBuilder title = new StringBuilder();
        int pos = 0;
        // The title is cut only at date and time spans, so contact names stay in it. Each cut is
        // replaced by a space, and a span starting inside an earlier one is skipped.
        for (Span s : sorted(spans)) {
            if (s.start >= pos) {
                title.append(text, pos, s.start).append(' ');
                pos = s.end;
            }
        }
        title.append(text.substring(Math.min(pos, text.length())));
        // Strips leading punctuation and joining words such as 的, 在, 和, 与 and 跟, a trailing
        // at/on/from, repeated spaces and edge punctuation; for example, "meeting tomorrow at 3pm"
        // becomes "meeting".
        String cleanTitle = title.toString().replaceAll("(?i)^[\\s,，。.:：的在和与跟]+|\\b(at|on|from)\\s*$", "")
                .replaceAll("\\s+", " ").replaceAll("^[\\s,，。]+|[\\s,，。]+$", "").trim();
        if (cleanTitle.isEmpty()) {
            // When the sentence was only date words, the whole input becomes the title.
            cleanTitle = text.trim();
        }

        try {
            JSONObject json = new JSONObject();
            json.put("title", cleanTitle);
            json.put("location", "");
            json.put("participants", new JSONArray(participants));
            json.put("start", fields(start));
            json.put("end", fields(end));
            json.put("type", eventType(cleanTitle));
            json.put("isAllDay", allDay ? 1 : 0);
            json.put("latitude", 360);
            json.put("longitude", 360);
            // hasNt is 0 for a result built from contacts alone, which then is an all-day event on
            // the reference day.
            json.put("hasNt", spans.isEmpty() ? 0 : 1);
            JSONArray nts = new JSONArray();
            JSONArray nhs = new JSONArray();
            JSONArray details = new JSONArray();
            for (Span s : all) {
                JSONArray pair = new JSONArray().put(s.start).put(s.end);
                (s.type.equals("nt") ? nts : nhs).put(pair);
                details.put(new JSONObject().put("startIndex", s.start).put("endIndex", s.end)
                        .put("type", s.type).put("word", text.substring(s.start, s.end)));
            }
            json.put("nts", nts);
            // ns is always empty here.
            json.put("ns", new JSONArray());
            json.put("nhs", nhs);
            json.put("details", details);
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** The event type its words tell, as the app's type codes know it. */
    static int eventType(String title) {
        for (int i = 0; i < TYPE_WORDS.length; i++) {
            if (TYPE_WORDS[i].matcher(title).find()) {
                return TYPE_CODES[i];
            }
        }
        return 1;
    }

    private static List<Span> sorted(List<Span> spans) {
        // Returns a sorted copy; the spans list itself keeps discovery order.
        List<Span> list = new ArrayList<>(spans);
        java.util.Collections.sort(list, (a, b) -> Integer.compare(a.start, b.start));
        return list;
    }

    private static int monthIndex(String name) {
        // Only the first three letters count, so "sept" and "september" both give 8.
        String n = name.toLowerCase(Locale.US).substring(0, 3);
        for (int i = 0; i < EN_MONTHS.length; i++) {
            if (EN_MONTHS[i].equals(n)) {
                return i;
            }
        }
        return 0;
    }

    private static Calendar startOfDay(Calendar c) {
        // The rollover checks compare against this, so a date equal to today is not treated as
        // past.
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d;
    }

    /** weekday 1 = Monday .. 7 = Sunday; weeks ahead counted in Monday-first weeks. */
    private static void moveToWeekday(Calendar day, Calendar base, int weekday, int weeks, boolean nextIfPassed) {
        // Converts Calendar's Sunday = 1 .. Saturday = 7 to Monday = 1 .. Sunday = 7: Sunday (1)
        // gives 7, Monday (2) gives 1, Saturday (7) gives 6.
        int today = (base.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // For example, with today Friday (5), 下周三 (3, one week on) gives 3 - 5 + 7 = 5 days ahead.
        // A bare 周三 gives -2, rolled to 5, while 这周三 stays at -2, two days back.
        int delta = weekday - today + 7 * weeks;
        if (nextIfPassed && delta < 0) {
            delta += 7;
        }
        day.add(Calendar.DAY_OF_MONTH, delta);
    }

    private static int[] cnTime(Matcher m, int period) {
        int hour = cnNumber(m.group(1));
        // Minutes come from the explicit number, else 半 30, 一刻 15, 三刻 45, else 0; for example,
        // 下午3点半 with period 3 gives 15:30.
        int minute = m.group(2) != null ? cnNumber(m.group(2)) : m.group(3) != null ? 30 : m.group(4) != null ? 15 : m.group(5) != null ? 45 : 0;
        return new int[]{withPeriod(hour, period), minute};
    }

    private static int[] enTime(Matcher m, int period) {
        if (m.group(6) != null) {
            // Noon is 12:00 and midnight is 0:00.
            return new int[]{m.group(6).equalsIgnoreCase("noon") ? 12 : 0, 0};
        }
        if (m.group(4) != null) {
            // A bare H:MM takes its half of the day from any period word, like a Chinese hour.
            return new int[]{withPeriod(Integer.parseInt(m.group(4)), period), Integer.parseInt(m.group(5))};
        }
        int hour = Integer.parseInt(m.group(1));
        int minute = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        boolean pm = m.group(3).toLowerCase(Locale.US).startsWith("p");
        // 12-hour clock rules: 3pm gives 15, 12pm stays 12, 12am gives 0, and 9am stays 9.
        if (pm && hour < 12) {
            hour += 12;
        } else if (!pm && hour == 12) {
            hour = 0;
        }
        return new int[]{hour, minute};
    }

    /** Afternoon and evening hours below 12 move to the second half of the day. */
    private static int withPeriod(int hour, int period) {
        // For example, 晚上8点 gives 20, and 中午1点 gives 13 while 中午12点 stays 12; other hours pass
        // through modulo 24, so 24点 becomes 0.
        if ((period == 3 || period == 4) && hour < 12) {
            return hour + 12;
        }
        if (period == 2 && hour < 6) {
            return hour + 12;
        }
        return hour % 24;
    }

    private static JSONArray fields(Calendar c) {
        // Calendar.MONTH is zero-based, so one is added to give months 1-12 in the result.
        return new JSONArray().put(c.get(Calendar.YEAR)).put(c.get(Calendar.MONTH) + 1).put(c.get(Calendar.DAY_OF_MONTH))
                .put(c.get(Calendar.HOUR_OF_DAY)).put(c.get(Calendar.MINUTE)).put(c.get(Calendar.SECOND));
    }
}
