/*
 * Holds one calendar repeat rule in a form that is easy to edit and describe, and converts it to
 * and from EventRecurrence. The EventRecurrence constructor reads freq, interval, BYDAY,
 * BYMONTHDAY and UNTIL and picks one REPEAT_ constant for repeatType; toEventRecurrence writes
 * fields back according to that type. repeatType decides which of weekDays, monthDays or the
 * ordinalName/weekDayName pair is read, and the others may be null or left over from an earlier
 * type. setRepeatType keeps frequency, and interval for the fixed types, in step with the chosen
 * type, while the add and remove methods edit the day lists. getDescription turns the rule into a
 * Chinese sentence.
 */
package com.velrizo.calendar.utils;

import android.text.format.Time;

import com.velrizo.utils.ZXDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RepeatMode implements Serializable,Cloneable {

    private static final long serialVersionUID = -6410602188221217961L;
    
    public static final int REPEAT_NONE = 0; //无
    public static final int REPEAT_DAILY= 1; //每天
    public static final int REPEAT_WEEKLY = 2; //每周
    public static final int REPEAT_BIWEEKLY = 3; //每两周
    public static final int REPEAT_MONTHLY = 4; //每个月
    public static final int REPEAT_YEARLY = 5; //每年
    public static final int REPEAT_WEEKDAYS = 6;//每周一到周五
    public static final int REPEAT_EVERY_N_DAYS = 7; //每隔几天
    public static final int REPEAT_WEEKLY_ON_DAYS = 8;//每周的星期几
    public static final int REPEAT_MONTHLY_ON_DAYS = 9;//每月的几号
    public static final int REPEAT_MONTHLY_ON_NTH_WEEKDAY = 10;//每月的第几个星期几
    public static final int REPEAT_YEARLY_EVERY_N = 11; //每隔几年
    
    /**
     * End of the repeat; null means no UNTIL was read or set, and toEventRecurrence then writes no
     * end. getUntilDescription needs it to be non-null.
     */
    public ZXDate until;
    
    public int repeatType; //重复类型
    public int frequency; //频率：4=DAILY,5=WEEKLY,6=MONTHLY,7=YEARLY
    public int interval; //间隔

    /**
     * The index is the weekday number used throughout the class, 0 = Sunday to 6 = Saturday, so
     * the values in weekDays index straight into this array.
     */
    String weekDayNames[] = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
    /**
     * Index + 1 is the BYDAY ordinal number, so index 0 stands for the number 1.
     */
    String ordinalNames[] = {"第一个", "第二个", "第三个", "第四个", "第五个"};
    
    public String weekDayName; //用于repeatType = REPEAT_MONTHLY_ON_NTH_WEEKDAY
    public String ordinalName; //用于repeatType = REPEAT_MONTHLY_ON_NTH_WEEKDAY
    private int ordinal = -1; // ordinalName 为空时 BYDAY 的序号
    public List<Integer> weekDays; // 用于repeatType = REPEAT_WEEKDAYS和REPEAT_WEEKLY_ON_DAYS
    public List<Integer> monthDays; // 用于repeatType = REPEAT_MONTHLY_ON_DAYS
    
    @Override
    public Object clone() {
        return this.copy();
    }
    
    public RepeatMode() {
        repeatType = REPEAT_NONE;
    }

    /**
     * The type is chosen from freq first and then from the BYDAY, BYMONTHDAY and interval values.
     * A freq outside the four handled values leaves repeatType at its default of 0, which is
     * REPEAT_NONE.
     */
    public RepeatMode(EventRecurrence event){
        frequency = event.freq;
        interval = event.interval;
        
        //计算repeatType
        if (frequency == EventRecurrence.DAILY){
            if (interval == 1){
                repeatType = REPEAT_DAILY;
            } else {
                repeatType = REPEAT_EVERY_N_DAYS;
            }
        } else if (frequency == EventRecurrence.WEEKLY){
            if (event.bydayCount > 0){
                repeatType = REPEAT_WEEKLY_ON_DAYS;
                weekDays = new ArrayList<Integer>();
                // Each BYDAY flag becomes a weekday number 0..6 in the order the event lists them,
                // with no sorting unless exactly five are read.
                for (int i = 0 ; i < event.bydayCount ; i ++){
                    weekDays.add(flagToWeekDay(event.byday[i]));
                }
                // Five days that sort to 1,2,3,4,5 (Monday to Friday) become REPEAT_WEEKDAYS,
                // whatever the interval. Duplicates fail the check, e.g. MO,MO,TU,WE,TH sorts to
                // 1,1,2,3,4 and stops at i = 1.
                if (weekDays.size() == 5){
                    Collections.sort(weekDays);
                    int i = 0;
                    for (i = 0; i < 5; i++) {
                        if (weekDays.get(i) != i + 1){
                            break;
                        }
                    }
                    if (i == 5){
                        repeatType = REPEAT_WEEKDAYS;
                    }
                }
            } else if (interval == 1){
                repeatType = REPEAT_WEEKLY;
            } else if (interval == 2){
                repeatType = REPEAT_BIWEEKLY;
            } else {
                // A weekly rule with no BYDAY and an interval other than 1 or 2 (e.g. 3) is kept
                // as weekly-on-days with an empty day list, so the interval survives the round
                // trip.
                repeatType = REPEAT_WEEKLY_ON_DAYS;
                weekDays = new ArrayList<Integer>();
            }
        }else if (frequency == EventRecurrence.MONTHLY){
            if (event.bydayCount > 0){
                repeatType = REPEAT_MONTHLY_ON_NTH_WEEKDAY;
                // Only the first BYDAY entry is read. bydayNum[0] is 1..5, or -1 for the last
                // one; any other number leaves ordinalName empty and is kept in ordinal. The flag
                // must map to 0..6.
                ordinal = event.bydayNum[0];
                ordinalName = (ordinal >= 1 && ordinal <= ordinalNames.length) ? ordinalNames[ordinal - 1]
                        : ordinal == -1 ? "最后一个" : "";
                weekDayName = weekDayNames[flagToWeekDay(event.byday[0])];
            } else if (event.bymonthdayCount > 0){
                repeatType = REPEAT_MONTHLY_ON_DAYS;
                monthDays = new ArrayList<Integer>();
                for (int i = 0 ; i < event.bymonthdayCount ; i ++){
                    monthDays.add(event.bymonthday[i]);
                }
            } else if (interval == 1){
                repeatType = REPEAT_MONTHLY;
            } else {
                // Likewise a monthly rule with no BYDAY or BYMONTHDAY and an interval above 1
                // becomes monthly-on-days with an empty list.
                repeatType = REPEAT_MONTHLY_ON_DAYS;
                monthDays = new ArrayList<Integer>();
            }
        }else if (frequency == EventRecurrence.YEARLY){
            if (interval == 1){
                repeatType = REPEAT_YEARLY;
            } else {
                repeatType = REPEAT_YEARLY_EVERY_N;
            }
        }
        
        if (event.until != null) {
            Time time = new Time();
            time.parse(event.until);
            // Time counts months from 0, so 1 is added; seconds are always stored as 0.
            until = new ZXDate(time.year,time.month + 1,time.monthDay,time.hour,time.minute,0);
        }
    }

    /**
     * 转换为EventRecurrence对象
     */
    public EventRecurrence toEventRecurrence(){
        // Only freq, interval, the BYDAY or BYMONTHDAY arrays for the current repeatType, and
        // UNTIL are written; other fields of the new EventRecurrence keep their defaults.
        EventRecurrence event = new EventRecurrence();
        
        event.freq = frequency;
        event.interval = interval;

        //处理ByDay,ByMonthDay
        if (repeatType == REPEAT_MONTHLY_ON_DAYS){
            // monthDays must be non-null here; setRepeatType does not create it, so callers fill
            // it with addMonthDay or come from the constructor.
            event.bymonthdayCount = monthDays.size();
            event.bymonthday = new int[event.bymonthdayCount];
            for (int i = 0;i < event.bymonthdayCount;i ++){
                event.bymonthday[i] = monthDays.get(i);
            }
        } else if  (repeatType == REPEAT_WEEKDAYS || repeatType == REPEAT_WEEKLY_ON_DAYS){
            event.bydayCount = weekDays.size();
            event.byday = new int[event.bydayCount];
            event.bydayNum = new int[event.bydayCount];
            for (int i = 0;i < event.bydayCount;i ++){
                // A BYDAY number of 0 means every such weekday in the week, with no ordinal.
                event.bydayNum[i] = 0;
                event.byday[i] = weekDayToFlag(weekDays.get(i));
            }
        } else if (repeatType == REPEAT_MONTHLY_ON_NTH_WEEKDAY){
            event.bydayCount = 1;
            event.byday = new int[1];
            event.bydayNum = new int[1];
            // parseOrdinal is 1-based, the inverse of the bydayNum - 1 lookup in the constructor,
            // gives the kept number for an empty name and -1 for any other unknown name.
            event.bydayNum[0] = parseOrdinal(ordinalName);
            event.byday[0] = parseWeekDay(weekDayName);
        }
        
        if (until != null){
            Time time = new Time();
            // The three-argument Time.set builds an all-day date from day, month and year, so the
            // hour and minute read into until are not written back; the month goes back to
            // 0-based.
            time.set(until.getDay(),until.getMonth() - 1,until.getYear());
            event.until = time.format2445();
        }
        
        return event;
    }

    //第几个
    private int parseOrdinal(String name){
        for (int i = 0; i < ordinalNames.length; ++i) {
            if (ordinalNames[i].equals(name)) {
                return i + 1;
            }
        }
        return "".equals(name) ? ordinal : -1;
    }
    
    //星期几
    private int parseWeekDay(String name) {
        // The array index is the weekday number, so it is turned into the EventRecurrence flag; an
        // unknown name yields -1.
        for (int i = 0; i < weekDayNames.length; ++i) {
            if (weekDayNames[i].equals(name)) {
                return weekDayToFlag(i);
            }
        }
        return -1;
    }

    //将星期几的数值转化为flag，用于EventRecurrence
    private int weekDayToFlag(int day) {
        switch (day) {
            case 0:
                return EventRecurrence.SU;
            case 1:
                return EventRecurrence.MO;
            case 2:
                return EventRecurrence.TU;
            case 3:
                return EventRecurrence.WE;
            case 4:
                return EventRecurrence.TH;
            case 5:
                return EventRecurrence.FR;
            case 6:
                return EventRecurrence.SA;
            default:
                return -1;
        }
    }

    //将EventRecurrence的flag转化为星期几的数值
    private int flagToWeekDay(int flag){
        switch (flag) {
            case EventRecurrence.SU:
                return 0;
            case EventRecurrence.MO:
                return 1;
            case EventRecurrence.TU:
                return 2;
            case EventRecurrence.WE:
                return 3;
            case EventRecurrence.TH:
                return 4;
            case EventRecurrence.FR:
                return 5;
            case EventRecurrence.SA:
                return 6;
            default:
                return -1;
        }
    }
    
    /**
     * 增加一个周重复的日期
     * 
     * @param weekday
     */
    public void addWeekDay(int weekday) {
        if (weekDays == null) {
            weekDays = new ArrayList<Integer>();
        }
        // The list is sorted after each add so getDescription lists days in week order; adding the
        // same day twice keeps both entries.
        weekDays.add(weekday);
        Collections.sort(weekDays);
    }

    /**
     * 删除一个周重复日期
     * 
     * @param weekday
     */
    public void removeWeekDay(int weekday) {
        if (weekDays != null) {
            // Boxing the value makes List.remove(Object) drop the first entry equal to the
            // weekday, rather than remove(int) treating it as an index.
            weekDays.remove(new Integer(weekday));
        }
    }

    /**
     * 增加一个月重复的日期
     * 
     * @param monthday
     */
    public void addMonthDay(int monthday) {
        if (monthDays == null) {
            monthDays = new ArrayList<Integer>();
        }
        // Same rules as addWeekDay: sorted after each add and duplicates kept.
        monthDays.add(monthday);
        Collections.sort(monthDays);
    }

    /**
     * 删除一个月重复的日期
     * 
     * @param monthday
     */
    public void removeMonthDay(int monthday) {
        if (monthDays != null) {
            // Boxed for the same reason as in removeWeekDay, so monthday 3 removes the value 3,
            // not the fourth entry.
            monthDays.remove(new Integer(monthday));
        }
    }


    /**
     * 设置repeatType
     * 
     * @param type
     */
    public void setRepeatType(int type) {
        // Types with a fixed interval overwrite it, so a caller must set interval after choosing
        // an every-N type, not before a fixed one. REPEAT_NONE and unknown values change only
        // repeatType.
        repeatType = type;
        // 更新数据
        switch (repeatType) {
            case REPEAT_NONE:
                break;
            case REPEAT_DAILY:
                frequency = EventRecurrence.DAILY;
                interval = 1;
                break;
            // Interval is left as the caller set it, e.g. 3 for every three days.
            case REPEAT_EVERY_N_DAYS:
                frequency = EventRecurrence.DAILY;
                break;
            case REPEAT_WEEKLY:
                frequency = EventRecurrence.WEEKLY;
                interval = 1;
                break;
            case REPEAT_BIWEEKLY:
                frequency = EventRecurrence.WEEKLY;
                interval = 2;
                break;
            case REPEAT_WEEKLY_ON_DAYS:
                frequency = EventRecurrence.WEEKLY;
                break;
            //每周一到周五
            case REPEAT_WEEKDAYS:
                frequency = EventRecurrence.WEEKLY;
                interval = 1;
                // Replaces any earlier day list with 1..5, Monday to Friday by the weekDayNames
                // indexing, which matches the check in the constructor.
                weekDays = new ArrayList<Integer>();
                for (int i = 1; i < 6; ++i) {
                    weekDays.add(i);
                }
                break;
            case REPEAT_MONTHLY:
                frequency = EventRecurrence.MONTHLY;
                interval = 1;
                break;
            case REPEAT_MONTHLY_ON_DAYS:
                frequency = EventRecurrence.MONTHLY;
                break;
            case REPEAT_MONTHLY_ON_NTH_WEEKDAY:
                frequency = EventRecurrence.MONTHLY;
                break;
            case REPEAT_YEARLY:
                frequency = EventRecurrence.YEARLY;
                interval = 1;
                break;
            case REPEAT_YEARLY_EVERY_N:
                frequency = EventRecurrence.YEARLY;
                break;
            default:
                break;
        }
    }

    /**
     * 取得重复日期描述
     */
    public String getDescription() {
        // Each case appends one fixed phrase or an interval phrase followed by its items;
        // REPEAT_NONE and unknown types give an empty string.
        StringBuffer rawDescription = new StringBuffer();
        switch (repeatType) {
            case REPEAT_NONE:
                break;
            case REPEAT_DAILY:
                rawDescription.append("每天重复");
                break;
            case REPEAT_EVERY_N_DAYS:
                // An interval of 0 or 1 is treated as 1, so a freshly built rule with interval 0
                // still reads as every day.
                if (interval <= 1) {
                    rawDescription.append("每天");
                } else {
                    rawDescription.append("每" + interval+ "天");
                }
                break;
            case REPEAT_WEEKLY:
                rawDescription.append("每周重复");
                break;
            case REPEAT_BIWEEKLY:
                rawDescription.append("每两周重复");
                break;
            case REPEAT_WEEKLY_ON_DAYS:
                if (interval <= 1) {
                    rawDescription.append("每周的");
                } else {
                    rawDescription.append("每" + interval+ "周的");
                }
                // Example: interval 2 and weekDays [1,3] give "每2周的周一、周三"; the separator goes
                // between items only, and an empty list leaves just the prefix.
                for (int i = 0; i < weekDays.size(); i++) {
                    rawDescription.append(weekDayNames[weekDays.get(i)]);
                    if (i != weekDays.size() - 1) {
                        rawDescription.append("、");
                    }
                }
                break;

            case REPEAT_WEEKDAYS:
                rawDescription.append("每周一至周五重复");
                break;
            case REPEAT_MONTHLY:
                rawDescription.append("每月重复");
                break;
            case REPEAT_MONTHLY_ON_DAYS:
                if (interval <= 1) {
                    rawDescription.append("每月的");
                } else {
                    rawDescription.append("每"+ interval+ "个月的");
                }
                // Example: interval 1 and monthDays [1,15] give "每月的1日、15日".
                for (int i = 0; i < monthDays.size(); i++) {
                    rawDescription.append(String.valueOf(monthDays.get(i)) + "日");
                    if (i != monthDays.size() - 1) {
                        rawDescription.append("、");
                    }
                }
                break;
            case REPEAT_MONTHLY_ON_NTH_WEEKDAY:
                if (interval <= 1) {
                    rawDescription.append("每月的");
                } else {
                    rawDescription.append("每" + interval + "个月的");
                }
                // The two names are joined directly, e.g. ordinal 2 on Tuesday reads as "第二个周二"
                // after the prefix.
                rawDescription.append(ordinalName + weekDayName);
                break;
            case REPEAT_YEARLY:
                rawDescription.append("每年重复");
                break;
            case REPEAT_YEARLY_EVERY_N:
                if (interval <= 1) {
                    rawDescription.append("每年");
                } else {
                    rawDescription.append("每" + interval+ "年");
                }
            break;
            default:
                break;
        }
        return rawDescription.toString();
    }

    /**
     * Uses the text form of until, so until must be set before this is called.
     */
    public String getUntilDescription(){
        StringBuffer rawDescription = new StringBuffer();
        rawDescription.append(until.toString());
        return rawDescription.toString();
    }
    
    
    /**
     * Returns the rule to no repeat and clears the day lists and names; until and ordinal are left
     * as they are.
     */
    public void reset() {
        repeatType = REPEAT_NONE;
        frequency = 0;
        interval = 0;
        weekDays = null;
        monthDays = null;
        weekDayName = "";
        ordinalName = "";
    }

    public String toString() {
        return "repeatType: " + repeatType + " frequency: " + frequency
                + " interval: " + interval;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the weekDays and monthDays lists and
     * the until object with this one. Because the class implements Cloneable, the catch branch is
     * not reached in practice.
     */
    public RepeatMode copy() {
        try {
            return (RepeatMode) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
