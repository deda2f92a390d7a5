package com.velrizo.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.velrizo.calendar.utils.EventRecurrence;
import com.velrizo.calendar.utils.RepeatMode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Where a recurrence ends: COUNT, UNTIL, and how they read back. */
public class EventRecurrenceTest {
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");

    private static long at(int y, int m, int d, int h) {
        Calendar c = Calendar.getInstance(ZONE);
        c.clear();
        c.set(y, m - 1, d, h, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static List<Integer> days(List<Long> starts) {
        List<Integer> days = new ArrayList<>();
        Calendar c = Calendar.getInstance(ZONE);
        for (long s : starts) {
            c.setTimeInMillis(s * 1000);
            days.add(c.get(Calendar.MONTH) * 100 + 100 + c.get(Calendar.DAY_OF_MONTH));
        }
        return days;
    }

    @Test
    public void countAndUntilEndTheSeries() {
        long start = at(2026, 3, 3, 9);
        long from = at(2026, 1, 1, 0);
        long to = at(2027, 1, 1, 0);

        EventRecurrence daily = EventRecurrence.parse("FREQ=DAILY;COUNT=3");
        assertEquals(List.of(303, 304, 305), days(daily.expand(start, 3600, ZONE, from, to)));
        // COUNT counts from the first occurrence, not from the range asked for
        assertEquals(List.of(305), days(daily.expand(start, 3600, ZONE, at(2026, 3, 5, 0), to)));

        EventRecurrence biweekly = EventRecurrence.parse("FREQ=WEEKLY;INTERVAL=2;BYDAY=TU,TH;UNTIL=20260319T020000Z");
        assertEquals(List.of(303, 305, 317, 319), days(biweekly.expand(start, 3600, ZONE, from, to)));

        // a date-only UNTIL includes that day; the 31st is skipped in shorter months
        EventRecurrence monthly = EventRecurrence.parse("FREQ=MONTHLY;BYMONTHDAY=31;UNTIL=20260731");
        assertEquals(List.of(331, 531, 731), days(monthly.expand(at(2026, 3, 31, 9), 3600, ZONE, from, to)));

        assertEquals("FREQ=WEEKLY;INTERVAL=2;UNTIL=20260401;BYDAY=TU,TH", biweekly.toRuleWithUntil("20260401"));
    }

    @Test
    public void repeatModeKeepsEveryNthMonthWithNoDaysNamed() {
        // every second month on the start's day: described, and not taken for "no repeat" (which
        // the editor saves as no rule)
        RepeatMode mode = new RepeatMode(EventRecurrence.parse("FREQ=MONTHLY;INTERVAL=2"));
        assertEquals("每2个月的", mode.getDescription());
        assertNotEquals(RepeatMode.REPEAT_NONE, mode.repeatType);
        assertEquals("FREQ=MONTHLY;INTERVAL=2", mode.toEventRecurrence().toString());
    }

    @Test
    public void repeatModeReadsMonthlyWeekdayAndIntervalRulesBack() {
        // written back unchanged when the event is saved: the last Friday, and every Friday of the month
        assertEquals("FREQ=MONTHLY;BYDAY=-1FR",
                new RepeatMode(EventRecurrence.parse("FREQ=MONTHLY;BYDAY=-1FR")).toEventRecurrence().toString());
        assertEquals("FREQ=MONTHLY;BYDAY=FR",
                new RepeatMode(EventRecurrence.parse("FREQ=MONTHLY;BYDAY=FR")).toEventRecurrence().toString());
        // every third week with no days named
        assertEquals("每3周的", new RepeatMode(EventRecurrence.parse("FREQ=WEEKLY;INTERVAL=3")).getDescription());
    }
}
