/*
 * Thin static wrappers over one shared application logger; each joins its string arguments with
 * ArrayUtils.toString, so error("a", "b") logs {a,b}.
 */
package com.lanrefen.commons.util;

import com.lanrefen.commons.JsztConstants;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统日志操作类
 */
public class LogUtil {

	/**
	 * Every call logs to the single named logger JsztConstants.APP_LOG_NAME, not a per-class
	 * logger.
	 */
	private static final Log logger = LogFactory.getLog(JsztConstants.APP_LOG_NAME);

	public static void error(String... log) {
		logger.error(ArrayUtils.toString(log));
	}

	public static void error(Exception e) {
		logger.error(ExceptionUtils.getStackTrace(e));
	}

	/**
	 * Delegates to error(String...), so the joined messages and the stack trace land in one log
	 * line, shaped as {{x},trace}.
	 */
	public static void error(Exception e, String... log) {
		error(ArrayUtils.toString(log), ExceptionUtils.getStackTrace(e));
	}

	public static void warn(String... log) {
		logger.warn(ArrayUtils.toString(log));
	}

	/**
	 * The level check skips building the joined text when info is off.
	 */
	public static void info(String... log) {
		if(logger.isInfoEnabled()){
			logger.info(ArrayUtils.toString(log));
		}
	}

	public static void debug(String... log) {
		if(logger.isDebugEnabled()){
			logger.debug(ArrayUtils.toString(log));
		}
	}

}
