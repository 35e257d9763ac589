/*
 * Checks deep copy and byte serialisation round trips, null-safe equality and array-to-set
 * conversion in CommonUtils.
 */
package com.lanrefen.commons.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class CommonUtilsTest {

	/**
	 * Builds a fresh map each call with a growable ArrayList, so the copy's list can take add(3);
	 * a bare Arrays.asList would be fixed-size.
	 */
	private static HashMap<String, List<Integer>> sample() {
		HashMap<String, List<Integer>> m = new HashMap<String, List<Integer>>();
		m.put("k", new ArrayList<Integer>(Arrays.asList(1, 2)));
		return m;
	}

	@Test
	public void cloneObjectGivesEqualSeparateCopy() throws Exception {
		HashMap<String, List<Integer>> m = sample();
		HashMap<String, List<Integer>> c = CommonUtils.cloneObject(m);
		assertEquals(m, c);
		// The nested list is a new object and adding to it leaves the original at [1, 2], so the
		// copy is deep.
		assertNotSame(m.get("k"), c.get("k"));
		c.get("k").add(3);
		assertEquals(Arrays.asList(1, 2), m.get("k"));
	}

	@Test
	public void serializeThenDeserializeGivesValueBack() throws Exception {
		byte[] bytes = CommonUtils.serialize(sample());
		assertEquals(sample(), CommonUtils.deserialize(bytes));
		// null survives the round trip as null.
		assertNull(CommonUtils.deserialize(CommonUtils.serialize(null)));
	}

	@Test
	public void equalsAndAsSet() {
		assertTrue(CommonUtils.equals(null, null));
		assertFalse(CommonUtils.equals(null, "a"));
		assertFalse(CommonUtils.equals("a", null));
		// new String forces a distinct object, so equality is by equals, not identity.
		assertTrue(CommonUtils.equals(new String("a"), "a"));
		assertFalse(CommonUtils.equals("a", "b"));
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), CommonUtils.asSet(new String[] { "a", "b", "a" }));
		assertTrue(CommonUtils.asSet(null).isEmpty());
	}
}
