/*
 * Holds the logger name that ConfigureServiceImpl passes to log4j.
 */
package com.lanrefen.commons;

public class JsztConstants {
	/**日志名称*/
	public static final String APP_LOG_NAME = "app_log_name";
}
