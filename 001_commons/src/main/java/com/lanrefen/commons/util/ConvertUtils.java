package com.lanrefen.commons.util;

public class ConvertUtils {

	public final static int parseInt(String number, int defaultValue) {

		// Null, blank or non-numeric input, and values outside int range, all return defaultValue.
		int ret = 0;
		if (org.apache.commons.lang3.StringUtils.isBlank(number))
			ret = defaultValue;
		try {
			ret = Integer.parseInt(number);
		} catch (NumberFormatException e) {
			ret = defaultValue;
		}
		return ret;

	}


}
