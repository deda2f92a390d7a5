/*
 * A checked exception that carries a message for date-related errors.
 */
package com.velrizo.calendar.utils;

/**
 * A date exception class
 */
public class DateException extends Exception {

    private static final long serialVersionUID = -288975468799379529L;

    public DateException(String message) {
        super(message);
    }
}
