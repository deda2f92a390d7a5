/*
 * Calendar date with field access, day arithmetic, formatting and Chinese lunar lookups, backed by
 * a java.util.Calendar registered in NativeHeap and reached only through the long handle in
 * nativePtr. Public methods convert their conventions before calling the private static helpers:
 * months become 0-based, field codes become Calendar fields through calendarField, codes 15, 16
 * and 19 go to LunarCalendar, and code 20 means an absolute Julian day number. Times cross that
 * boundary as whole seconds, while the Calendar works in milliseconds. addYears, addMonths and
 * addDays return new objects; the setters, addField, withDay, setJulianDay and now change this
 * one.
 */
package com.velrizo.utils;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import com.velrizo.db.NativeHeap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class ZXDate implements Serializable, Cloneable {
    /**
     * Most codes equal the java.util.Calendar constant with the same meaning and pass straight
     * through calendarField. Codes 15, 16 and 19 are lunar parts handled before any Calendar call,
     * 17 and 18 are remapped to Calendar's zone and DST fields, and 20 is the Julian day number,
     * not Calendar's day of year (that is code 6).
     */
    public static final int ERA_FIELD = 0;
    public static final int YEAR_FIELD = 1;
    public static final int MONTH_FIELD = 2;
    public static final int WEEK_OF_YEAR_FIELD = 3;
    public static final int WEEK_OF_MONTH_FIELD = 4;
    public static final int DATE_FIELD = 5;
    public static final int DAY_OF_MONTH_FIELD = 5;
    public static final int DAY_OF_YEAR_FIELD = 20;
    public static final int DAY_OF_WEEK_FIELD = 7;
    public static final int DAY_OF_WEEK_IN_MONTH_FIELD = 8;
    public static final int AM_PM_FIELD = 9;
    public static final int HOUR_FIELD = 10;
    public static final int HOUR_OF_DAY_FIELD = 11;
    public static final int MINUTE_FIELD = 12;
    public static final int SECOND_FIELD = 13;
    public static final int MILLISECOND_FIELD = 14;
    public static final int YEAR_FIELD_ALIAS = 1;
    public static final int DAY_OF_YEAR_ALIAS_FIELD = 6;
    public static final int DAY_OF_WEEK_ALIAS_FIELD = 7;
    public static final int LUNAR_YEAR_FIELD = 15;
    public static final int LUNAR_MONTH_FIELD = 16;
    public static final int ZONE_OFFSET_FIELD = 17;
    public static final int DST_OFFSET_FIELD = 18;
    public static final int LUNAR_DAY_FIELD = 19;

    /** 一分钟60秒 */
    public static long SECONDS_PER_MINUTE = 60;
    /** 一小时[SECONDS_PER_MINUTE]*60 秒 */
    public static long SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
    /** 一天[SECONDS_PER_HOUR]*24 秒 */
    public static long SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;

    /**
     * Indexed by DAY_OF_WEEK minus 1, so Calendar's Sunday (1) takes index 0; weekShortNames uses
     * the same order.
     */
    private static final String[] weekNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    
    private static final String[] weekShortNames = new String[]{"日", "一", "二", "三", "四", "五", "六"};

    private static final long serialVersionUID = 1L;

    /**
     * Pattern-to-formatter cache held softly, so the collector may drop the whole map under memory
     * pressure and getFormat then starts a new one.
     */
    private static SoftReference<Map<String, SimpleDateFormat>> formatCache;

    /**
     * Handle of this instance's Calendar in NativeHeap; each instance, clones included, owns a
     * distinct handle that finalize frees.
     */
    private long nativePtr;

    /**
     * Rebuilt by every getFestivals call and returned directly.
     */
    private ArrayList<String> festivals = null;

    public ZXDate() {
        nativePtr = nativeNew();
    }

    /**
     * month is 1-based here (1 = January) and is stored 0-based; the time is midnight with zero
     * milliseconds because the setter clears all fields first.
     */
    public ZXDate(int year, int month, int day) {
        nativePtr = nativeNew();
        nativeSetWithSixParam(nativePtr, year, month - 1, day, 0, 0, 0);
    }

    public ZXDate(int year, int month, int day, int hour, int minute, int second) {
        nativePtr = nativeNew();
        nativeSetWithSixParam(nativePtr, year, month - 1, day, hour, minute, second);
    }

    /**
     * Seconds since the epoch; the Calendar uses the default time zone, as with the no-argument
     * constructor.
     */
    public ZXDate(long timeInSeconds) {
        nativePtr = nativeNew();
        nativeSetTimeInSeconds(nativePtr, timeInSeconds);
    }

    public ZXDate(Timezone timezone) {
        // Uses the zone behind the Timezone handle, or the default zone if that handle holds no
        // TimeZone.
        nativePtr = nativeNewWithTimezone(timezone.getNativePtr());
    }

    public ZXDate(Date date) {
        nativePtr = nativeNew();
        // Integer division drops the milliseconds, truncating toward zero.
        nativeSetTimeInSeconds(nativePtr, date.getTime() / 1000);
    }

    @Override
    public void finalize() {
        // Releases only this instance's registry entry.
        nativeFree(nativePtr);
    }

    public Date toDate() {
        return new Date(nativeGetTimeInSeconds(nativePtr) * 1000);
    }

    public void clearTime() {
        // Writing 0 through HOUR_FIELD sets the 24-hour field, so the result is midnight;
        // milliseconds keep their current value.
        nativeSet(nativePtr, HOUR_FIELD, 0);
        nativeSet(nativePtr, MINUTE_FIELD, 0);
        nativeSet(nativePtr, SECOND_FIELD, 0);
    }

    public void setToEndOfDay() {
        // Milliseconds are left as they are, so the result is not always the last millisecond of
        // the day.
        nativeSet(nativePtr, HOUR_FIELD, 23);
        nativeSet(nativePtr, MINUTE_FIELD, 59);
        nativeSet(nativePtr, SECOND_FIELD, 59);
    }

    public int getYear() {
        return nativeGet(nativePtr, YEAR_FIELD);
    }

    public void setYear(int year) {
        nativeSet(nativePtr, YEAR_FIELD, year);
    }

    public int getMonth() {
        // Calendar months run 0 to 11; adding 1 gives 1 for January through 12 for December.
        return nativeGet(nativePtr, MONTH_FIELD) + 1;
    }

    public void setMonth(int month) {
        // The Calendar is lenient by default, so a month past 12 rolls into the next year, e.g. 13
        // becomes January of the following year.
        nativeSet(nativePtr, MONTH_FIELD, month - 1);
    }

    public int getDay() {
        return nativeGet(nativePtr, DAY_OF_MONTH_FIELD);
    }

    public void setDay(int day) {
        // Lenient overflow applies: day 0 becomes the last day of the previous month.
        nativeSet(nativePtr, DAY_OF_MONTH_FIELD, day);
    }

    /**
     * Gets this Calendar's current hour.
     *
     * @return the current hour in 24 hour mode.
     */
    public int getHour() {
        return nativeGet(nativePtr, HOUR_OF_DAY_FIELD);
    }

    public void setHour(int hour) {
        nativeSet(nativePtr, HOUR_OF_DAY_FIELD, hour);
    }

    /**
     * Gets this Calendar's current minute.
     *
     * @return the current minute.
     */
    public int getMinute() {
        return nativeGet(nativePtr, MINUTE_FIELD);
    }

    public void setMinute(int minute) {
        nativeSet(nativePtr, MINUTE_FIELD, minute);
    }

    /**
     * Gets this Calendar's current second.
     *
     * @return the current second.
     */
    public int getSecond() {
        return nativeGet(nativePtr, SECOND_FIELD);
    }

    public void setSecond(int second) {
        nativeSet(nativePtr, SECOND_FIELD, second);
    }

    /**
     * Gets this Calendar's current day of week.
     *
     * @return the current day of week.
     */
    public int getWeekDay() {
        // Calendar numbering, 1 for Sunday through 7 for Saturday; the name arrays and the
        // firstDayOfWeek arguments use the same numbering.
        return nativeGet(nativePtr, DAY_OF_WEEK_FIELD);
    }

    public String getWeekDayName() {
    	return weekNames[getWeekDay() - 1];
    }
    
    public String getWeekDayShortName(){
    	 return weekShortNames[getWeekDay() - 1];
    }

    public ZXDate setTimeInSeconds(long timeInSeconds) {
        nativeSetTimeInSeconds(nativePtr, timeInSeconds);
        return this;
    }

    public long getTimeInSeconds() {
        return nativeGetTimeInSeconds(nativePtr);
    }

    /**
     * Returns the Julian day number from julianDay (code 20), the same value as getDayIndex, not
     * the day within the year.
     */
    public int getJulianDay() {
        return nativeGet(nativePtr, DAY_OF_YEAR_FIELD);
    }

    public ZXDate firstDayOfMonth() {
        return new ZXDate(getYear(), getMonth(), 1);
    }

    public ZXDate lastDayOfMonth() {
        // Example for month 2 of a leap year: day 1 of month 2, plus one month is day 1 of month
        // 3, minus one day is day 29 of month 2. Each step returns a new object, so this one is
        // unchanged.
        return firstDayOfMonth().addMonths(1).addDays(-1);
    }

    public ZXDate firstDayOfWeek(int firstDayOfWeek) {
        // Example: a Wednesday (4) with Monday (2) as the first day steps back (4 - 2 + 7) % 7 = 2
        // days; the +7 keeps the remainder non-negative when the weekday number is below the first
        // day.
        return addDays(-((getWeekDay() - firstDayOfWeek + 7) % 7));
    }

    public ZXDate lastDayOfWeek(int firstDayOfWeek) {
        // Example: a Wednesday (4) with Monday (2) first moves (6 - 4 + 2) % 7 = 4 days to Sunday;
        // a Saturday (7) with Sunday (1) first moves 0 days.
        return addDays((6 - getWeekDay() + (firstDayOfWeek)) % 7);
    }

    public void addField(int field, int amount) {
        // Adding carries overflow into larger fields, and month arithmetic clamps the day, e.g.
        // day 31 plus one month lands on day 30 of a 30-day month.
        nativeAdd(nativePtr, field, amount);
    }

    /**
     * Get the time zone's offset in seconds that is currently being used.
     *
     * @return raw_offset time in seconds.
     */
    public int getTimeZoneRawOffset() {
        // getRawOffset leaves out daylight saving, so a UTC+8 zone gives 28800 all year.
        return nativeGetTimeZoneRawOffset(nativePtr);
    }

    public ZXDate addYears(int years) {
        // The copy is rebuilt from whole fields in the default zone, so milliseconds are dropped
        // and a zone chosen at construction is not carried over.
        ZXDate date = new ZXDate(getYear(), getMonth(), getDay(), getHour(), getMinute(), getSecond());
        date.addField(ZXDate.YEAR_FIELD, years);
        return date;
    }

    public ZXDate addMonths(int months) {
        ZXDate date = new ZXDate(getYear(), getMonth(), getDay(), getHour(), getMinute(), getSecond());
        date.addField(ZXDate.MONTH_FIELD, months);
        return date;
    }

    public ZXDate addDays(int days) {
        ZXDate date = new ZXDate(getYear(), getMonth(), getDay(), getHour(), getMinute(),getSecond());
        // DATE_FIELD is Calendar.DATE, so this adds calendar days and keeps the wall-clock time.
        date.addField(ZXDate.DATE_FIELD, days);
        return date;
    }
    
    public ZXDate withDay( int day )
    {        
        // Adds day to the current day of month instead of setting it, and returns this same
        // object.
        addField(ZXDate.DAY_OF_MONTH_FIELD, day);
        return this;
    }        

    public int daysSince(long timeInSeconds) {
        // offset is this date's local seconds, UTC seconds plus raw offset, so both terms are
        // local day numbers and the argument must already be local seconds. Example: offset on
        // local day 100 and timeInSeconds on day 103 gives 3.
        long offset = nativeGetTimeInSeconds(nativePtr) + nativeGetTimeZoneRawOffset(nativePtr);
        return (int) (timeInSeconds / ZXDate.SECONDS_PER_DAY - offset / ZXDate.SECONDS_PER_DAY);
    }

    public int daysSince(ZXDate date) {
        // The other date becomes local seconds with its own zone's raw offset; a later date gives
        // a positive count.
        long timeInSeconds = date.getTimeInSeconds() + date.getTimeZoneRawOffset();
        return daysSince(timeInSeconds);
    }

    public static int daysBetween(long date1, long date2) {
        // Both instants shift by the default zone's raw offset before dividing into days. Example:
        // offset 28800, date1 = 0, date2 = 57600 gives 86400 / 86400 - 28800 / 86400 = 1 - 0 = 1
        // day.
        long offset = nativeGetDefaultTimeZoneRawOffset();
        return (int) (Math.floor((date2 + offset) / ZXDate.SECONDS_PER_DAY) - Math.floor((date1 + offset) / ZXDate.SECONDS_PER_DAY));
    }

    public boolean isToday() {
        // Compares year, month and day with a new date for the current instant in the default
        // zone.
        return isSameDay(new ZXDate());
    }

    public boolean isSameMonth(ZXDate date) {
        return getYear() == date.getYear() && getMonth() == date.getMonth();
    }

    public boolean isSameDay(ZXDate date) {
        return getYear() == date.getYear() && getMonth() == date.getMonth() && getDay() == date.getDay();
    }

    public boolean isSameWeek(ZXDate date, int firstDayOfWeek) {
        // Two dates share a week when their week-start days fall on the same calendar day.
        return firstDayOfWeek(firstDayOfWeek).isSameDay(date.firstDayOfWeek(firstDayOfWeek));
    }

    /**
     * Compares this Calendar's time with the specified Calendar.
     *
     * @param calendar the Calendar to be compared.
     * @return {@code 0} if the time of this Calendar is equal to the time of the
     * specified Calendar; {@code 1} if the time of this Calendar is
     * after the time of the specified Calendar; {@code -1} if the
     * time of this Calendar is before the time of the specified
     * Calendar.
     */
    public int compareTo(ZXDate calendar) {
        // Only whole seconds are compared, so instants within the same second compare equal.
        return getTimeInSeconds() > calendar.getTimeInSeconds() ? 1 : (getTimeInSeconds() == calendar
                .getTimeInSeconds() ? 0 : -1);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ZXDate date = (ZXDate) super.clone();
        // The copy gets its own native date, so changing or freeing one leaves the other as it was.
        date.nativePtr = NativeHeap.registerObject(calendar(nativePtr).clone());
        return date;
    }

    public String format(String pattern) {
        // SimpleDateFormat(pattern) uses the default zone, so the text shows this instant there,
        // whatever zone this date uses.
        return getFormat(pattern).format(toDate());
    }

    public String formatDateTime() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    public String formatCompact() {
        // T and Z are quoted, so both print as literal letters.
        return format("yyyyMMdd'T'HHmmss'Z'");
    }

    public String formatFileSafe() {
        return format("yyyy_MM_dd_HH_mm_ss");
    }

    public static Date parse(String dateString) {
        return parseWithPattern(dateString, "yyyy-MM-dd HH:mm:ss");
    }

    public static SimpleDateFormat getFormat(String pattern) {
        // A cleared soft reference reads as null, which leads to a new empty map here.
        Map<String, SimpleDateFormat> cache = formatCache == null ? null : formatCache.get();
        if (cache == null) {
            cache = new HashMap<String, SimpleDateFormat>();
            formatCache = new SoftReference<Map<String, SimpleDateFormat>>(cache);
        }

        // A repeated pattern returns the same SimpleDateFormat instance, so callers must not
        // change its settings.
        SimpleDateFormat format = cache.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern);
            cache.put(pattern, format);
        }
        return format;
    }

    public static Date parseWithPattern(String dateString, String pattern) {
        SimpleDateFormat format = getFormat(pattern);
        try {
            return format.parse(dateString);
        } catch (Exception e) {
            // Any parse failure is rethrown unchecked with the original as its cause.
            throw new RuntimeException(e);
        }
    }

    //lunar methods
    public int getLunarYear() {
        return nativeGet(nativePtr, LUNAR_YEAR_FIELD);
    }

    public int getLunarMonth() {
        // A leap month is stored as a negative month number, e.g. -4 for the leap fourth month;
        // the sign is dropped here and tested by isLeapMonth.
        int month = nativeGet(nativePtr, LUNAR_MONTH_FIELD);
        return month < 0 ? -month : month;
    }

    public String getLunarMonthName() {
        String monthName = nativeGetLunarMonthName(nativePtr);
        return isLeapMonth() ? "闰" + monthName : monthName;
    }

    public boolean isLeapMonth() {
        return nativeGet(nativePtr, LUNAR_MONTH_FIELD) < 0;
    }

    public int getLunarDay() {
        return nativeGet(nativePtr, LUNAR_DAY_FIELD);
    }

    public String getLunarDayName() {
        return nativeGetLunarDayName(nativePtr);
    }

    public ArrayList<String> getFestivals() {
    	// Collects non-empty results in a fixed order: solar, lunar, then week-based. The leap
    	// flag makes the lunar lookup return nothing in a leap month.
    	festivals = new ArrayList<String>();
    	//solar
    	String solarfestival = nativeGetSolarFestival( nativePtr );
    	if( !solarfestival.equals("") )
    	{
    		festivals.add(solarfestival);
    	}
    	
    	//lunar
    	String lunafestival = nativeGetLunarFestival( nativePtr,isLeapMonth()?1:0 );
    	if( !lunafestival.equals("") )
    	{
    		festivals.add(lunafestival);
    	}
    	
    	//week
    	String weekfestival = nativeGetWeekFestival( nativePtr );
    	if( !weekfestival.equals("") )
    	{
    		festivals.add(weekfestival);
    	}
    	
    	return festivals;   
    }
    
    public boolean isHoliday() {
    	return nativeIsHoliday( nativePtr ) == 1;
    }
    
    public boolean isWorkday(){
    	return nativeIsWorkday( nativePtr ) == 1;
    }
    
    /**
     * Returns seconds, like getTimeInSeconds. It works on a copy, so this object
     * is left unchanged.
     */
    public long startOfDaySeconds(){
    	// The copy is built from whole seconds in the default zone, so its milliseconds are
    	// already zero and the result is midnight in that zone.
    	ZXDate todayStart = new ZXDate( (this.getTimeInSeconds()) );
		todayStart.setHour(0);
		todayStart.setMinute(0);
		todayStart.setSecond(0);
		return todayStart.getTimeInSeconds();
    }
    
    public long startOfNextDaySeconds(){
    	ZXDate todayStart = new ZXDate( (this.getTimeInSeconds()) );
		todayStart.setHour(0);
		todayStart.setMinute(0);
		todayStart.setSecond(0);
		// Adding a calendar day to midnight keeps the wall-clock time, so this is the next
		// midnight even across a daylight-saving change.
		todayStart = todayStart.addDays(1);
		return todayStart.getTimeInSeconds();
    }

    /**
     * The Julian day of this date's calendar day, the index that setJulianDay takes.
     */
    public int getDayIndex() {
        Calendar c = calendar(nativePtr);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Same computation as julianDay. Example: the day after the epoch day gives 1 + 2440588 =
        // 2440589.
        return (int) (utc.getTimeInMillis() / 86400000L + 2440588L);
    }

    public ZXDate setJulianDay(int julianDay)  {    	
    	nativeSetJulianDay(nativePtr, julianDay);
    	
    	return this;
    }
    
    @Override
    public String toString() {
        return "Year:" + getYear() + " Month:" + getMonth() + " Day:" + getDay() + " Hour:"
                + getHour() + " Minute:" + getMinute() + " Second:" + getSecond() + " week day:" + getWeekDay();
    }
    
    public ZXDate now() {
        // Truncates the current time to whole seconds and changes this object before returning it.
        this.setTimeInSeconds(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
    	return this;
    }

    //static methods
    private static long nativeNew() {
        // Default zone and locale; the returned handle is the only reference a ZXDate keeps.
        return NativeHeap.registerObject(Calendar.getInstance());
    }
    private static long nativeNewWithTimezone(long timezonePtr) {
        Object zone = NativeHeap.object(timezonePtr);
        return NativeHeap.registerObject(Calendar.getInstance(zone instanceof TimeZone ? (TimeZone) zone : TimeZone.getDefault()));
    }
    private static void nativeFree(long ptr) {
        NativeHeap.free(ptr);
    }
    private static void nativeSetWithSixParam(long ptr, int year, int month, int day, int hour, int minute, int second) {
        Calendar c = calendar(ptr);
        // clear() resets every field, milliseconds included, so nothing from the previous time
        // stays. getTimeInMillis then makes the lenient Calendar normalize, e.g. day 32 of month 0
        // becomes day 1 of month 1.
        c.clear();
        c.set(year, month, day, hour, minute, second);
        c.getTimeInMillis();
    }
    private static void nativeSetWithThreeParam(long ptr, int year, int month, int day) {
        nativeSetWithSixParam(ptr, year, month, day, 0, 0, 0);
    }
    private static void nativeSet(long ptr, int field, int value) {
        Calendar c = calendar(ptr);
        if (field == LUNAR_YEAR_FIELD || field == LUNAR_MONTH_FIELD || field == LUNAR_DAY_FIELD) {
            // A lunar code changes one part, so the other two are read from the current date and
            // all three are written together.
            LunarCalendar.set(c, field == LUNAR_YEAR_FIELD ? value : LunarCalendar.get(c, LUNAR_YEAR_FIELD),
                    field == LUNAR_MONTH_FIELD ? value : LunarCalendar.get(c, LUNAR_MONTH_FIELD),
                    field == LUNAR_DAY_FIELD ? value : LunarCalendar.get(c, LUNAR_DAY_FIELD));
            return;
        }
        if (field == DAY_OF_YEAR_FIELD) {
            // field 20 is the absolute (Julian) day number: moving to another day keeps the time
            c.add(Calendar.DAY_OF_MONTH, value - julianDay(c));
            return;
        }
        // Zone and DST offsets are given in seconds and stored in milliseconds. The
        // getTimeInMillis that follows makes the Calendar recompute now, so the next set starts
        // from settled fields.
        c.set(calendarField(field, true), field == ZONE_OFFSET_FIELD || field == DST_OFFSET_FIELD ? value * 1000 : value);
        c.getTimeInMillis();
    }

    /** The Julian day number (2440588 = 1970-01-01) of the calendar day shown in c's zone. */
    private static int julianDay(Calendar c) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Rebuilding the day at UTC midnight makes the milliseconds an exact multiple of 86400000,
        // one day, so the division is whole.
        return (int) (utc.getTimeInMillis() / 86400000L + 2440588L);
    }
    private static int nativeGet(long ptr, int field) {
        Calendar c = calendar(ptr);
        if (field == LUNAR_YEAR_FIELD || field == LUNAR_MONTH_FIELD || field == LUNAR_DAY_FIELD) {
            return LunarCalendar.get(c, field);
        }
        if (field == DAY_OF_YEAR_FIELD) {
            // the day index the calendar screens key instances by, as the cursor's start_day
            return julianDay(c);
        }
        int value = c.get(calendarField(field, false));
        // Offsets come back in seconds, e.g. 28800000 ms becomes 28800; HOUR_FIELD reads the
        // 12-hour HOUR.
        return field == ZONE_OFFSET_FIELD || field == DST_OFFSET_FIELD ? value / 1000 : value;
    }
    private static void nativeSetTimeInSeconds(long ptr, long timeInSeconds) {
        calendar(ptr).setTimeInMillis(timeInSeconds * 1000);
    }
    private static long nativeGetTimeInSeconds(long ptr) {
        // floorDiv rounds negative times down: -1500 ms gives -2 s, where plain division would
        // give -1.
        return Math.floorDiv(calendar(ptr).getTimeInMillis(), 1000L);
    }
    private static void nativeAdd(long ptr, int field, int amount) {
        Calendar c = calendar(ptr);
        if (field == LUNAR_YEAR_FIELD || field == LUNAR_MONTH_FIELD || field == LUNAR_DAY_FIELD) {
            LunarCalendar.add(c, field, amount);
            return;
        }
        // Code 20 maps to DAY_OF_MONTH here, so adding to the Julian day field adds days.
        c.add(calendarField(field, true), amount);
    }
    private static int nativeGetTimeZoneRawOffset(long ptr) {
        return calendar(ptr).getTimeZone().getRawOffset() / 1000;
    }
    private static int nativeGetDefaultTimeZoneRawOffset() {
        return TimeZone.getDefault().getRawOffset() / 1000;
    }
    private static String nativeGetLunarMonthName(long ptr) {
        // The leap sign is removed before the name lookup; getLunarMonthName adds the marker.
        return LunarCalendar.monthName(Math.abs(LunarCalendar.get(calendar(ptr), LUNAR_MONTH_FIELD)));
    }
    private static String nativeGetLunarDayName(long ptr) {
        return LunarCalendar.dayName(LunarCalendar.get(calendar(ptr), LUNAR_DAY_FIELD));
    }
    private static String nativeGetSolarFestival( long ptr ) {
        return LunarCalendar.solarFestival(calendar(ptr));
    }
    private static String nativeGetLunarFestival( long ptr, int lunar_leap ) {
        // A lunar_leap value of 1 gives an empty result without a lookup.
        return lunar_leap == 1 ? "" : LunarCalendar.lunarFestival(calendar(ptr));
    }
    private static String nativeGetWeekFestival( long ptr ) {
        return LunarCalendar.weekFestival(calendar(ptr));
    }
    private static int nativeIsHoliday( long ptr ) {
        return LunarCalendar.isHoliday(calendar(ptr)) ? 1 : 0;
    }
    private static int nativeIsWorkday( long ptr ) {
        return LunarCalendar.isAdjustedWorkday(calendar(ptr)) ? 1 : 0;
    }
    private static void nativeSetJulianDay( long ptr, int julian) {
        // Julian day 2440588 is 1970-01-01; the time becomes midnight of that day.
        Calendar c = calendar(ptr);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Only the UTC date of that day is used; c keeps its own zone.
        utc.setTimeInMillis((julian - 2440588L) * 86400000L);
        c.clear();
        c.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.getTimeInMillis();
    }

    private static Calendar calendar(long ptr) {
        Object o = NativeHeap.object(ptr);
        // a freed or zero handle reads as the current time
        return o instanceof Calendar ? (Calendar) o : Calendar.getInstance();
    }

    /** The java.util.Calendar field for a ZXDate field code (HOUR is set as the 24-hour field). */
    private static int calendarField(int field, boolean setting) {
        // Code 20 reaches this switch only from nativeAdd, since nativeSet and nativeGet handle it
        // first; code 6 is the real day of year.
        switch (field) {
            case DAY_OF_YEAR_FIELD:
                return Calendar.DAY_OF_MONTH;
            case DAY_OF_YEAR_ALIAS_FIELD:
                return Calendar.DAY_OF_YEAR;
            case HOUR_FIELD:
                return setting ? Calendar.HOUR_OF_DAY : Calendar.HOUR;
            case ZONE_OFFSET_FIELD:
                return Calendar.ZONE_OFFSET;
            case DST_OFFSET_FIELD:
                return Calendar.DST_OFFSET;
            default:
                return field;
        }
    }
}
