/*
 * Reads an H2 table in Oracle mode through JdbcTemplate. The tests check bean mapping by field
 * name, by inherited field and by @TableColumn, as well as row converters, typed single-column
 * lists and single values. The table is created once for the class, and the tests only read it.
 */
package com.lanrefen.commons.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.lanrefen.commons.util.ServiceException;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

public class JdbcTemplateQueryTest {

	public static class Base {
		private int id;
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
	}

	public static class Car extends Base {
		private String name;
		@TableColumn(column = "car_no")
		private String plate;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getPlate() { return plate; }
		public void setPlate(String plate) { this.plate = plate; }
	}

	private static JdbcTemplate db;

	@BeforeClass
	public static void createTable() throws SQLException {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so the table survives between calls.
		ds.setURL("jdbc:h2:mem:query;MODE=Oracle;DB_CLOSE_DELAY=-1");
		db = new JdbcTemplate(ds);
		db.execute("create table car(id int primary key, name varchar(20), car_no varchar(10), price double)");
		db.execute("insert into car values(1, 'Audi', 'A-1', 1.5), (2, 'Benz', 'B-2', 2.5)");
	}

	@Test
	public void rowsFillBeansByFieldNameInheritedFieldAndTableColumn() throws SQLException {
		// id is filled through the field inherited from Base, name by its field name, and car_no
		// through the @TableColumn on plate. The trailing 0 binds to the placeholder.
		List<Car> cars = db.getList("select id, name, car_no from car where id > ? order by id", Car.class, 0);
		assertEquals(2, cars.size());
		assertEquals(2, cars.get(1).getId());
		assertEquals("Benz", cars.get(1).getName());
		assertEquals("B-2", cars.get(1).getPlate());
		// getItem maps a single row, and only the selected column is set on the bean.
		assertEquals("A-1", db.getItem("select car_no from car where id = ?", Car.class, 1).getPlate());
	}

	@Test
	public void converterAndTypedLists() throws SQLException {
		assertEquals(Arrays.asList("Audi:A-1"),
				db.getList("select name, car_no from car where price < ?", rs -> rs.getString(1) + ":" + rs.getString(2), 2.0));
		assertEquals(Arrays.asList("Audi", "Benz"), db.getList("select name from car order by id"));
		assertEquals(Arrays.asList(1, 2), db.getIntList("select id from car order by id"));
		assertEquals(Arrays.asList(2L), db.getLongList("select id from car where name = ?", "Benz"));
		assertEquals(Arrays.asList(1.5, 2.5), db.getDoubleList("select price from car order by id"));
		// The double column value 2.5 comes back as a Float.
		assertEquals(Arrays.asList(2.5f), db.getFloatList("select price from car where id = ?", 2));
	}

	@Test
	public void getStringAndGetIntGiveNullWithoutRow() throws SQLException {
		assertEquals("Audi", db.getString("select name from car where id = ?", 1));
		assertEquals(Integer.valueOf(2), db.getInt("select count(*) from car"));
		assertNull(db.getString("select name from car where id = ?", 9));
		// With no row, getString and getInt both return null rather than throwing or giving 0.
		assertNull(db.getInt("select id from car where id = ?", 9));
	}

	@Test
	public void columnWithoutFieldFails() {
		// price has no matching field on Car, so the mapping throws instead of skipping the
		// column.
		assertThrows(ServiceException.class, () -> db.getList("select id, price from car", Car.class));
	}
}
