/*
 * Checks ZXDate's fields, its month and day arithmetic, its Julian day keys, its lunar dates,
 * festivals and holidays, and that a clone can change independently. The first test sets the
 * default time zone to Shanghai, and after each test it is restored from the zone captured when
 * the test instance was built.
 */
package com.velrizo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

/** Date arithmetic and the lunar calendar behind the month view. */
public class ZXDateTest {
    /**
     * JUnit builds a new instance for each test, so this holds the zone as it was before that test
     * changed it.
     */
    private final TimeZone original = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(original);
    }

    @Test
    public void arithmeticAndLunarCalendar() {
        // A fixed zone makes the offset and the day boundaries independent of the machine running
        // the test.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        ZXDate date = new ZXDate(2026, 1, 31, 15, 30, 0);
        assertEquals(2026, date.getYear());
        assertEquals(1, date.getMonth());
        assertEquals(31, date.getDay());
        assertEquals(15, date.getHour());
        // January 31 plus one month falls in February 2026, which has 28 days, so the day comes
        // out as 28.
        date.addField(ZXDate.MONTH_FIELD, 1);
        assertEquals(2, date.getMonth());
        assertEquals(28, date.getDay());
        // UTC+8 in seconds: 8 × 3600 = 28800.
        assertEquals(28800, date.getTimeZoneRawOffset());
        // the day key the calendar screens compare with the instances' start_day (Julian day)
        assertEquals(2461110, new ZXDate(2026, 3, 10, 23, 59, 0).getJulianDay());
        // A time of 23:59 checks that adding one day moves the Julian day by exactly one.
        assertEquals(2461111, new ZXDate(2026, 3, 10, 23, 59, 0).addDays(1).getJulianDay());

        // 2026-02-17 is the first day of the lunar year
        ZXDate newYear = new ZXDate(2026, 2, 17, 9, 0, 0);
        assertEquals(1, newYear.getLunarMonth());
        assertEquals(1, newYear.getLunarDay());
        assertEquals("正月", newYear.getLunarMonthName());
        assertEquals("初一", newYear.getLunarDayName());
        assertTrue(newYear.getFestivals().contains("春节"));
        assertTrue(newYear.isHoliday());
        assertFalse(new ZXDate(2026, 3, 18, 9, 0, 0).isHoliday());
        assertTrue(new ZXDate(2026, 10, 1, 9, 0, 0).getFestivals().contains("国庆节"));
        assertTrue(new ZXDate(2026, 5, 10, 9, 0, 0).getFestivals().contains("母亲节"));
    }

    @Test
    public void aCloneIsTheSameDateAndChangesApart() throws Exception {
        ZXDate date = new ZXDate(2026, 3, 10, 9, 30, 0);
        ZXDate copy = (ZXDate) date.clone();
        // After setDay on the copy, the original must still read day 10, so the two dates do not
        // share state.
        assertEquals(date.getTimeInSeconds(), copy.getTimeInSeconds());
        copy.setDay(20);
        assertEquals(20, copy.getDay());
        assertEquals(10, date.getDay());
    }
}
