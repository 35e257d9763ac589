/*
 * Checks the ConvertUtils parse fallbacks and the JsztException that Assert throws, whose result
 * code, message and description all carry the given values.
 */
package com.lanrefen.commons.util;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class SmallHelpersTest {

	@Test
	public void parseIntFallsBackOnBlankAndBadText() {
		assertEquals(12, ConvertUtils.parseInt("12", 7));
		assertEquals(-3, ConvertUtils.parseInt("-3", 7));
		assertEquals(7, ConvertUtils.parseInt(" ", 7));
		assertEquals(7, ConvertUtils.parseInt(null, 7));
		assertEquals(7, ConvertUtils.parseInt("12a", 7));
		// 3000000000 is above Integer.MAX_VALUE, so overflow falls back to the default like bad
		// text does.
		assertEquals(7, ConvertUtils.parseInt("3000000000", 7));
	}

	@Test
	public void parseFloatFallsBackOnBlankAndBadText() {
		assertEquals(1.5f, ConvertUtils.parseFloat(" 1.5 ", 2f), 0f);
		assertEquals(2f, ConvertUtils.parseFloat("", 2f), 0f);
		assertEquals(2f, ConvertUtils.parseFloat("abc", 2f), 0f);
		assertEquals(2.5f, ConvertUtils.parseFloat("2.5"), 0f);
		// The one-argument form falls back to 0.
		assertEquals(0f, ConvertUtils.parseFloat("abc"), 0f);
		assertEquals(0f, ConvertUtils.parseFloat(null), 0f);
	}

	/**
	 * Expects the call to throw with the given code and the message m followed by that code, in
	 * both getMessage and getDescription.
	 */
	private static void fails(int code, ThrowingRunnable r) {
		JsztException e = assertThrows(JsztException.class, r);
		assertEquals(code, e.getResultCode());
		assertEquals("m" + code, e.getMessage());
		assertEquals("m" + code, e.getDescription());
	}

	@Test
	public void assertThrowsWithGivenCode() throws JsztException {
		fails(1, () -> Assert.isTrue(false, 1, "m1"));
		fails(2, () -> Assert.isNull("x", 2, "m2"));
		fails(3, () -> Assert.notNull(null, 3, "m3"));
		fails(4, () -> Assert.notEmpty(new Object[0], 4, "m4"));
		fails(5, () -> Assert.notEmpty(Collections.emptyList(), 5, "m5"));
		fails(6, () -> Assert.notEmpty(Collections.emptyMap(), 6, "m6"));
		fails(7, () -> Assert.notEmpty((String) null, 7, "m7"));
		fails(8, () -> Assert.notEmpty("", 8, "m8"));
		Assert.isTrue(true, 9, "m9");
		Assert.isNull(null, 9, "m9");
		// Whitespace counts as not empty, and so does an array whose only element is null.
		Assert.notEmpty(" ", 9, "m9");
		Assert.notEmpty(new Object[] { null }, 9, "m9");
	}
}
