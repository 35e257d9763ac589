/*
 * Static guard checks that throw JsztException with the caller's error code and message when a
 * condition fails, and return silently otherwise.
 */
package com.lanrefen.commons.util;

import java.util.Collection;
import java.util.Map;

/**
 * 断言工具类,条件不满足时抛出带错误码的JsztException.
 *
 */
public abstract class Assert {

	public static void isTrue(boolean expression, int errorCode, String message) throws JsztException {
		if(!expression)
			throw new JsztException(errorCode, message);
	}

	public static void isNull(Object object, int errorCode, String message) throws JsztException {
		if(object!=null)
			throw new JsztException(errorCode, message);
	}

	public static void notNull(Object object, int errorCode, String message) throws JsztException {
		if(object==null)
			throw new JsztException(errorCode, message);
	}

	/**
	 * Null and zero-length arrays both fail; an array holding only nulls passes.
	 */
	public static void notEmpty(Object[] array, int errorCode, String message) throws JsztException {
		if(array==null||array.length == 0)
			throw new JsztException(errorCode, message);
	}

	/**
	 * Null and empty collections fail alike, as do null and empty maps below.
	 */
	public static <T> void notEmpty(Collection<T> collection, int errorCode, String message) throws JsztException {
		if(collection==null||collection.isEmpty())
			throw new JsztException(errorCode, message);
	}

	public static <K,V> void notEmpty(Map<K, V> map, int errorCode, String message) throws JsztException {
		if(map==null||map.isEmpty())
			throw new JsztException(errorCode, message);
	}

	/**
	 * Only null and "" fail; a whitespace-only string such as " " passes, since only length is
	 * checked.
	 */
	public static void notEmpty(String text, int errorCode, String message) throws JsztException {
		if(text==null||text.length() == 0)
			throw new JsztException(errorCode, message);
	}

}
