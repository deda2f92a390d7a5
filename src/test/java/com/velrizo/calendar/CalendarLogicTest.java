/*
 * Checks CalendarLogic's month grid, week start and day, week and month steps against fixed dates,
 * and checks that DateTimeUtils.parseIsoTime returns the same epoch millis as Instant.parse under
 * several default zones. The week start is kept in the shared WeekdayHelper singleton. Tests
 * change it and the @After hook puts Sunday back. Each setDate here comes after the week start it
 * is meant to use.
 */
package com.velrizo.calendar;

import static org.junit.Assert.assertEquals;

import com.velrizo.account.enums.CalendarFirstWeekday;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.calendar.model.WeekdayHelper;
import com.velrizo.utils.ZXDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.TimeZone;

/** Month grid and week start rules the calendar views are laid out from. */
@RunWith(RobolectricTestRunner.class)
public class CalendarLogicTest {

    /**
     * Runs after every test, so a Monday start set in one test does not reach later tests that
     * read the same singleton.
     */
    @After
    public void resetWeekStart() {
        WeekdayHelper.getInstance().setFirstWeekday(CalendarFirstWeekday.Sunday);
    }

    /**
     * Month and day are printed as stored and unpadded, so a February date reads like 2026-2-9;
     * the expected strings depend on this format.
     */
    private static String ymd(ZXDate d) {
        return d.getYear() + "-" + d.getMonth() + "-" + d.getDay();
    }

    /**
     * daysSince counts from the grid start forward to the grid end, and adding one makes the span
     * inclusive. With a Monday start in February 2026 that is 34 days, +1 = 35, /7 = 5 rows.
     */
    private static int rows(CalendarLogic logic) {
        return (logic.getGridStart().daysSince(logic.getGridEnd()) + 1) / 7;
    }

    @Test
    public void monthGridAndWeekFollowFirstWeekday() {
        CalendarLogic logic = new CalendarLogic();

        WeekdayHelper.getInstance().setFirstWeekday(CalendarFirstWeekday.Monday);
        logic.setDate(new ZXDate(2026, 2, 11));
        assertEquals("2026-1-26", ymd(logic.getGridStart()));
        assertEquals("2026-3-1", ymd(logic.getGridEnd()));
        assertEquals(5, rows(logic));
        assertEquals("2026-2-9", ymd(logic.getWeekStart()));

        WeekdayHelper.getInstance().setFirstWeekday(CalendarFirstWeekday.Sunday);
        logic.setDate(new ZXDate(2026, 2, 11));
        // With a Sunday start the month's 1st is itself the grid's first day, so no days of
        // January are drawn.
        assertEquals("2026-2-1", ymd(logic.getGridStart()));
        assertEquals("2026-2-28", ymd(logic.getGridEnd()));
        // 27 days from the 1st to the 28th, +1 = 28, /7 = 4 rows: the month fills the grid
        // exactly.
        assertEquals(4, rows(logic));
        assertEquals("2026-2-8", ymd(logic.getWeekStart()));
        // six rows: August 2026 starts on a Saturday
        logic.setDate(new ZXDate(2026, 8, 20));
        assertEquals(6, rows(logic));
    }

    @Test
    public void movesStepByDayWeekAndMonth() {
        CalendarLogic logic = new CalendarLogic();
        // Starting on the month's last day makes the next-day step cross into February and the
        // week step cross back; the month step keeps the day of month, 25.
        logic.setDate(new ZXDate(2026, 1, 31));
        logic.moveToNextDay();
        assertEquals("2026-2-1", ymd(logic.getCurrentDate()));
        logic.moveToPreviousWeek();
        assertEquals("2026-1-25", ymd(logic.getCurrentDate()));
        logic.moveToNextMonth();
        assertEquals("2026-2-25", ymd(logic.getCurrentDate()));
        assertEquals("2026-2-1", ymd(logic.getMonthStart()));
    }

    /** A server's UTC time (OSS upload expiry, message times) is the same moment in any device zone, summer too. */
    @Test
    public void isoUtcTimeIsTheSameMomentInEveryZone() throws Exception {
        // The default zone is process-wide. It is saved here and put back in finally, so a failed
        // assert still leaves later tests on the device zone.
        TimeZone device = TimeZone.getDefault();
        try {
            for (String zone : new String[]{"Asia/Shanghai", "Europe/Berlin", "America/New_York"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                // The zone ID is the assertion message, so a failure names its zone; the second
                // string also checks that fractional milliseconds survive parsing.
                assertEquals(zone, Instant.parse("2026-07-01T12:00:00Z").toEpochMilli(),
                        DateTimeUtils.parseIsoTime("2026-07-01T12:00:00Z"));
                assertEquals(zone, Instant.parse("2026-01-15T08:30:00.250Z").toEpochMilli(),
                        DateTimeUtils.parseIsoTime("2026-01-15T08:30:00.250Z"));
            }
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
