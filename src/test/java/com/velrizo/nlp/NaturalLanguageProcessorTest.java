/*
 * Checks the offline sentence parser against a fixed base time, Wednesday 2026-03-04 10:00.
 * Relative words therefore always resolve to the same dates. Each case feeds one sentence through
 * the shared `parse` helper. It then compares the title, start, end, participants, type, all-day
 * flag or schedule check the parser reports.
 */
package com.velrizo.nlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;

/** Quick add: a sentence becomes a title, a time and participants. */
public class NaturalLanguageProcessorTest {

    /**
     * The base time pins "now", so 明天 always means 2026-03-05; the third argument is passed as
     * null.
     */
    private static NlpResult parse(NaturalLanguageProcessor nlp, String text) {
        nlp.parseOffline(text, "2026-03-04 10:00:00", null);
        return nlp.getResult();
    }

    @Test
    public void chineseAndEnglishSentences() {
        NaturalLanguageProcessor nlp = new NaturalLanguageProcessor();
        // With this contact known, the name 张三 in a sentence can be picked out as a participant.
        nlp.setContacts(Collections.singletonList(contact("张三")));

        // From base Wednesday 03-04, 明天 gives 03-05, and 下午3点到5点 gives 15:00 to 17:00.
        NlpResult r = parse(nlp, "明天下午3点到5点和张三开会");
        assertEquals("张三开会", r.getTitle());
        assertEquals("[2026, 3, 5, 15, 0, 0]", fields(r.getStart()));
        assertEquals("[2026, 3, 5, 17, 0, 0]", fields(r.getEnd()));
        assertEquals(Collections.singletonList("张三"), r.getParticipants());
        // the type is one the app's calendars know, from the title's words (Work when none tells)
        assertEquals(1, r.getType());
        // The expected type values are those the parser returns for these titles.
        assertEquals(4, parse(nlp, "周五晚上7点跑步").getType());
        assertEquals(10, parse(nlp, "明天 妈妈生日").getType());

        // Next week's Monday from Wednesday 03-04 is 03-09, and 九点半 gives 9:30.
        r = parse(nlp, "下周一上午九点半面试");
        assertEquals("面试", r.getTitle());
        assertEquals("[2026, 3, 9, 9, 30, 0]", fields(r.getStart()));

        // A date with no time of day comes out as an all-day event.
        r = parse(nlp, "3月20日 体检");
        assertTrue(r.isAllDay());
        assertEquals("体检", r.getTitle());

        r = parse(nlp, "Lunch with Tom tomorrow at 12:30pm");
        assertEquals("Lunch with Tom", r.getTitle());
        assertEquals("[2026, 3, 5, 12, 30, 0]", fields(r.getStart()));

        assertTrue(nlp.isSchedule("周五晚上聚餐"));
        assertFalse(nlp.isSchedule("你好"));
    }

    /** Base 2026-03-04 10:00: a passed 9am is tomorrow morning, a passed slash date next year, a colon time before "4pm" the afternoon. */
    @Test
    public void passedTimesAndDates() {
        NaturalLanguageProcessor nlp = new NaturalLanguageProcessor();
        assertEquals("[2026, 3, 5, 9, 0, 0]", fields(parse(nlp, "Call Tom at 9am").getStart()));
        assertEquals("[2027, 1, 5, 0, 0, 0]", fields(parse(nlp, "1/5 dentist").getStart()));
        assertEquals("[2026, 3, 5, 14, 0, 0]", fields(parse(nlp, "Meeting tomorrow 2:00 - 4pm").getStart()));
    }

    /**
     * Puts all six date parts in one string, so one assertEquals checks them together and a
     * failure shows every part.
     */
    private static String fields(com.velrizo.utils.ZXDate d) {
        return "[" + d.getYear() + ", " + d.getMonth() + ", " + d.getDay() + ", " + d.getHour() + ", " + d.getMinute() + ", " + d.getSecond() + "]";
    }

    /**
     * Only the name is set, which is all the participant match in these tests reads.
     */
    private static com.velrizo.models.ContactEntity contact(String name) {
        com.velrizo.models.ContactEntity c = new com.velrizo.models.ContactEntity();
        c.setName(name);
        return c;
    }
}
