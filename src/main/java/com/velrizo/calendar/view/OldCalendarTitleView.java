/*
 * A text view that shows a calendar title for the focused date, formatted by a pattern chosen from
 * string resources according to the view mode; the constructors only pass through to TextView so
 * it can be created in code or inflated from XML.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.utils.ZXDate;

@Deprecated
public class OldCalendarTitleView extends TextView {
    public OldCalendarTitleView(Context context) {
        super(context);
    }

    public OldCalendarTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldCalendarTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each of the four modes formats the date with its own resource pattern, and day view uses the
     * standard date format; a null mode throws from the enum switch, and a mode with no case
     * leaves the text unchanged.
     */
    public void updateTitle(ZXDate focusDate, CalendarViewMode mode) {
        switch (mode) {
            case WeekView:
                setText(focusDate.format(getResources().getString(R.string.week_mode_calendar_mode_title_datetime_format)));
                break;
            case DayView:
                setText(focusDate.format(getResources().getString(R.string.date_format_standard)));
                break;
            case MonthView:
                setText(focusDate.format(getResources().getString(R.string.month_mode_calendar_mode_title_datetime_format)));
                break;
            case ListView:
                setText(focusDate.format(getResources().getString(R.string.list_mode_calendar_mode_title_datetime_format)));
                break;
        }
    }
}
