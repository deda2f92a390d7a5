/*
 * Lists the default reminder choices for timed events and converts each between three forms: its
 * stored code 1 to 11, a minute offset, and the enum constant itself. fromCode and fromMinutes
 * turn unrecognised input into Custom. getMinutes gives -1 for both None and Custom.
 */
package com.velrizo.account.enums;

/**
 * 默认提醒时间
 * 
 */
public enum DefaultAlarmTime
{
	/**
	 * 无
	 */
	None(1),
	/**
	 * 即时
	 */
	OnTime(2),
	/**
	 * 5分钟之前
	 */
	FiveMinutesBefore(3),
	/**
	 * 15分钟之前
	 */
	FifteenMinutesBefore(4),
	/**
	 * 30分钟之前
	 */
	ThirtyMinutesBefore(5),
	/**
	 * 1小时之前
	 */
	OneHourBefore(6),
	/**
	 * 2小时之前
	 */
	TwoHoursBefore(7),
	/**
	 * 一天之前
	 */
	OneDayBefore(8),
	/**
	 * 两天之前
	 */
	TwoDaysBefore(9),
	/**
	 * 一周之前
	 */
	OneWeekBefore(10),
	/**
	 * 自定义
	 */
	Custom(11);
	
	private final int code;
	
	private DefaultAlarmTime(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
	
	public static DefaultAlarmTime fromCode(int code)
	{
		DefaultAlarmTime result;
		
		// Codes outside 1 to 10, such as 0 or 12, land on Custom along with 11.
		switch(code)
		{
			case 1:
				result = None;
				break;
			case 2:
				result = OnTime;
				break;
			case 3:
				result = FiveMinutesBefore;
				break;
			case 4:
				result = FifteenMinutesBefore;
				break;
			case 5:
				result = ThirtyMinutesBefore;
				break;
			case 6:
				result = OneHourBefore;
				break;
			case 7:
				result = TwoHoursBefore;
				break;
			case 8:
				result = OneDayBefore;
				break;
			case 9:
				result = TwoDaysBefore;
				break;
			case 10:
				result = OneWeekBefore;
				break;
			case 11:
			default:
				result = Custom;
		}
		
		return result;
	}
	
	public static DefaultAlarmTime fromMinutes(int minutes)
	{
		DefaultAlarmTime defaultAlarmTime = DefaultAlarmTime.Custom;
		
		// Only the listed offsets map to a fixed choice. -1 means None, and any other value, such
		// as 10, is Custom.
		switch(minutes)
		{
			case -1:
				defaultAlarmTime = DefaultAlarmTime.None; 
				break;
			case 0:
				defaultAlarmTime = DefaultAlarmTime.OnTime;
				break;
			case 5:
				defaultAlarmTime = DefaultAlarmTime.FiveMinutesBefore;
				break;
			case 15:
				defaultAlarmTime = DefaultAlarmTime.FifteenMinutesBefore;
				break;
			case 30:
				defaultAlarmTime = DefaultAlarmTime.ThirtyMinutesBefore;
				break;
			case 60:
				defaultAlarmTime = DefaultAlarmTime.OneHourBefore;
				break;
			case 120:
				defaultAlarmTime = DefaultAlarmTime.TwoHoursBefore;
				break;
			case 1440:
				defaultAlarmTime = DefaultAlarmTime.OneDayBefore;
				break;
			case 2880:
				defaultAlarmTime = DefaultAlarmTime.TwoDaysBefore;
				break;
			case 10080:
				defaultAlarmTime = DefaultAlarmTime.OneWeekBefore;
				break;
			default:
				defaultAlarmTime = DefaultAlarmTime.Custom;
		}
		
		return defaultAlarmTime;
	}
	
	public int getMinutes()
	{
		// -1 is the starting value, so None and Custom, which have no case, both return -1. As a
		// result, fromMinutes(Custom.getMinutes()) gives None.
		int result = -1;
		
		switch(code)
		{
			case 2:
				result = 0;
				break;
			case 3:
				result = 5;
				break;
			case 4:
				result = 15;
				break;
			case 5:
				result = 30;
				break;
			case 6:
				result = 60;
				break;
			case 7:
				result = 120;
				break;
			case 8:
				result = 1440;
				break;
			case 9:
				result = 2880;
				break;
			// The larger values count whole days in minutes, e.g. OneWeekBefore is 7 × 1440 =
			// 10080.
			case 10:
				result = 10080;
				break;
		}
		
		return result;
	}
	
	public static boolean isNone(DefaultAlarmTime alarmTime)
	{
	    // A null choice counts as None.
	    return null == alarmTime || alarmTime == DefaultAlarmTime.None;
	}
}
