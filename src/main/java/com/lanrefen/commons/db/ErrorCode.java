/*
 * Integer error codes; ConfigUtil reports a missing config key under SQL_NOT_FIND.
 */
package com.lanrefen.commons.db;

public class ErrorCode {
	/** 服务不存在 */
	public static final int SERVICE_NOT_FOUND = 10010000;

	/** 访问器不存在 */
	public static final int ACCESSOR_NOT_FOUND = 10020001;
	/**
	 * 对象没找到
	 */
	public final static int OBJ_NOT_FOUND = 10080001;



	/** 语句没有找到 */
	public final static int SQL_NOT_FIND = 10080008;

}
