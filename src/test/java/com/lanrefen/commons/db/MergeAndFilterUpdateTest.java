/*
 * Checks JdbcTemplate merge, mergeUpdate and filterUpdate on an H2 table that is dropped and
 * refilled with two rows before each test. rows() runs id, name, seats, km and doors together and
 * ends each row with ';', so a null numeric column reads as 0, e.g. "3y000;".
 */
package com.lanrefen.commons.db;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Before;
import org.junit.Test;

public class MergeAndFilterUpdateTest {

	private JdbcDataSource ds = new JdbcDataSource();
	private JdbcTemplate tpl;

	@Before
	public void setUp() throws SQLException {
		ds.setURL("jdbc:h2:mem:mergefilter;MODE=Oracle;DB_CLOSE_DELAY=-1");
		// The template goes through ConnectionFactoryBuilder over the same source that the fixture
		// and rows() use directly.
		tpl = new JdbcTemplate(ConnectionFactoryBuilder.valueOf(ds));
		try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
			st.execute("drop table if exists car");
			st.execute("create table car(id int primary key, name varchar(20), seats int, km bigint, doors smallint)");
			st.execute("insert into car values (1, 'a', 4, 100, 5), (2, 'b', 4, 100, 5)");
		}
	}

	private String rows() throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (Connection c = ds.getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select * from car order by id")) {
			while (rs.next())
				sb.append(rs.getInt(1)).append(rs.getString(2)).append(rs.getInt(3)).append(rs.getLong(4))
						.append(rs.getShort(5)).append(';');
		}
		return sb.toString();
	}

	@Test
	public void mergeUpdatesExistingRowAndInsertsMissingOne() throws SQLException {
		String sql = "merge car (id, name) values (?, ?) on (id)";
		// Parameters may be bound in any order. Row 2 exists, so only its name changes. Row 3 is
		// missing, so it is inserted with only id and name, and its other columns read as 0.
		tpl.merge(sql, ps -> { ps.setString(2, "x"); ps.setInt(1, 2); });
		tpl.merge(sql, ps -> { ps.setInt(1, 3); ps.setString(2, "y"); });
		assertEquals("1a41005;2x41005;3y000;", rows());
	}

	@Test
	public void mergeUpdateUpdatesExistingRowAndInsertsMissingOne() throws SQLException {
		String sql = "merge car (id, name, seats) values (?, ?, ?) on (id)";
		// mergeUpdate also writes the non-key columns listed, so row 1 gets name x and 7 seats,
		// and the missing row 3 is inserted.
		tpl.mergeUpdate(sql, ps -> { ps.setInt(1, 1); ps.setString(2, "x"); ps.setInt(3, 7); });
		tpl.mergeUpdate(sql, ps -> { ps.setInt(1, 3); ps.setString(2, "y"); ps.setInt(3, 2); });
		assertEquals("1x71005;2b41005;3y200;", rows());
		// every field is a key: an existing row is left as it is
		tpl.mergeUpdate("merge car (id, name) values (?, ?) on (id, name)", ps -> { ps.setInt(1, 1); ps.setString(2, "x"); });
		assertEquals("1x71005;2b41005;3y200;", rows());
	}

	@Test
	public void filterUpdateLeavesOutUnsetColumns() throws SQLException {
		String sql = "UPDATE car SET name=?, seats=?, km=?, doors=? WHERE id=?";
		// Per the assertion, numeric columns bound to -1 are left out of the update, so only name
		// becomes z.
		tpl.filterUpdate(sql, ps -> {
			ps.setString(1, "z"); ps.setInt(2, -1); ps.setLong(3, -1); ps.setShort(4, (short) -1); ps.setInt(5, 2);
		});
		assertEquals("1a41005;2z41005;", rows());
		tpl.filterUpdate(sql, ps -> {
			// A null string leaves name as it was, while seats, km and doors are written.
			ps.setString(1, null); ps.setInt(2, 2); ps.setLong(3, 7); ps.setShort(4, (short) 3); ps.setInt(5, 2);
		});
		assertEquals("1a41005;2z273;", rows());
	}

	@Test
	public void mergeSqlInWrongShapeFails() {
		for (String sql : new String[] { "merge car id, name values (?, ?) on (id)", "merge car (id, name) values (, ?) on (id)" }) {
			try {
				// Both shapes, a column list without parentheses and an empty value slot, fail
				// with this message, and the null feeder is never reached.
				tpl.merge(sql, null);
				fail(sql);
			} catch (SQLException e) {
				assertEquals("sql format error", e.getMessage());
			}
		}
	}

}
