/*
 * Converts between date-time strings and Date values using three static SimpleDateFormat instances
 * built from the public pattern constants, all of them shared by every caller. It also provides
 * the current time cut down to the minute, a weekday name lookup that returns Calendar constants,
 * and zero-padding for loosely written date-time strings.
 */
package com.jalvatec.easysport.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String TIME_HOUR_MIN = "HH:mm";
	public static final String TIME_DATE = "yyyy-MM-dd";
	
	/**
	 * Built with the default locale and time zone, so parsing and formatting follow the device
	 * settings.
	 */
	private static final SimpleDateFormat mFormat = new SimpleDateFormat(TIME_FORMAT);
	private static final SimpleDateFormat mFormatHourMin = new SimpleDateFormat(TIME_HOUR_MIN);
	private static final SimpleDateFormat mFormatDate = new SimpleDateFormat(TIME_DATE);
	
	/**
	 * Returns a Date, not milliseconds; parse reads from the start of the string and throws
	 * ParseException if the start doesn't match "yyyy-MM-dd HH:mm".
	 */
	public static Date  getTimeInMillis(String time) throws ParseException {
		return mFormat.parse(time);
	}
	public static Date  getTimeInMillisByHourMin(String time) throws ParseException {
		// Only hour and minute are parsed, so the resulting Date falls on 1 January 1970 in the
		// default time zone.
		return mFormatHourMin.parse(time);
	}
	public static Date  getTimeInMillisByDate(String time) throws ParseException {
		return mFormatDate.parse(time);
	}
	
	/*
	 * Return format year-month-day hour:minute
	 */
	public static final String getFormatTime(long time) {
		// DateFormat.format accepts a Number and treats the long as epoch milliseconds.
		return mFormat.format(time);
	}
	
	/**
	 * 获取当前时间秒数和毫秒数等于0的对象
	 */
	public static Calendar getCurrentMinute(){
		Calendar calendarCurrent = Calendar.getInstance();
		calendarCurrent.set(Calendar.SECOND, 0);
		calendarCurrent.set(Calendar.MILLISECOND, 0);
		return calendarCurrent;
	}

	// Returns Calendar.SUNDAY..Calendar.SATURDAY, or -1 if the name is not recognized
	public static int getDayOfWeek(String week){
		// Matching is case-insensitive and checks only the first three letters, so "Monday", "MON"
		// and "mon" all give Calendar.MONDAY; a null name throws.
		String str = week.toLowerCase();
		if(str.startsWith("mon")){
			return Calendar.MONDAY;
		} else if(str.startsWith("tue")){
			return Calendar.TUESDAY;
		} else if(str.startsWith("wed")){
			return Calendar.WEDNESDAY;
		} else if(str.startsWith("thu")){
			return Calendar.THURSDAY;
		} else if(str.startsWith("fri")){
			return Calendar.FRIDAY;
		} else if(str.startsWith("sat")){
			return Calendar.SATURDAY;
		} else if(str.startsWith("sun")){
			return Calendar.SUNDAY;
		} else {
			return -1;
		}
	}
	
	/**
	 * "2014-7-18 11:30"格式化为"2014-07-18  11:30"
	 */
	public static String formatTimeString(String time){          
		// Expects date and time separated by one space; "2014-7-18 11:30" splits into
		// ["2014","7","18"] and ["11","30"], and a string without a space or with fewer parts
		// throws ArrayIndexOutOfBoundsException.
		String[] StrArray = time.split(" ");
		String[] dateStrArray=StrArray[0].split("-");
		String[] timeStrArray=StrArray[1].split(":");
		if(dateStrArray[1].length()==1){
			dateStrArray[1]="0"+dateStrArray[1];             
		}
		if(dateStrArray[2].length()==1){
			dateStrArray[2]="0"+dateStrArray[2];             
		}
		if(timeStrArray[0].length()==1){
			timeStrArray[0]="0"+timeStrArray[0];             
		}
		if(timeStrArray[1].length()==1){
			timeStrArray[1]="0"+timeStrArray[1];             
		}

		            
		// The year is never padded, and date and time are joined with two spaces.
		return dateStrArray[0]+"-"+dateStrArray[1]+"-"+dateStrArray[2]+"  "+timeStrArray[0]+":"+timeStrArray[1];
	}

	
}
