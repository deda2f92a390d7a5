/*
 * Lists the default reminder choices for all-day events and converts between the code 1 to 8, a
 * signed minute value and the enum constant. Unknown codes and minute values become Custom, and
 * getMinutes returns -1 for None and Custom.
 */
package com.velrizo.account.enums;

/**
 * 默认全天事件提醒时间
 * 
 */
public enum DefaultAllDayAlarmTime
{
	/**
	 * 无
	 */
	None(1),
	/**
	 * 事件当天上午8:00
	 */
	ThatDayEight(2),
	/**
	 * 事件当天上午9:00
	 */
	ThatDayNine(3),
	/**
	 * 事件当天上午10:00
	 */
	ThatDayTen(4),
	/**
	 * 事件前一天上午8:00
	 */
	TheDayBeforeEight(5),
	/**
	 * 事件前一天上午9:00
	 */
	TheDayBeforeNine(6),
	/**
	 * 事件前一天上午10:00
	 */
	TheDayBeforeTen(7),
	/**
	 * 自定义
	 */
	Custom(8);
	
	private final int code;
	
	private DefaultAllDayAlarmTime(int code)
	{
		this.code = code;
	}
	
	public int getCode()
	{
		return code;
	}
	
	public static DefaultAllDayAlarmTime fromCode(int code)
	{
		DefaultAllDayAlarmTime allDayAlarmTime;
		
		// Codes outside 1 to 7, such as 0 or 9, give Custom along with 8.
		switch(code)
		{
			case 1:
				allDayAlarmTime = None;
				break;
			case 2:
				allDayAlarmTime = ThatDayEight;
				break;
			case 3:
				allDayAlarmTime = ThatDayNine;
				break;
			case 4:
				allDayAlarmTime = ThatDayTen;
				break;
			case 5:
				allDayAlarmTime = TheDayBeforeEight;
				break;
			case 6:
				allDayAlarmTime = TheDayBeforeNine;
				break;
			case 7:
				allDayAlarmTime = TheDayBeforeTen;
				break;
			case 8:
			default:
				allDayAlarmTime = Custom;
		}
		
		return allDayAlarmTime;
	}
	
	public int getMinutes()
	{
		int minutes = -1;
		
		// Same-day choices are negative hour counts in minutes: 8, 9 and 10 hours give -480, -540
		// and -600. Day-before choices are 960, 900 and 840, which equal 24 minus 8, 9 or 10
		// hours, times 60.
		switch(code)
		{
			case 2:
				minutes = -480;
				break;
			case 3:
				minutes = -540;
				break;
			case 4:
				minutes = -600;
				break;
			case 5:
				minutes = 960;
				break;
			case 6:
				minutes = 900;
				break;
			case 7:
				minutes = 840;
				break;
			case 1:
			case 8:
			default:
				break;
		}
		
		return minutes;
	}
	
	public static DefaultAllDayAlarmTime fromMinutes(int minutes)
	{
		DefaultAllDayAlarmTime allDayAlarmTime;
		
		// Exact inverse of getMinutes for the six fixed choices. -1 gives None, and anything else,
		// such as 0, gives Custom.
		switch(minutes)
		{
			case -1:
				allDayAlarmTime = None;
				break;
			case -480:
				allDayAlarmTime = ThatDayEight;
				break;
			case -540:
				allDayAlarmTime = ThatDayNine;
				break;
			case -600:
				allDayAlarmTime = ThatDayTen;
				break;
			case 960:
				allDayAlarmTime = TheDayBeforeEight;
				break;
			case 900:
				allDayAlarmTime = TheDayBeforeNine;
				break;
			case 840:
				allDayAlarmTime = TheDayBeforeTen;
				break;
			default:
				allDayAlarmTime = Custom;
		}
		
		return allDayAlarmTime;
	}
	
	public static boolean isNone(DefaultAllDayAlarmTime allDayAlarmTime)
	{
	    // A null choice counts as None.
	    return null == allDayAlarmTime || allDayAlarmTime == DefaultAllDayAlarmTime.None;
	}
}
