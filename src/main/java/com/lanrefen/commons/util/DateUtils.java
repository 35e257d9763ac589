package com.lanrefen.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 工具类,处理一些时间转换等问题.
 *
 */
public abstract class DateUtils {

	private static final Log logger = LogFactory.getLog(DateUtils.class);

	/**
	 * 日期调整 year offset年
	 *
	 * @param date
	 *            原始日期
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static Date adjustYear(Date date, int offset) {
		// Calendar.add clamps the day to the target month's length, so 29 February plus one year
		// gives 28 February.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.YEAR, offset);
		return calendar.getTime();
	}

	/**
	 * 日期调整 year offset年
	 *
	 * @param time
	 *            原始日期
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static String adjustYear(String time, int offset) {
		return adjustYear(time, offset, "yyyyMMddHHmmss");
	}

	/**
	 * 日期调整 year offset年
	 * @param time
	 * @param offset
	 * @param format 格式化
	 * @return
	 */
	public static String adjustYear(String time, int offset, String format) {
		// A new SimpleDateFormat is made on every call because the class is not thread-safe. This
		// applies to every String overload here.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String retTime = null;
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing: month 13 becomes January of the next year. Trailing text after the pattern
			// is ignored. A parse failure is logged and null is returned.
			Date date = formatter.parse(time);
			Date newDate = adjustYear(date, offset);
			retTime = formatter.format(newDate);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustYear fail!").append(ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 日期调整 month offset月
	 *
	 * @param date
	 *            原始日期
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static Date adjustMonth(Date date, int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The day is clamped: 31 January plus one month gives the last day of February.
		calendar.add(Calendar.MONTH, offset);
		return calendar.getTime();
	}

	/**
	 * 日期调整 month offset月
	 *
	 * @param time
	 *            原始日期
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static String adjustMonth(String time, int offset) {
		return adjustMonth(time, offset, "yyyyMMddHHmmss");
	}

	/**
	 * 日期调整 month offset月
	 * @param time
	 * @param offset
	 * @param format 格式化
	 * @return
	 */
	public static String adjustMonth(String time, int offset, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Date newDate = adjustMonth(date, offset);
			retTime = formatter.format(newDate);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustMonth fail!").append(ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 日期调整 week offset周
	 *
	 * @param date
	 *            原始日期
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static Date adjustWeek(Date date, int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// One week is 7 days, so an offset of -2 moves back 14 days.
		calendar.add(Calendar.DATE, 7 * offset);
		return calendar.getTime();
	}

	/**
	 * 日期调整 week offset周
	 *
	 * @param time
	 *            原始日期
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static String adjustWeek(String time, int offset) {
		return adjustWeek(time, offset, "yyyyMMddHHmmss");
	}

	/**
	 * 日期调整 week offset周
	 * @param time
	 * @param offset
	 * @param format 格式化
	 * @return
	 */
	public static String adjustWeek(String time, int offset, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Date newDate = adjustWeek(date, offset);
			retTime = formatter.format(newDate);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustWeek fail!").append(ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 日期调整 day offset天
	 *
	 * @param date
	 *            原始日期
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static Date adjustDay(Date date, int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, offset);
		return calendar.getTime();
	}

	/**
	 * 日期调整 day offset天
	 *
	 * @param time
	 *            原始日期
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static String adjustDay(String time, int offset) {
		return adjustDay(time, offset, "yyyyMMddHHmmss");
	}

	/**
	 * 日期调整 day offset天
	 * @param time
	 * @param offset
	 * @param format 格式化
	 * @return
	 */
	public static String adjustDay(String time, int offset, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Date newDate = adjustDay(date, offset);
			retTime = formatter.format(newDate);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustDay fail!").append(ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 日期调整 hour offset小时
	 *
	 * @param date
	 *            原始时间
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static Date adjustHour(Date date, int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.HOUR_OF_DAY, offset);
		return calendar.getTime();
	}

	/**
	 * 日期调整 hour offset小时
	 *
	 * @param time
	 *            原始时间
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static String adjustHour(String time, int offset) {
		return adjustHour(time, offset, "yyyyMMddHHmmss");
	}

	/**
	 * 日期调整 hour offset小时
	 * @param time
	 * @param offset
	 * @param format 格式化
	 * @return
	 */
	public static String adjustHour(String time, int offset, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Date newDate = adjustHour(date, offset);
			retTime = formatter.format(newDate);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustHour fail!").append(ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 日期调整 minute offset分钟
	 *
	 * @param date
	 *            原始时间
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static Date adjustMinute(Date date, int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MINUTE, offset);
		return calendar.getTime();
	}

	/**
	 * 日期调整minute offset分钟
	 *
	 * @param time
	 *            原始时间
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static String adjustMinute(String time, int offset) {
		return adjustMinute(time, offset, "yyyyMMddHHmmss");
	}

	/**
	 * 日期调整minute offset分钟
	 * @param time
	 * @param offset
	 * @param format 格式化
	 * @return
	 */
	public static String adjustMinute(String time, int offset, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Date newDate = adjustMinute(date, offset);
			retTime = formatter.format(newDate);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustMinute fail!").append(ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 日期调整second offset秒
	 *
	 * @param date
	 *            原始日期
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static Date adjustSecond(Date date, int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.SECOND, offset);
		return calendar.getTime();
	}

	/**
	 * 日期调整second offset秒
	 *
	 * @param time
	 *            原始时间
	 * @param offset
	 *            偏移量
	 * @return 计算后的日期
	 */
	public static String adjustSecond(String time, int offset) {
		return adjustSecond(time, offset, "yyyyMMddHHmmss");
	}

	/**
	 * 日期调整second offset秒
	 * @param time
	 * @param offset
	 * @param format 格式化
	 * @return
	 */
	public static String adjustSecond(String time, int offset, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String retTime = null;
		try {
			Date date = formatter.parse(time);
			Date newDate = adjustSecond(date, offset);
			retTime = formatter.format(newDate);
		} catch (ParseException e) {
			logger.error(new StringBuilder("adjustSecond fail!").append(ExceptionUtils.getStackTrace(e)).toString());
		}
		return retTime;
	}

	/**
	 * 计算两个日期的间隔天数
	 *
	 * @param timeBefore 日期1(yyyyMMdd)
	 * @param timeAfter 日期2(yyyyMMdd)
	 * @return 间隔天数
	 */
	public static int getDayBetween(String timeBefore, String timeAfter) {
		// Both dates parse at local midnight. Across a daylight-saving start, one calendar day is
		// 23 hours, and the integer division gives 0.
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
		long num = 0;
		try {
			long diff = sd.parse(timeAfter).getTime() - sd.parse(timeBefore).getTime();
			// Division truncates toward zero. A timeAfter earlier than timeBefore gives a negative
			// result. A parse failure returns 0, the same as two equal dates.
			num = diff / (24 * 60 * 60 * 1000);
		} catch (ParseException e) {
			logger.error(ExceptionUtils.getStackTrace(e));
		}
		return (int) num;
	}

	/**
	 * 计算某个月最大的天数.比如8月是31天,而9月就是30天,所以提此需求.如果解析失败将使用当前日期.
	 *
	 * @param time 时间字符串
	 * @param format 时间格式化
	 * @return 某个月最大的天数
	 */
	public static String getMaxDateOfMonth(String time, String format) {
		// The result is a string, "29" for February of a leap year. A parse failure falls back to
		// the current month.
		SimpleDateFormat sd = new SimpleDateFormat(format);
		Calendar cDay = Calendar.getInstance();
		try {
			Date date = sd.parse(time);
			cDay.setTime(date);
		} catch (ParseException e) {
			logger.error(ExceptionUtils.getStackTrace(e));
		}
		return String.valueOf(cDay.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 日期转化为字符串
	 *
	 * @param date 时间
	 * @param format 格式化格式
	 * @return 字符串
	 */
	public static String dateToString(Date date, String format) {
		// Null formats the current time.
		if (date == null) {
			date = new Date();
		}
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}

	/**
	 * 日期转为字符串
	 * @param dateString
	 * @param format
	 * @return
	 */
	public static String formater(String dateString,String format) {
		// dateString must be yyyyMMddHHmmss; format only shapes the output.
		Date date = stringToDate(dateString);
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}

	/**
	 * dateKey is yyyyMMdd and timeKey is HHmmss, packed as ints. /10000 gives the first part,
	 * /100%100 the middle, %100 the last; timeKey 83005 gives 8:30:05.
	 */
	public static String formater(int dateKey,int timeKey,String format) {
		int year = dateKey/10000;
		int month = dateKey/100%100;
		int day = dateKey%100;
		int hour = timeKey/10000;
		int min = timeKey/100%100;
		int second = timeKey%100;
		// Calendar months are 0-based, hence month-1. The lenient calendar rolls over values such
		// as day 32 instead of rejecting them.
		GregorianCalendar calendar = new GregorianCalendar(year,month-1,day,hour,min,second);
		return dateToString(calendar.getTime(),format);
	}

	/**
	 * 日期转化为字符串(yyyy-MM-dd HH:mm:ss)
	 *
	 * @param date
	 * @return
	 */
	public static String dateToString(Date date) {
		return dateToString(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 将字符串转为成日期
	 *
	 * @param dateString 字符串
	 * @return Date
	 */
	public static Date stringToDate(String dateString) {
		return stringToCalendar(dateString).getTime();
	}

	/**
	 * 将字符串转为日历类型
	 *
	 * @param dateString
	 *            待转化的日期字符串,yyyyMMddHHmmss
	 * @return 日历类型
	 */
	public static Calendar stringToCalendar(String dateString) {
		// Only the first 14 characters are read and the rest is ignored. A non-digit slice throws
		// NumberFormatException.
		if(dateString==null||dateString.length()<14){
			throw new IllegalArgumentException(dateString);
		}
		String year = dateString.substring(0, 4);
		String month = dateString.substring(4, 6);
		String day = dateString.substring(6, 8);
		String hour = dateString.substring(8, 10);
		String minute = dateString.substring(10, 12);
		String seconds = dateString.substring(12, 14);
		return new GregorianCalendar(Integer
				.parseInt(year), Integer.parseInt(month) - 1, Integer
				.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute),
				Integer.parseInt(seconds));
	}

	/**
	 * 返回当前时间字符串,其格式为:yyyyMMddHHmmss
	 *
	 * @return
	 */
	public static String getCurrentTime(){
		return dateToString(new Date(), "yyyyMMddHHmmss");
	}

	/**
	 * The absolute difference in milliseconds, so the argument order does not matter.
	 */
	public static long getTimeBetween(Date d1,Date d2){
		return Math.abs(d2.getTime()-d1.getTime());
	}

}
