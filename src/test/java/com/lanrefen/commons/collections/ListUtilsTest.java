/*
 * Checks two ListUtils helpers on small fixed lists: filterList with the NON_NULL predicate, and
 * subList, whose end index the assertions show to be inclusive.
 */
package com.lanrefen.commons.collections;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ListUtilsTest {

	private final List<String> abcd = Arrays.asList("a", "b", "c", "d");

	@Test
	public void filterList() {
		List<Object> in = Arrays.<Object>asList("a", null, "b");
		// NON_NULL drops the null and keeps the order. A null predicate gives back the input's
		// elements unchanged.
		assertEquals(Arrays.asList("a", "b"), ListUtils.filterList(in, ListUtils.NON_NULL));
		assertEquals(in, ListUtils.filterList(in, null));
		List<Object> ret = new ArrayList<Object>(Arrays.<Object>asList("x"));
		// The three-argument form appends into the given list after its existing "x", and returns
		// that same list.
		assertSame(ret, ListUtils.filterList(in, ListUtils.NON_NULL, ret));
		assertEquals(Arrays.asList("x", "a", "b"), ret);
		// A null target makes filterList build a new list. A null input gives an empty result.
		assertEquals(Arrays.asList("a", "b"), ListUtils.filterList(in, ListUtils.NON_NULL, null));
		assertTrue(ListUtils.filterList(null, ListUtils.NON_NULL).isEmpty());
	}

	@Test
	public void subListEndIsInclusive() {
		// Both indexes are inclusive, so 1..2 yields b and c.
		assertEquals(Arrays.asList("b", "c"), ListUtils.subList(abcd, 1, 2));
		// A single index acts as the inclusive end counted from 0, so 2 yields a, b and c.
		assertEquals(Arrays.asList("a", "b", "c"), ListUtils.subList(abcd, 2));
		// An end past the last index, or an end of 0 below the start, both run to the end of the
		// list.
		assertEquals(Arrays.asList("c", "d"), ListUtils.subList(abcd, 2, 9));
		assertEquals(Arrays.asList("c", "d"), ListUtils.subList(abcd, 2, 0));
		assertTrue(ListUtils.subList(Collections.<String>emptyList(), 0, 1).isEmpty());
	}
}
