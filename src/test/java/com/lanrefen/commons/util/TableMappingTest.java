/*
 * Checks the SQL that TableUtil derives from MappedCar's @Table and @Fieldable marks, its joined
 * entity id, and the LuceneUtil document round trip.
 */
package com.lanrefen.commons.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.lucene.document.Document;
import org.junit.Test;

public class TableMappingTest {

	private static MappedCar car() {
		MappedCar car = new MappedCar();
		car.setId(7);
		car.setRegion("north");
		car.setSeats(5);
		return car;
	}

	@Test
	public void writesSqlWithKeyColumns() {
		String fetch = TableUtil.getFetchSql(MappedCar.class);
		assertTrue(fetch, fetch.startsWith("select ") && fetch.endsWith(" from car"));
		// Cuts the 7 characters of "select " and the 9 of " from car"; the columns are compared as
		// a set so their order does not matter.
		String cols = fetch.substring(7, fetch.length() - 9);
		assertEquals(new HashSet<String>(Arrays.asList("car_id id", "region", "seats")),
				new HashSet<String>(Arrays.asList(cols.split(","))));
		// Key columns follow the @Table key order, id as car_id then region.
		assertEquals(fetch + " where car_id=? and region=?", TableUtil.getIdSql(MappedCar.class));
		// The batch query is a half-open range on the first key column.
		assertEquals("select " + cols + " from car where car_id>= ? and car_id <?", TableUtil.getBatchSql(MappedCar.class));
		assertEquals("car_id", TableUtil.getFieldUnit(MappedCar.class, "id").getColumn());
	}

	@Test
	public void entityIdJoinsKeyValues() {
		assertEquals("7,north", TableUtil.getEntityId(car()));
	}

	@Test
	public void documentGivesBackEntityValues() {
		Document doc = LuceneUtil.getDocument(car());
		assertEquals("7,north", doc.get("entityId"));
		MappedCar back = LuceneUtil.getEntry(doc, MappedCar.class);
		assertEquals(Integer.valueOf(7), back.getId());
		assertEquals("north", back.getRegion());
		assertEquals(5, back.getSeats());
	}

}
