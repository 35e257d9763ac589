package com.lanrefen.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DateUtils {

	private static final Log logger = LogFactory.getLog(DateUtils.class);
	
	/**
	 * 年调整
	 * 
	 * @param time
	 *            20120203465236
	 * @param offset
	 *            1,-1
	 * @return 20130203465236
	 */
	public static String adjustYear(String time, int offset) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. Parsing is
		// lenient and uses the default time zone. Unparseable input is logged and returns null.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar.add clamps the day of month: 20120229000000 plus 1 year gives
			// 20130228000000.
			calendar.add(Calendar.YEAR, offset);
			date = calendar.getTime();
			retTime = formatter.format(date);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustYear fail!").append(
					ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 月调整
	 * 
	 * @param time
	 *            20120203465236
	 * @param offset
	 *            1,-1
	 * @return 20120303465236
	 */
	public static String adjustMonth(String time, int offset) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// The day is clamped to the target month: 20120131120000 plus 1 month gives
			// 20120229120000.
			calendar.add(Calendar.MONTH, offset);
			date = calendar.getTime();
			retTime = formatter.format(date);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustMonth fail!").append(
					ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 周调整
	 * 
	 * @param time
	 *            20120203465236
	 * @param offset
	 *            1,-1
	 * @return 20120210465236
	 */
	public static String adjustWeek(String time, int offset) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// A week is counted as 7 days, so offset -1 goes back 7 days.
			calendar.add(Calendar.DATE, 7 * offset);
			date = calendar.getTime();
			retTime = formatter.format(date);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustWeek fail!").append(
					ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 日调整
	 * 
	 * @param time
	 *            20120203465236
	 * @param offset
	 *            1,-1
	 * @return 20120204465236
	 */
	public static String adjustDay(String time, int offset) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Crossing a month or year boundary is handled: 20120229120000 plus 1 gives
			// 20120301120000.
			calendar.add(Calendar.DATE, offset);
			date = calendar.getTime();
			retTime = formatter.format(date);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustDay fail!").append(
					ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 日调整
	 * 
	 * @param time
	 * 
	 * @param offset
	 * 
	 * @return
	 */
	public static String adjustDay(String time, int offset, String format) {
		// The same pattern both parses and formats, so the output has the input's layout. An
		// invalid pattern throws IllegalArgumentException before the try.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, offset);
			date = calendar.getTime();
			retTime = formatter.format(date);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustDay fail!").append(
					ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 小时调整
	 * 
	 * @param time
	 *            20120203465236
	 * @param offset
	 *            1,-1
	 * @return
	 */
	public static String adjustHour(String time, int offset) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// HOUR_OF_DAY rolls into the next day: 20120203233000 plus 1 gives 20120204003000.
			calendar.add(Calendar.HOUR_OF_DAY, offset);
			date = calendar.getTime();
			retTime = formatter.format(date);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustHour fail!").append(
					ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 分钟调整
	 * 
	 * @param time
	 * 
	 * @param offset
	 * 
	 * @return
	 */
	public static String adjustMinute(String time, int offset) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Minutes carry into hours and days, for example 235930 plus 1 gives 000030 on the
			// next day.
			calendar.add(Calendar.MINUTE, offset);
			date = calendar.getTime();
			retTime = formatter.format(date);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustMinute fail!").append(
					ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 秒调整
	 * 
	 * @param time
	 *            20120203024524
	 * @param offset
	 *            1,-1
	 * @return
	 */
	public static String adjustSecond(String time, int offset) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.SECOND, offset);
			date = calendar.getTime();
			retTime = formatter.format(date);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustSecond fail!").append(
					ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 获取两个日期之间的天数
	 * 
	 * @param timeBefore
	 *            较早的日期
	 * @param timeAfter
	 *            较晚的日期
	 * @return 较晚的日期减较早的日期的时间差【返回天数】
	 */
	public static int getDayBetween(String timeBefore, String timeAfter) {
		// Only the leading yyyyMMdd is parsed, and any trailing time text is ignored.
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
		long num = 0;
		try {
			long diff = sd.parse(timeAfter).getTime()
					- sd.parse(timeBefore).getTime();
			// Integer division truncates toward zero. 20120201 to 20120203 gives 2, swapped
			// arguments give -2, and a parse failure gives 0.
			num = diff / (24 * 60 * 60 * 1000);
		} catch (ParseException e) {
			logger.error(ExceptionUtils.getStackFrames(e));
		}
		return (int) num;
	}

	/**
	 * 获取该月的最大天数
	 * 
	 * @param time
	 *            尽可能精确到天
	 * @return 该月最大天数
	 */
	public static String getMaxDateOfMonth(String time, String format) {
		// Returns the month's day count as text, for example "29" for February 2012. If parsing
		// fails, cDay still holds the current time, so the current month's count is returned.
		SimpleDateFormat sd = new SimpleDateFormat(format);
		Calendar cDay = Calendar.getInstance();
		try {
			Date date = sd.parse(time);
			cDay.setTime(date);
		} catch (ParseException e) {
			logger.error(ExceptionUtils.getStackFrames(e));
		}
		int lastDay = cDay.getActualMaximum(Calendar.DAY_OF_MONTH);
		return String.valueOf(lastDay);
	}
	
	/**
	 * 返回指定格式的系统时间
	 * @param date 如果传入参数为空，则默认当前时间
	 * @return
	 */
	public static String dateToString(Date date, String format) { // 对日期格式的变换
		if (date == null)
			date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String retTime = formatter.format(date);
		return retTime;
	}
	
	/**
	 * 对输入的时间格式化
	 * @param dateString 20121214093001
	 * @param format     yyyy-MM-dd HH:mm:ss 
	 * @return 2012-12-14 09:30:01
	 */
	public static String formater(String dateString, String format){
		Date date = stringToDate(dateString);
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String retTime = formatter.format(date);
		return retTime;
	}

	/**
	 * 返回yyyy-MM-dd HH:mm:ss格式的系统时间
	 * 
	 * @return
	 */
	public static String dateToString(Date date) { // 对日期格式的变换
		return dateToString(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 将系统时间格式的字符串转换成Date类型 系统时间 ： yyyyMMddhhmmss
	 * 
	 * @return
	 */
	public static Date stringToDate(String dateString) {
		// Only the first 14 characters are read, so longer input is accepted. Non-digits throw
		// NumberFormatException.
		if (dateString == null || dateString.length() < 14)
			throw new IllegalArgumentException(dateString);
		String year = dateString.substring(0, 4);
		String month = dateString.substring(4, 6);
		String day = dateString.substring(6, 8);
		String hour = dateString.substring(8, 10);
		String minute = dateString.substring(10, 12);
		String seconds = dateString.substring(12, 14);
		// The month in the text is 1-based and GregorianCalendar's is 0-based, hence the -1. The
		// calendar is lenient, so month 13 rolls into January of the next year. Milliseconds are
		// zero.
		GregorianCalendar calender = new GregorianCalendar(Integer
				.parseInt(year), Integer.parseInt(month) - 1, Integer
				.parseInt(day), Integer.parseInt(hour), Integer
				.parseInt(minute), Integer.parseInt(seconds));
		return calender.getTime();
	}


	/**
	 * 返回yyyyMMddHHmmss格式的当前系统时间
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		return dateToString(new Date(), "yyyyMMddHHmmss");
	}
	
	public static long getTimeBetween(Date d1,Date d2){
		// Order of the arguments does not matter, and the result is in milliseconds. A null date
		// throws NullPointerException.
		return Math.abs(d2.getTime()-d1.getTime());
	}
}
