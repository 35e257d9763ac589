/*
 * Checks the reflective dump from StringUtils.toString: class header, field lines, a
 * self-reference marked (SELF), @Ignore fields left out, and the text for null and empty arrays.
 */
package com.lanrefen.commons.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StringUtilsTest {

	/**
	 * parent is pointed at the node itself and tags repeats a, so the dump meets both a cycle and
	 * a repeated basic value.
	 */
	static class Node {
		String name = "root";
		Node parent;
		List<String> tags = Arrays.asList("a", "a");
		@StringUtils.Ignore
		String secret = "hidden";
	}

	@Test
	public void printsFieldsMarksSelfAndSkipsIgnored() {
		Node n = new Node();
		n.parent = n;
		String s = StringUtils.toString(n);
		assertTrue(s, s.startsWith("#" + Node.class.getName()));
		assertTrue(s, s.contains("name: root"));
		assertTrue(s, s.contains("parent: (SELF)"));
		// basic values are never marked as seen, so a repeated one prints again
		assertTrue(s, s.contains("tags: [a, a]"));
		assertFalse(s, s.contains("secret") || s.contains("hidden"));
		assertEquals("(NULL)", StringUtils.toString(null));
		assertEquals("[]", StringUtils.toString(new String[0]));
	}
}
