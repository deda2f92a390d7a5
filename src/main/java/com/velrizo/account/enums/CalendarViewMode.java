/*
 * Maps the calendar view modes to integer codes 0 to 3 and back, with ListView as the fallback for
 * unknown codes.
 */
package com.velrizo.account.enums;

public enum CalendarViewMode
{
    /**
     * 列表视图
     */
    ListView(0),
    /**
     * 月视图
     */
    MonthView(1),
    /**
     * 周视图
     */
    WeekView(2),
    /**
     * 日视图
     */
    DayView(3);
    
    private final int code;
    
    private CalendarViewMode(int code)
    {
        this.code = code;
    }
    
    public int getCode()
    {
        return code;
    }
    
    public static CalendarViewMode fromCode(int code)
    {
        // ListView is preset, so any code outside 1 to 3, for example -1 or 4, returns ListView
        // without a default branch.
        CalendarViewMode calendarViewMode = CalendarViewMode.ListView;
        
        switch(code){
            case 1:
                calendarViewMode = CalendarViewMode.MonthView;
                break;
            case 2:
                calendarViewMode = CalendarViewMode.WeekView;
                break;
            case 3:
                calendarViewMode = CalendarViewMode.DayView;
                break;
        }
        
        return calendarViewMode;
    }
}
