/*
 * Maps the calendar's first weekday to and from an integer code, with Sunday as 1 and Monday as 2.
 */
package com.velrizo.account.enums;

/**
 * 日历日期首日
 * 
 */
public enum CalendarFirstWeekday
{
    /**
     * 星期日
     */
    Sunday(1),
    /**
     * 星期一
     */
    Monday(2);
    
    private final int code;
    
    private CalendarFirstWeekday(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
    
    public static CalendarFirstWeekday fromCode(int code)
    {
        CalendarFirstWeekday result;
        
        // Only 2 yields Monday; every other code, such as 0 or 7, falls back to Sunday.
        switch(code)
        {
            case 2:
                result = Monday;
                break;
            case 1:
            default:
                result = Sunday;
        }
        
        return result;
    }
}
