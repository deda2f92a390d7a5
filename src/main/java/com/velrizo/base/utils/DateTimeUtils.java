/*
 * Date and time helpers that parse date strings, move timestamps between UTC and local time, and
 * count days. Every local/UTC conversion passes through addDefaultOffset or subtractDefaultOffset
 * into shiftByOffset, using the default zone's raw offset, so daylight saving is not part of the
 * shift. Day indexes come from shifting to local millis and handing them to
 * UnitUtils.millisToDays, and unitToMillis runs that path in reverse. Helpers built on ZXDate
 * compare its fields or its getDayIndex values. The lazily created calendar field is the only
 * mutable shared state.
 */
package com.velrizo.base.utils;

import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.calendar.model.WeekdayHelper;
import com.velrizo.utils.ZXDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils {

	public static Calendar calendar = null;
	/**
	 * The instance is created on the first call and then shared by every caller. Because the field
	 * is public, callers can also replace it.
	 */
	public static Calendar getCalendar() {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		return calendar;
	}

	private static final int hoursPerDay = 24;
	private static final int defaultPageSize = 20;
	/**
	 * These values are computed in declaration order: 60, then 60 × 60 = 3600, then 24 × 3600 =
	 * 86400 seconds, then 86,400,000 millis per day.
	 */
	@Deprecated
	public static long secondsPerMinute = 60L;
	@Deprecated
	public static long secondsPerHour = 60L * secondsPerMinute;
	@Deprecated
	public static long secondsPerDay = (long) hoursPerDay * secondsPerHour;
	@Deprecated
	public static long millisPerDay = 1000L * secondsPerDay;

	/**
	 * Builds a fresh ZXDate and copies from date only the fields the mode keeps. List and day
	 * views copy year, month and day. Week view copies the full time in seconds. Month view copies
	 * year and month. Any other mode returns the fresh date untouched.
	 */
	private static ZXDate truncateToViewMode(ZXDate date, CalendarViewMode calendarViewMode) {
		ZXDate targetDate = new ZXDate();

		switch (calendarViewMode) {
			case ListView:
			case DayView:
				targetDate.setYear(date.getYear());
				targetDate.setMonth(date.getMonth());
				targetDate.setDay(date.getDay());
				break;
			case WeekView:
				targetDate.setTimeInSeconds(date.getTimeInSeconds());
				break;
			case MonthView:
				// clamp the current day to the last day of the target month
				int lastDayOfMonth = date.lastDayOfMonth().getDay();
				if (targetDate.getDay() > lastDayOfMonth) {
					targetDate.setDay(lastDayOfMonth);
				}

				targetDate.setYear(date.getYear());
				targetDate.setMonth(date.getMonth());
				break;
			default:
				break;
		}

		return targetDate;
	}

	public static long getViewModeMillis(ZXDate date, CalendarViewMode calendarViewMode) {
		ZXDate targetDate = truncateToViewMode(date, calendarViewMode);
		// The value returned is the truncated date's getTimeInSeconds result.
		return targetDate.getTimeInSeconds();
	}

	public static int parseDayIndex(String value) {
		java.util.Date date = ZXDate.parse(value);
		return toDayIndex(date.getTime());
	}

	/** The time string as whole seconds since the epoch. */
	public static int toTimestamp(String time) {
		return (int) TimeUnit.MILLISECONDS.toSeconds(parseMillis(time));
	}

	public static long parseMillis(String millis) {
		return ZXDate.parse(millis).getTime();
	}

	/**
	 * The 24-character form is yyyy-MM-ddTHH:mm:ss.SSSZ; any other length uses the 20-character
	 * form without millis. The trailing Z is matched as a literal, and the time is read as UTC.
	 */
	public static long parseIsoTime(String time) throws ParseException {

		String ios = time;
		SimpleDateFormat iso;
		if (ios.length() == 24) {
			iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		} else {
			iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		}
		// Without this, the format would read the text in the device's default zone rather than as
		// UTC.
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		// A string that doesn't match the chosen pattern throws ParseException, which is passed on
		// to the caller.
		long utcMillis = (iso.parse(ios)).getTime();
		return utcMillis;
	}

	public static long toLocalMillis(long utcMillis) {
		return addDefaultOffset(utcMillis);
	}

	public static long toLocalSeconds(long utcSeconds) {
		return addDefaultOffsetSeconds(utcSeconds);
	}

	public static long toUtcMillis(long localMillis) {
		return subtractDefaultOffset(localMillis);
	}

	public static long toUtcSeconds(long localSeconds) {
		return subtractOffsetSeconds(localSeconds);
	}

	/**
	 * The shift is done in millis and then divided back. For example, in a zone with a raw offset
	 * of 7,200,000 ms, 1000 s becomes 1,000,000 + 7,200,000 = 8,200,000 ms, which is 8200 s.
	 */
	public static long addDefaultOffsetSeconds(long seconds){
		long millis = seconds * 1000L;
		return addDefaultOffset(millis) / 1000L;
	}

	public static long addDefaultOffset(long millis){
		// The raw offset is the zone's standard offset without daylight saving, so the shift is
		// the same in every season.
		long offset = TimeZone.getDefault().getRawOffset();
		return shiftByOffset(millis, offset);
	}

	public static long subtractOffsetSeconds(long seconds) {
		long millis = seconds * 1000L;
		return subtractDefaultOffset(millis) / 1000L;
	}

	public static long subtractDefaultOffset(long millis){
		// Negating the offset lets shiftByOffset subtract it, so
		// subtractDefaultOffset(addDefaultOffset(x)) returns x.
		long offset = -TimeZone.getDefault().getRawOffset();
		return shiftByOffset(millis, offset);
	}

	private static long shiftByOffset(long millis, long offset) {
		return millis + offset;
	}

	public static boolean isTodayMillis(long millis){
		// ZXDate(long) is given seconds throughout this class, which is why the millis are divided
		// by 1000 first.
		ZXDate date = new ZXDate(millis / 1000L);
		return isToday(date);
	}

	public static boolean isToday(ZXDate date) {
		ZXDate now = new ZXDate();
		// Only year, month and day are compared, so any time within the same calendar date counts
		// as today.
		return now.getYear() == date.getYear() && now.getMonth() == date.getMonth() && now.getDay() == date.getDay();
	}

	public static int toDayIndex(long millis){
		// Shifting to local time first puts the day boundary at local midnight before UnitUtils
		// turns millis into days.
		long localMillis = localMillis(millis);
		return UnitUtils.millisToDays(localMillis);
	}

	public static int getTodayIndex(){
		return UnitUtils.millisToDays(todayMillis());
	}

	public static long currentMillis() {
		return System.currentTimeMillis();
	}

	public static long todayMillis() {
		long utcMillis = System.currentTimeMillis();
		return localMillis(utcMillis);
	}

	public static long localMillis(long utcMillis) {
		return addDefaultOffset(utcMillis);
	}

	public static long toZoneMillis(TimeZone zone, long millis){
		int offset = zone.getRawOffset();
		return shiftByOffset(millis, offset);
	}

	public static long daysFromToday(long millis){
		// This is the difference of two local day indexes: 0 for today, negative for earlier days.
		return toDayIndex(millis) - getTodayIndex();
	}

	public static long daysFromNow(long targetDate) {
		long currentDate = System.currentTimeMillis();
		return daysBetweenMillis(currentDate, targetDate);
	}

	public static long daysBetweenMillis(long startDate, long endDate) {
		ZXDate date1 = new ZXDate(startDate / 1000);
		ZXDate date2 = new ZXDate(endDate / 1000);
		// Counts with ZXDate.getDayIndex rather than toDayIndex, and the result is positive when
		// endDate is the later day.
		return daysBetween(date1, date2);
	}

	public static long daysBetween(ZXDate date1, ZXDate date2) {
		long startDate = date1.getDayIndex();
		long endDate = date2.getDayIndex();
		return endDate - startDate;
	}

	public static boolean isSameDay(ZXDate start, ZXDate end) {
		long days = daysBetween(start, end);
		return 0 == days;
	}

	public static long unitToMillis(int unitDate){
		long localMillis = UnitUtils.daysToMillis(unitDate);
		// Converts the day index back through UnitUtils.daysToMillis, then removes the raw offset
		// to give UTC millis. This is the reverse of toDayIndex.
		return subtractDefaultOffset(localMillis);
	}

	/**
	 * The moment offsetMillis after today's local midnight, as UTC millis. For example, an offset
	 * of one day gives tomorrow's midnight.
	 */
	public static long fromDayOffsetMillis(long offsetMillis) {
		return unitToMillis(getTodayIndex()) + offsetMillis;
	}

	public static long unitToDayCount(int unitDate){
		// Returns seconds, from UnitUtils.millisToSeconds, of the UTC millis produced by
		// unitToMillis.
		long millis = unitToMillis(unitDate);
		return UnitUtils.millisToSeconds(millis);
	}

	public static ZXDate roundUpToHalfHour(ZXDate date) {
		if (date == null) {
			return null;
		}

		ZXDate outDate = new ZXDate(date.getTimeInSeconds());
		// Integer division floors to the current 1800-second slot, and the +1 always moves to the
		// next one. For example, 1000 becomes 1800, and an exact 1800 becomes 3600. Slots are
		// aligned to epoch seconds, not to local wall time.
		outDate.setTimeInSeconds(((outDate.getTimeInSeconds() / 1800L) + 1L) * 1800L);
		return outDate;
	}

	public static int compareNullable(String lhs, String rhs) {
		// Null sorts before any non-null string, and two nulls compare as equal.
		if (rhs == null) {
			return lhs == null ? 0 : 1;
		} else if (lhs == null) {
			return -1;
		} else {
			return lhs.compareTo(rhs);
		}
	}

	public static long startOfDay(long millis) {
		// Example with a raw offset of 7,200,000 ms: 90,000,000 becomes local 97,200,000. That
		// floors to day 1, which is 86,400,000, and subtracting the offset gives 79,200,000, the
		// UTC instant of local midnight.
		long localMillis = toLocalMillis(millis);
		long localDay = TimeUnit.MILLISECONDS.toDays(localMillis);
		long utcDay = TimeUnit.DAYS.toMillis(localDay);
		return toUtcMillis(utcDay);
	}

	public static long startOfDaySeconds(long seconds) {
		long millis = TimeUnit.SECONDS.toMillis(seconds);
		long start = startOfDay(millis);
		return TimeUnit.MILLISECONDS.toSeconds(start);
	}

	// difference between the week containing the date and the current week, using the configured first weekday
	public static long offsetFromCurrentWeek(ZXDate date) {
		int firstDayOfWeek = WeekdayHelper.getInstance().getFirstWeekday().getCode();
		// Subtracts the getDayIndex values of the two week starts, each computed with the same
		// configured first weekday.
		return date.firstDayOfWeek(firstDayOfWeek).getDayIndex() - new ZXDate().firstDayOfWeek(firstDayOfWeek).getDayIndex();
	}

}
