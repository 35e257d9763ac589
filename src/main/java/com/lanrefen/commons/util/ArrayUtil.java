package com.lanrefen.commons.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Joins message pieces and splits comma-separated values (TableUtil.KEY_SPILIT) into arrays.
 */
public class ArrayUtil {

	/**
	 * Joins the pieces with no separator; a null piece is left out.
	 */
	public static String toString(String... msgs) {
		return StringUtils.join(msgs);
	}

	/**
	 * "a, b" gives {"a", "b"}: each piece is trimmed.
	 */
	public static String[] tostrs(String value) {
		String[] strs = StringUtils.split(value, TableUtil.KEY_SPILIT);
		if (strs == null) {
			return new String[0];
		}
		for (int i = 0; i < strs.length; i++) {
			strs[i] = StringUtils.trim(strs[i]);
		}
		return strs;
	}

	public static int[] toInts(String value) {
		String[] strs = tostrs(value);
		int[] values = new int[strs.length];
		for (int i = 0; i < strs.length; i++) {
			values[i] = Integer.parseInt(strs[i]);
		}
		return values;
	}

	public static boolean[] toBooleans(String value) {
		String[] strs = tostrs(value);
		boolean[] values = new boolean[strs.length];
		for (int i = 0; i < strs.length; i++) {
			values[i] = Boolean.parseBoolean(strs[i]);
		}
		return values;
	}

	public static float[] toFloats(String value) {
		String[] strs = tostrs(value);
		float[] values = new float[strs.length];
		for (int i = 0; i < strs.length; i++) {
			values[i] = Float.parseFloat(strs[i]);
		}
		return values;
	}

	public static double[] toDoubles(String value) {
		String[] strs = tostrs(value);
		double[] values = new double[strs.length];
		for (int i = 0; i < strs.length; i++) {
			values[i] = Double.parseDouble(strs[i]);
		}
		return values;
	}

}
