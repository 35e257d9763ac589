/*
 * Checks ObjUtil's reflective field setting from text, per-class instantiation and package class
 * listing, using MappedCar.
 */
package com.lanrefen.commons.util;

import static org.junit.Assert.*;

import com.lanrefen.commons.domain.Entity;
import com.lanrefen.commons.util.table.FieldType;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.Test;

public class ObjUtilTest {

	@Test
	public void setParamValueFillsFieldsFromText() throws Exception {
		MappedCar car = new MappedCar();
		ObjUtil.setParamValue(car, "region", "north");
		// Text is converted to the field's type: " 4 " trims to int 4, "a, b" splits on commas and
		// trims to two strings, and "1,2" becomes an int array; region is set on the inherited
		// field.
		ObjUtil.setParamValue(car, "seats", " 4 ");
		ObjUtil.setParamValue(car, "used", "true");
		ObjUtil.setParamValue(car, "tags", "a, b");
		ObjUtil.setParamValue(car, "sizes", "1,2");
		assertEquals("north", car.getRegion());
		assertTrue(car.getUsed());
		assertArrayEquals(new String[] { "a", "b" }, car.getTags());
		assertArrayEquals(new int[] { 1, 2 }, car.getSizes());
		assertEquals(4, ObjUtil.getParamValue(car, "seats"));
	}

	@Test
	public void cloneReturnsNewCopy() {
		Entity a = ObjUtil.clone(MappedCar.class), b = ObjUtil.clone(MappedCar.class);
		assertTrue(a instanceof MappedCar);
		assertNotSame(a, b);
	}

	@Test
	public void getClassListFindsPackageClasses() {
		List<Class<Object>> list = ObjUtil.getClassList(Arrays.asList("com.lanrefen.commons.util.table"));
		// The table package holds only FieldType, and a library package is searched as well.
		assertEquals(Arrays.<Class<?>>asList(FieldType.class), list);
		assertTrue(ObjUtil.getClassList(Arrays.asList("org.apache.commons.lang3.tuple")).contains(Pair.class));
	}

}
