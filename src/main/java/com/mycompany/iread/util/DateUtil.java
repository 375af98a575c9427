/*
 * Formats, parses and shifts dates in the JVM's default time zone and locale. The period helpers
 * start from today at midnight via getToday and return Monday or first-of-month boundaries, so two
 * adjacent calls give a half-open range. Each formatter is created per call, so none is shared
 * between threads.
 */
package com.mycompany.iread.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static String dateToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String dateToStringHM(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	public static String dateToStringHMS(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static Date stringToDate(String date) {
		return stringToDateFormat(date, "yyyy-MM-dd");
	}

	/**
	 * A ParseException becomes an unchecked IllegalArgumentException, so callers need no try
	 * block.
	 */
	public static Date stringToDateFormat(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String getAddDay(Date date, int days) {
		Calendar calendar = toCalendar(date);
		calendar.add(Calendar.DATE, days);
		return dateToString(calendar.getTime());
	}

	/**
	 * Unlike the Date overload, this keeps the current time of day and returns a Date rather than
	 * a string.
	 */
	public static Date getAddDay(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	public static int getMonOfDay(Date date) {
		return toCalendar(date).get(Calendar.DAY_OF_MONTH);
	}

	public static int getMonth(Date date) {
		// Calendar months count from 0, hence the +1.
		return toCalendar(date).get(Calendar.MONTH) + 1;
	}

	public static int getYear(Date date) {
		return toCalendar(date).get(Calendar.YEAR);
	}

	public static Date setHMS(Date date, int hour, int minute, int second) {
		Calendar calendar = toCalendar(date);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	// 上周一 0点
	public static Date getBeforeWeekStartTime() {
		return getMonday(-1);
	}

	// 本周一 0点
	public static Date getBeforeWeekEndTime() {
		return getMonday(0);
	}

	// 下周一 0点
	public static Date getLastWeekStartTime() {
		return getMonday(1);
	}

	// 上个月1号
	public static Date getMonthBeginDay() {
		return getFirstDayOfMonth(-1);
	}

	// 本月1号
	public static Date getMonthEndDay() {
		return getFirstDayOfMonth(0);
	}

	// 下个月1号
	public static Date getLastMonthBeginDay() {
		return getFirstDayOfMonth(1);
	}

	public static Date[] getAddMonth(int months) {
		return new Date[] {getFirstDayOfMonth(months), getFirstDayOfMonth(months + 1)};
	}

	public static Date[] getAddYear(int years) {
		Calendar calendar = getToday();
		// Moves to 1 January first so that the pair spans whole calendar years.
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		calendar.add(Calendar.YEAR, years);
		Date begin = calendar.getTime();
		calendar.add(Calendar.YEAR, 1);
		return new Date[] {begin, calendar.getTime()};
	}

	private static Date getMonday(int weeks) {
		Calendar calendar = getToday();
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so this maps Monday to 0 and Sunday to 6.
		// On a Wednesday (4) it gives 2 and steps back two days.
		int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		calendar.add(Calendar.DATE, weeks * 7 - daysFromMonday);
		return calendar.getTime();
	}

	private static Date getFirstDayOfMonth(int months) {
		Calendar calendar = getToday();
		// Setting day 1 before adding months avoids day clamping; otherwise the 31st plus one
		// month would land on the 28th or 30th.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, months);
		return calendar.getTime();
	}

	private static Calendar getToday() {
		return toCalendar(setHMS(new Date(), 0, 0, 0));
	}

	private static Calendar toCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
