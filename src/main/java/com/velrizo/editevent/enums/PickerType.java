package com.velrizo.editevent.enums;

/**
 * Which pickers DateAndTimePickerActivity shows: both, only the date or only the time.
 */
public enum PickerType {
    Both,
    DatePicker,
    TimePicker
}
