package com.lanrefen.commons.util;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 
 * Service 断言类，断言通过则继续，否则抛出un-check 的 {@link ServiceException} 异常
 * <p>
 * <b>注意：调用方注意 { 指定错误码，指定错误信息<可空> } 的用法</b>
 * 
 */
public class ServiceAssert {
	/**
	 * 断言给定对象非空,否则抛出异常
	 * @param obj {@link Object} 对象
	 * @param errorCode 错误码
	 * @param msgs 错误信息<可空>
	 */
	public static void isNotNull(Object obj, int errorCode, String... msgs){
		// Each assertion throws an unchecked ServiceException carrying errorCode. msgs may be
		// omitted.
		if(obj == null) throw new ServiceException(errorCode, msgs);
	}
	
	/**
	 * 断言给定对象为空,否则抛出异常
	 * @param obj {@link Object} 对象
	 * @param errorCode 错误码
	 * @param msgs 错误信息<可空>
	 */
	public static void isNull(Object obj, int errorCode, String... msgs){
		if(obj != null) throw new ServiceException(errorCode, msgs);
	}
	
	/**
	 * 断言给定条件为 【真】,否则抛出异常
	 * @param bool {@link boolean} 条件表达式
	 * @param errorCode 错误码
	 * @param msgs 错误信息<可空>
	 */
	public static void isTrue(boolean bool, int errorCode, String... msgs){
		if(!bool) throw new ServiceException(errorCode, msgs);
	}
	
	/**
	 * 断言给定字符串非空,否则抛出异常
	 * @param str 待断言字符串
	 * @param errorCode 错误码
	 * @param msgs 错误信息<可空>
	 */
	public static void notBlank(String str, int errorCode, String... msgs){
		// Null, empty and whitespace-only strings all fail.
		if(org.apache.commons.lang3.StringUtils.isBlank(str)) throw new ServiceException(errorCode, msgs);
	}
	
	public static void notEmpty(final Collection<?> objList ,final int errorCode,final String...msgs){
		if(CollectionUtils.isEmpty(objList))
			throw new ServiceException(errorCode,msgs);
	}
}
