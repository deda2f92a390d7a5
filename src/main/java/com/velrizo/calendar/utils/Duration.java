/*
 * Parses a duration string into a sign and per-unit counts and converts it to milliseconds. parse
 * resets every field first, so one instance can be reused for several strings.
 */
package com.velrizo.calendar.utils;

/**
 * An RFC 2445 duration such as "P3600S", "PT1H30M", "P1D" or "-P1W", as the Android calendar
 * provider stores it.
 */
public class Duration {
    public int sign = 1;
    public int weeks;
    public int days;
    public int hours;
    public int minutes;
    public int seconds;

    /**
     * Digits accumulate in n, and the unit letter that follows takes n. 'T' is skipped, so 'M'
     * always means minutes: "PT1H30M" gives hours 1 and minutes 30. An empty string leaves a zero
     * duration, a letter with no digits stores 0, and digits after the last letter are dropped.
     */
    public void parse(String str) throws DateException {
        sign = 1;
        weeks = days = hours = minutes = seconds = 0;
        int len = str.length();
        int index = 0;
        if (len < 1) {
            return;
        }
        char c = str.charAt(0);
        if (c == '-') {
            sign = -1;
            index++;
        } else if (c == '+') {
            index++;
        }
        // A string that is only a sign, or has no 'P' after the sign, throws DateException.
        if (len <= index || str.charAt(index) != 'P') {
            throw new DateException("Duration.parse(str='" + str + "') expected 'P' at index=" + index);
        }
        index++;
        int n = 0;
        for (; index < len; index++) {
            c = str.charAt(index);
            if (c >= '0' && c <= '9') {
                n = n * 10 + (c - '0');
            } else if (c == 'W') {
                weeks = n;
                n = 0;
            } else if (c == 'H') {
                hours = n;
                n = 0;
            } else if (c == 'M') {
                minutes = n;
                n = 0;
            } else if (c == 'S') {
                seconds = n;
                n = 0;
            } else if (c == 'D') {
                days = n;
                n = 0;
            } else if (c != 'T') {
                throw new DateException("Duration.parse(str='" + str + "') unexpected char '" + c + "' at index=" + index);
            }
        }
    }

    /** The duration in milliseconds. */
    public long getMillis() {
        // The sign goes into the factor and long arithmetic is used throughout. For example
        // "-PT1H30M" gives -1000 * (3600 + 1800) = -5,400,000.
        long factor = 1000L * sign;
        return factor * ((7L * 24 * 60 * 60 * weeks) + (24L * 60 * 60 * days) + (60L * 60 * hours) + (60L * minutes) + seconds);
    }
}
