/*
 * Reads a configuration value through the registered ConfigureService and checks it with
 * ServiceAssert.notBlank under ErrorCode.SQL_NOT_FIND.
 */
package com.lanrefen.commons.util;

import com.lanrefen.commons.db.ErrorCode;
import com.lanrefen.commons.service.ConfigureService;

/**
 * 配置文件服务工具类.
 * 
 *
 */
public class ConfigUtil {
	public static String getConfig(String key){
		ConfigureService configService = ServiceUtil.getService(ConfigureService.class);
		String value = configService.getConfig(key);
		// String.valueOf lets a null key still build the message "null  is not found!".
		ServiceAssert.notBlank(value, ErrorCode.SQL_NOT_FIND, new StringBuilder(String.valueOf(key)).append("  is not found!").toString());
		
		return value;

	}
}
