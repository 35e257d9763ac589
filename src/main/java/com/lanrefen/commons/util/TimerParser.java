package com.lanrefen.commons.util;

/**
 * 解析时间规则
 */
public interface TimerParser {

	/**
	 * 解析规则
	 */
	public void parse(String rule);

}
